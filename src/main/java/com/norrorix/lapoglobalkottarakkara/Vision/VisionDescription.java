/*
 * Shows one vision entry passed as a serialized HashMap under "data", reading its "title",
 * "description" and "image" keys, and shares the displayed image with the text in the same way as
 * the mission single view. The click listener is set up before the map is read from the intent; it
 * reads the field at click time, so it sees the loaded map.
 */
package com.norrorix.lapoglobalkottarakkara.Vision;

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
import java.util.HashMap;

public class VisionDescription extends Activity {
    TextView tv_title,tv_description;
    ImageView img_header;
    /**
     * This empty map is replaced in onCreate by the one from the intent.
     */
    HashMap<String, String> vision = new HashMap<>();
    FloatingActionButton btn_share;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_image);
        tv_title = findViewById(R.id.news_title);
        tv_description = findViewById(R.id.news_desc);
        img_header=findViewById(R.id.news_image);
        btn_share=findViewById(R.id.fab);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Save the displayed image to a file so it can be shared
                View v1 = findViewById(R.id.news_image);
                // The drawing cache gives a bitmap of what the view currently shows, placeholder
                // included.
                v1.setDrawingCacheEnabled(true);
                Bitmap bitmap=v1.getDrawingCache();
                File externalStorage= Environment.getExternalStorageDirectory();

                // This is the same fixed path the mission single view writes, so both screens
                // overwrite one file.
                File file=new File(externalStorage.getAbsolutePath()+"/DCIM/Camera/image.jpg");

                boolean saved = false;
                try {
                    // An existing file is reused; the stream truncates it before the JPEG is
                    // written at quality 100.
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
                // The MIME type and the attachment both follow whether the write succeeded.
                intent1.setType(saved ? "image/*" : "text/plain");
                if (saved)
                    intent1.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                // The share text uses the same two keys as the text views.
                intent1.putExtra(Intent.EXTRA_TEXT,vision.get("title") + "\n" + vision.get("description"));
                startActivity(Intent.createChooser(intent1, "Share via"));
            }
        });
        Intent intent = getIntent();
        // The map is expected under "data"; without it, vision is null and the following get calls
        // throw.
        vision = (HashMap<String, String>) intent.getSerializableExtra("data");
        // The keys match those VisionSingle puts in each map, apart from "recipeid", which is not
        // read here.
        tv_title.setText(vision.get("title"));
        tv_description.setText(vision.get("description"));
        Picasso.with(getApplicationContext())
                .load(vision.get("image"))
                .error(getApplicationContext().getResources().getDrawable(R.drawable.no_image))
                .into(img_header);

    }
}
