/*
 * Shows one mission's title, description and image from the intent extras, with a share button
 * that saves the image view's current pixels to a JPEG and sends them, with the text, through a
 * chooser. The title and description are kept in fields because the click listener is created
 * before they are shown and reads them at click time. If the image cannot be written, the share
 * carries the text alone.
 */
package com.norrorix.lapoglobalkottarakkara.Mission;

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

public class Activity_Mission_SingleView extends Activity {

    TextView tvtd_title,tvtd_description;
    ImageView imn_image;
    Context context;
    FloatingActionButton ht_share;
    /**
     * Copies of the title and description extras used to build the share text.
     */
    String MISSIONTITLE,DESCRIPTION;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourism);
        tvtd_title  = (TextView) findViewById(R.id.tv_tourism_title);
        tvtd_description = (TextView) findViewById(R.id.tv_tourism_detail);
        imn_image = (ImageView) findViewById(R.id.img_tour_image);

        ht_share = (FloatingActionButton) findViewById(R.id.btn_tourism_share);
        Intent intent = getIntent();

        // These extra names match the constants sent by Activity_MissionList.
        String  missiontitle = intent.getStringExtra("mission_title");
        String description = intent.getStringExtra("description");
        MISSIONTITLE=missiontitle;
        DESCRIPTION=description;
        ht_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save the displayed image to a file so it can be shared
                View v1 = findViewById(R.id.img_tour_image);
                // The drawing cache gives a bitmap of whatever the view shows, including the
                // no_image placeholder when loading failed.
                v1.setDrawingCacheEnabled(true);
                Bitmap bitmap=v1.getDrawingCache();
                File externalStorage= Environment.getExternalStorageDirectory();

                // The path is fixed, so each share overwrites the same file.
                File file=new File(externalStorage.getAbsolutePath()+"/DCIM/Camera/image.jpg");

                boolean saved = false;
                try {
                    // The return value is ignored; an existing file is still opened, and
                    // FileOutputStream truncates it.
                    file.createNewFile();
                    try (FileOutputStream fo = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                    }
                    saved = true;
                } catch (Exception e) {
                    // A failed write is logged, and the share then sends the text alone.
                    e.printStackTrace();
                }

                Intent intent1 = new Intent(Intent.ACTION_SEND);
                // The saved flag picks both the MIME type and whether the file is attached.
                intent1.setType(saved ? "image/*" : "text/plain");
                if (saved)
                    intent1.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                // Concatenating a missing extra puts the text "null" in its place.
                intent1.putExtra(Intent.EXTRA_TEXT,MISSIONTITLE + "\n" + DESCRIPTION);
                startActivity(Intent.createChooser(intent1, "Share via"));
            }

        });

        tvtd_title.setText(missiontitle);
        tvtd_description.setText(description);
        // Load the image
        Picasso.with(getApplicationContext()).load(intent.getStringExtra("image_url")).error(getApplicationContext().getResources().getDrawable(R.drawable.no_image)).into(imn_image);
            }



    }
