/*
 * Shows one program from intent extras: its title, date and description as text, and its image
 * loaded from a URL by Picasso. The share button saves the image view's current drawing cache as a
 * JPEG under the external DCIM/Camera folder. It then sends that file together with the title and
 * description through a chooser. If the file cannot be written, only the text is shared.
 */
package com.norrorix.lapoglobalkottarakkara.smartmla;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrorix.lapoglobalkottarakkara.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;

public class MlaTodaysProgramSingleview extends Activity {

    ImageView image;
    TextView title, date, description, id;
    /**
     * Kept as fields instead of locals because the share listener reads them later, when the
     * button is clicked.
     */
    String TODAYTITLE, TODAYDESCRIPTION;

    FloatingActionButton share;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_image);
        image = (ImageView) findViewById(R.id.news_image);
        title = (TextView) findViewById(R.id.news_title);
        date = (TextView) findViewById(R.id.news_date);
        description = (TextView) findViewById(R.id.news_desc);
        share = (FloatingActionButton) findViewById(R.id.fab);
        Intent i = getIntent();
        String TODAYIMAGE = i.getStringExtra("image");
        TODAYTITLE = i.getStringExtra("title");
        String TODAYDATE = i.getStringExtra("date");
        TODAYDESCRIPTION = i.getStringExtra("description");

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The bitmap comes from what the ImageView is drawing at the moment of the tap, so
                // it matches the picture on screen, not a fresh download.
                View view = findViewById(R.id.news_image);
                view.setDrawingCacheEnabled(true);
                Bitmap bitmap = view.getDrawingCache();

                //to store the screenshot to sdcard/ imagefolder
                File storageDir = Environment.getExternalStorageDirectory();

                // Every share writes to the same fixed file name, so each share overwrites the
                // previous image.
                File file = new File(storageDir.getAbsolutePath() + "/DCIM/Camera/image.jpg");
                boolean saved = false;
                try {
                    // createNewFile returns false when the file already exists; the result is
                    // ignored, because opening the FileOutputStream truncates the old content
                    // anyway.
                    file.createNewFile();
                    // try-with-resources closes the stream before saved becomes true, so the file
                    // is complete before it is offered to another app.
                    try (FileOutputStream ostream = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                    }
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //to share screenshot to other apps
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType(saved ? "image/*" : "text/plain");
                // A failed write is logged, and the text is then shared alone.
                if (saved)
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                share.putExtra(Intent.EXTRA_TEXT, TODAYTITLE + "\n" + TODAYDESCRIPTION);
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });


        title.setText(TODAYTITLE);
        date.setText(TODAYDATE);
        description.setText(TODAYDESCRIPTION);
        // Picasso loads the image in the background and fills the ImageView when the download
        // finishes, so the image can appear after the text.
        Picasso.with(getApplicationContext()).load(TODAYIMAGE).into(image);
    }
}
