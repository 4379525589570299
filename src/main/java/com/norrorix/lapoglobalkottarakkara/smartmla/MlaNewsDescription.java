/*
 * Shows one news item's title, date, description and image, all taken from intent extras, and
 * offers a share button. The image is loaded asynchronously by Picasso from the "news_image" URL.
 * Sharing takes a snapshot of the ImageView's drawing cache, writes it to a JPEG on external
 * storage, and sends it with the title and description through a chooser. If the file can't be
 * written, only the text is shared.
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

public class MlaNewsDescription extends Activity {

    TextView tv_newsphoto_title,tv_newsphoto_date,tv_newsphoto_desc;
    ImageView img_news_photo;
    FloatingActionButton share;
    String news_id,news_title,news_desc,news_date,news_url;

    public int currentimageindex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_image);

        tv_newsphoto_title=(TextView)findViewById(R.id.news_title);
        tv_newsphoto_date=(TextView)findViewById(R.id.news_date);
        tv_newsphoto_desc=(TextView)findViewById(R.id.news_desc);
        img_news_photo=(ImageView)findViewById(R.id.news_image);
        share=(FloatingActionButton)findViewById(R.id.fab);
        news_id = getIntent().getStringExtra("news_id");
        news_title = getIntent().getStringExtra("news_title");
        news_desc = getIntent().getStringExtra("news_desc");
        // MlaNews puts no "news_date" extra, so when this screen is opened from that list the
        // value is null.
        news_date = getIntent().getStringExtra("news_date");
        news_url = getIntent().getStringExtra("news_image");

        tv_newsphoto_title.setText(news_title);
        tv_newsphoto_date.setText(news_date);
        tv_newsphoto_desc.setText(news_desc);

        // Picasso loads the image asynchronously, so the view can still be empty or stale for a
        // short time after onCreate returns.
        Picasso.with(getApplicationContext()).load(news_url).into(img_news_photo);
        share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                View view = findViewById(R.id.news_image);
                view.setDrawingCacheEnabled(true);
                // The snapshot is whatever the view currently draws, so sharing before Picasso
                // finishes captures an empty image. If the cache can't be built, this is null,
                // compress throws, and the catch falls back to sharing text only.
                Bitmap bitmap = view.getDrawingCache();
                File root = Environment.getExternalStorageDirectory();
                // The path is fixed, so each share overwrites the same file.
                File file = new File(root.getAbsolutePath() + "/DCIM/Camera/image.jpg");
                boolean saved = false;
                try {
                    // The return value is ignored: if the file already exists this returns false,
                    // and FileOutputStream then truncates it anyway.
                    file.createNewFile();
                    try (FileOutputStream ostream = new FileOutputStream(file)) {
                        // Quality 100 is the highest JPEG setting that compress accepts (range
                        // 0–100).
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                    }
                    saved = true;
                } catch (Exception e) {
                    // If writing fails, the share intent sends the text alone.
                    e.printStackTrace();
                }
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(saved ? "image/*" : "text/plain");
                if (saved)
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.putExtra(Intent.EXTRA_TEXT,news_title+"\n"+news_desc);

                startActivity(Intent.createChooser(intent, "Share via"));


            }
        });
    }
}
