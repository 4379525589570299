/*
 * Shows one recipe handed over by the list screen as a serialized string map with "title",
 * "description" and "image" keys, and lets the user share it. onCreate binds the views and
 * registers the share listener before it reads the map. The listener reads the receipe field only
 * when tapped, so it sees the map assigned afterwards. Sharing renders the header image view to a
 * bitmap and writes it as a JPEG to a fixed file. It then sends the title and description with
 * that image, or as text alone if the write failed.
 */
package com.norrorix.lapoglobalkottarakkara.kitchen;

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

public class KitchenDescription extends Activity {
	TextView tv_title, tv_description;
	ImageView img_header;
	FloatingActionButton btn_share;
	HashMap<String, String> receipe = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_image);
		tv_title = (TextView) findViewById(R.id.news_title);
		tv_description = (TextView) findViewById(R.id.news_desc);
		img_header = (ImageView) findViewById(R.id.news_image);
		btn_share = (FloatingActionButton) findViewById(R.id.fab);
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Take screenshot 1st..
				final View rootView = findViewById(R.id.news_image);
				// Enabling the drawing cache first lets getDrawingCache build the bitmap from what
				// the view currently shows.
				rootView.setDrawingCacheEnabled(true);
				Bitmap bitmap = rootView.getDrawingCache();
				File root = Environment.getExternalStorageDirectory();
				// The name is fixed, so each share overwrites the previous image.
				File file = new File(root.getAbsolutePath() + "/DCIM/Camera/"
						+ "image.jpg");
				boolean saved = false;
				try {
					file.createNewFile();
					try (FileOutputStream fOut = new FileOutputStream(file)) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					}
					// Reached only if creating, writing and closing the file all succeed.
					saved = true;
				} catch (Exception e) {
					// A failed write is logged, and the share then sends the text alone.
					e.printStackTrace();
				}

				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType(saved ? "image/*" : "text/plain");
				if (saved)
					intent.putExtra(android.content.Intent.EXTRA_STREAM,
							Uri.fromFile(file));
				intent.putExtra(android.content.Intent.EXTRA_TEXT,
						receipe.get("title") + "\n" + receipe.get("description"));
				startActivity(Intent.createChooser(intent, "Share via"));
			}
		});
		Intent intent = getIntent();
		receipe = (HashMap<String, String>) intent
				.getSerializableExtra("data");
		tv_title.setText(receipe.get("title"));
		tv_description.setText(receipe.get("description"));
		// Picasso loads the image URL off the main thread and shows the no_image drawable if
		// loading fails.
		Picasso.with(getApplicationContext())
				.load(receipe.get("image"))
				.error(getApplicationContext().getResources().getDrawable(
						R.drawable.no_image)).into(img_header);

	}
}
