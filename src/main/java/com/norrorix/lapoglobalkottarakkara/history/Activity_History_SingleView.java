/*
 * Shows one history entry passed in by Activity_HistoryList and shares it together with its
 * picture. onCreate reads the title, description and image URL extras, fills in the views, loads
 * the image with Picasso and sets a share listener. That listener saves what the image view
 * currently shows as a JPEG in external storage, then sends it with the text through a chooser.
 */
package com.norrorix.lapoglobalkottarakkara.history;

import android.app.Activity;
import android.content.Context;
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

public class Activity_History_SingleView extends Activity {
    Context context;


    TextView tvtd_title, tvtd_description;

    ImageView imn_image;

    FloatingActionButton ht_share;

    String HISTORYTITLE, DESCRIPTION;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourism);


        tvtd_title = (TextView) findViewById(R.id.tv_tourism_title);
        tvtd_description = (TextView) findViewById(R.id.tv_tourism_detail);
        imn_image = (ImageView) findViewById(R.id.img_tour_image);
        ht_share = (FloatingActionButton) findViewById(R.id.btn_tourism_share);


        Intent i = getIntent();


        // These keys match the TAG_HISTORY_* values sent by Activity_HistoryList; the history id
        // extra is not read here.
        HISTORYTITLE = i.getStringExtra("history_title");
        DESCRIPTION = i.getStringExtra("description");
        String image = i.getStringExtra("image_url");


        ht_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                View content = findViewById(R.id.img_tour_image);
                // The drawing cache yields a bitmap of what the view currently displays, which can
                // be the no_image drawable when loading failed.
                content.setDrawingCacheEnabled(true);

                Bitmap b = content.getDrawingCache();
                File root = Environment.getExternalStorageDirectory();
                // The file name is fixed, so each share overwrites the previous file:
                // createNewFile returns false when the file exists, and the output stream
                // truncates it.
                File file = new File(root.getAbsolutePath() + "/DCIM/Camera/image.jpg");
                boolean saved = false;
                try {
                    file.createNewFile();
                    try (FileOutputStream ostream = new FileOutputStream(file)) {
                        // Quality 100 is the highest JPEG setting; a null bitmap or a write error
                        // throws here and leaves saved false.
                        b.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                    }
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When writing the file failed, the share goes ahead with the text alone.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(saved ? "image/*" : "text/plain");
                if (saved)
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                shareIntent.putExtra(Intent.EXTRA_TEXT, HISTORYTITLE + "\n" + DESCRIPTION);
                startActivity(Intent.createChooser(shareIntent, "Share via"));


            }
        });


        // The listener was set first but reads the fields only when clicked, so this ordering does
        // not affect what gets shared.
        tvtd_title.setText(HISTORYTITLE);


        tvtd_description.setText(DESCRIPTION);

        // If the image fails to load, Picasso shows the no_image drawable, and that is what a
        // later share would capture.
        Picasso.with(getApplicationContext())
                .load(image)
                .error(this.getApplicationContext()
                        .getResources()
                        .getDrawable(R.drawable.no_image))

                .into(imn_image);


    }
}
