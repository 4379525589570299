/*
 * Shows one news item whose title, date, description and thumbnail come from the launching Intent,
 * then fetches the item's video link in the background with VideoNews. onCreate fills the views
 * and sends a tap on the thumbnail to VideoActivity and the share button to a send chooser. It
 * starts VideoNews only when ConnectionStatus reports a network; otherwise a dialog that cannot be
 * cancelled closes the screen. VideoNews stores the link in news_url, which the thumbnail click
 * reads, and it shares pDialog with onDestroy, which dismisses the dialog if the screen goes
 * first.
 */
package com.norrorix.lapoglobalkottarakkara.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;
import com.norrorix.lapoglobalkottarakkara.classes.VideoActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsVideo extends Activity {
    ImageView img_newsvideo;
    TextView tv_newsvideo_title, tv_newsvideo_date, tv_newsvideo_desc;
    FloatingActionButton share;
    /**
     * news_url is set only by VideoNews from the server reply; the other strings come from Intent
     * extras in onCreate.
     */
    String news_title, news_date, news_desc,news_id,news_thumb,news_url;
    Uri video;

    JSONParser jParser = new JSONParser();

    ProgressDialog pDialog;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_image);

        tv_newsvideo_title = (TextView) findViewById(R.id.news_title);
        tv_newsvideo_date = (TextView) findViewById(R.id.news_date);
        tv_newsvideo_desc = (TextView) findViewById(R.id.news_desc);


        img_newsvideo = (ImageView) findViewById(R.id.news_image);
        share = (FloatingActionButton) findViewById(R.id.fab);


        // All five extras are read as strings, so a missing extra gives null and its TextView
        // shows empty text.
        news_id = getIntent().getStringExtra("news_id");
        news_title = getIntent().getStringExtra("news_title");
        news_desc = getIntent().getStringExtra("news_desc");
        news_date = getIntent().getStringExtra("news_date");
        news_thumb=getIntent().getStringExtra("news_thumb");

        tv_newsvideo_title.setText(news_title);
        tv_newsvideo_date.setText(news_date);
        tv_newsvideo_desc.setText(news_desc);


        // If the thumbnail fails to load, the no_image drawable is set instead, so after either
        // outcome the view has a drawable for the share handler.
        Picasso.with(getApplicationContext()).load(news_thumb).error(getApplicationContext().getResources().getDrawable(R.drawable.no_image)).into(img_newsvideo);

        img_newsvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // news_url stays null until VideoNews succeeds, so a tap before then, or after a
                // failed fetch, passes a null video_url extra.
                Intent i=new Intent(getApplicationContext(), VideoActivity.class);
                i.putExtra("video_url", news_url);
                startActivity(i);
            }
        });


        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until Picasso sets the thumbnail or the error image the view has no drawable,
                // and there is nothing to capture.
                if (img_newsvideo.getDrawable() == null) {
                    Toast.makeText(getApplicationContext(), "Image is not fully loaded. Please wait..", Toast.LENGTH_SHORT).show();

                } else {

                    View v1 = findViewById(R.id.news_image);
                    // The drawing cache yields a Bitmap of the view as drawn at its on-screen
                    // size, not of the downloaded image itself.
                    v1.setDrawingCacheEnabled(true);
                    Bitmap bitmap = v1.getDrawingCache();

                    File dir = Environment.getExternalStorageDirectory();
                    // Every share writes to this same fixed path, so each one replaces the picture
                    // from the share before it.
                    String fullPath = dir.getAbsolutePath() + "/DCIM/Camera/image.jpg";

                    File picture = new File(fullPath);

                    // When the picture cannot be written, the share sends the text alone.
                    boolean saved = false;
                    try {
                        // createNewFile returns false when the file already exists; the stream
                        // opened next truncates it in either case.
                        picture.createNewFile();
                        try (FileOutputStream fileOutputStream = new FileOutputStream(picture)) {
                            // The try-with-resources closes the stream before saved is set, so
                            // saved is true only after the JPEG is fully written.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        }
                        saved = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType(saved ? "image/*" : "text/plain");
                    if (saved)
                        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
                    // Title and description are joined by a newline and sent with or without the
                    // picture.
                    i.putExtra(Intent.EXTRA_TEXT, news_title + "\n" + news_desc);
                    startActivity(Intent.createChooser(i, "Share via"));
                }
            }
        });

        // The video link is requested only when a network is reported; the offline dialog's only
        // button ends the activity.
        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            new VideoNews().execute();
        } else {
            new AlertDialog.Builder(NewsVideo.this)
                    .setTitle("No internet connection")
                    .setCancelable(false)
                    .setMessage("You are offline. Please check your internet connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            finish();
                        }
                    })
                    .setIcon(R.drawable.internet)
                    .show();
        }

    }




    /** A load still running must not dismiss a dialog whose window has gone with the screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    class VideoNews extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // From Honeycomb on, the dialog uses the Holo Light dialog theme; older platforms use
            // the activity's own theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(NewsVideo.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(NewsVideo.this);
            }
            pDialog.setMessage("Loading news...");
            pDialog.setCancelable(false);
            pDialog.show();
        }




        /**
         * Fetches the video url of the news item
         */
        protected String doInBackground(String... args) {

            try {

                // The news id travels in the query string, and params stays empty, so the POST
                // carries no form fields.
                String url=Constants.URL+"getnewsimagesvideos.php?nid="+news_id;

                Log.e("Newsvideo:url",url);

                ArrayList<NameValuePair> params = new ArrayList<>();
                // getting JSON string from URL
                JSONObject json = jParser.makeHttpRequest(url, "POST", params);

                Log.e("Newsvideo:response",""+json);


                // A null reply or a missing success key throws here and lands in the catch,
                // leaving news_url null.
                int success = json.getInt("success");


                if (success == 1) {


                    JSONArray data = json.getJSONArray("data");


                    // Only the first entry of data is used; an empty array throws and is caught
                    // below.
                    JSONObject c = data.getJSONObject(0);
                    news_url = c.getString("newsimgvideos");
                }



            } catch (Exception e) {
                Log.e("Newsvideo:error", "" + e);
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }



            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // doInBackground always returns null, so this runs the same way after success or
            // failure and only closes the dialog.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }

    }
}
