/*
 * Shows one news item with its title, date and description from the intent extras, plus a slide
 * show of its images. When online, VideoPhotoLoader POSTs the news id and collects each entry's
 * "newsimgvideos" URL into newsimglist. Its onPostExecute starts a timer that posts
 * AnimateandSlideShow to the main thread after 1 s and then every 10 s. Each tick loads the next
 * URL with Picasso and fades it in, or shows a placeholder when the list is empty. The share
 * button saves the shown image as a JPEG on external storage and sends it with the title and
 * description through a chooser. onDestroy stops the loader and the timer.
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
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsPhoto extends Activity {

    /**
     * news_url only holds the URL of the entry being read in the loop.
     */
    String news_id, news_title, news_desc, news_date, news_url;
    TextView tv_newsphoto_title, tv_newsphoto_date, tv_newsphoto_desc;
    JSONParser jParser = new JSONParser();
    ImageView img_news_photo;
    FloatingActionButton share;
    /**
     * Created on the main thread, so ticks posted from the timer thread can update the image view.
     */
    Handler mHandler = new Handler();
    Timer timer = new Timer();
    /**
     * Kept as a field so onDestroy can cancel it.
     */
    VideoPhotoLoader videoPhotoLoader = new VideoPhotoLoader();
    ProgressDialog pDialog;
    /**
     * Grows by one on each tick and is taken modulo the list size. With 3 images the ticks show 0,
     * 1, 2, 0 and so on.
     */
    public int currentimageindex = 0;
    int delay = 1000; // delay for 1 sec.
    int period = 10000; // repeat every 10 sec.
    /**
     * Written on the background thread and read by ticks only after onPostExecute has started the
     * timer.
     */
    ArrayList<String> newsimglist = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_image);
        tv_newsphoto_title = (TextView) findViewById(R.id.news_title);
        tv_newsphoto_date = (TextView) findViewById(R.id.news_date);
        tv_newsphoto_desc = (TextView) findViewById(R.id.news_desc);
        img_news_photo = (ImageView) findViewById(R.id.news_image);
        share = (FloatingActionButton) findViewById(R.id.fab);
        // These extra keys match the ones NewsList puts for a photo item.
        news_id = getIntent().getStringExtra("news_id");
        news_title = getIntent().getStringExtra("news_title");
        news_desc = getIntent().getStringExtra("news_desc");
        news_date = getIntent().getStringExtra("news_date");
        tv_newsphoto_title.setText(news_title);
        tv_newsphoto_date.setText(news_date);
        tv_newsphoto_desc.setText(news_desc);
        // When offline, neither the loader nor the timer starts, so the image view keeps whatever
        // the layout gives it.
        if(ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            videoPhotoLoader.execute();
        }
        else {
            new AlertDialog.Builder(this)
                    .setTitle("No internet connection")
                    .setCancelable(false)
                    .setMessage("You are offline. Please check your internet connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setIcon(R.drawable.internet)
                    .show();
        }

        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Creating an image file on external storage

                if (img_news_photo.getDrawable() == null) {
                    Toast.makeText(getApplicationContext(),
                            "Image is not fully loaded. Please wait..",
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    View v1 = findViewById(R.id.news_image);
                    // The drawing cache captures the view as rendered, including its scaling.
                    v1.setDrawingCacheEnabled(true);
                    Bitmap bitmap = v1.getDrawingCache();

                    // The same file name is used for every share; createNewFile leaves an existing
                    // file alone and FileOutputStream then overwrites its contents.
                    File root = Environment.getExternalStorageDirectory();
                    File file = new File(root.getAbsolutePath()
                            + "/DCIM/Camera/image.jpg");
                    boolean saved = false;
                    try {
                        file.createNewFile();
                        try (FileOutputStream ostream = new FileOutputStream(file)) {
                            // Quality 100 is the highest JPEG setting.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                        }
                        saved = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sharing an image; when it could not be written, the text goes alone
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // If any step of saving throws, saved stays false and only the text is shared
                    // as plain text.
                    share.setType(saved ? "image/*" : "text/plain");
                    if (saved)
                        share.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(file));
                    // The text is the title, a newline, the description and a fixed app listing
                    // address.
                    share.putExtra(
                            Intent.EXTRA_TEXT,
                            news_title
                                    + "\n"
                                    + news_desc
                                    + " \n https://play.google.com/store/apps/details?id=com.norrorix.lapokottarakkara");
                    startActivity(Intent.createChooser(share, "Share via"));
                }
            }
        });
    }



    /**
     * A closed screen stops its loader and slide show, and its loading dialog goes with its window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPhotoLoader.cancel(true);
        timer.cancel();
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    private void AnimateandSlideShow() {
        final ImageView imageview = (ImageView) findViewById(R.id.news_image);
        // An empty list, whether from no images, a failed request or success not being 1, shows
        // the placeholder on every tick.
        if(newsimglist.size() == 0) {
            imageview.setImageResource(R.drawable.no_image);
        }
        else{
            // If loading a URL fails, Picasso shows the same placeholder through error().
            Picasso.with(getApplicationContext()).load(newsimglist.get(currentimageindex
            % (newsimglist.size()))).error(getApplicationContext().getResources().getDrawable(R.drawable.no_image))
                    .into(imageview);
            currentimageindex = currentimageindex + 1;
            // The fade-in is restarted on each tick so every change of image is animated.
            Animation rotateimage = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            imageview.startAnimation(rotateimage);
        }
    }



    /**
     * Background Async Task to Load the news images and videos by making HTTP Request
     * */
    class VideoPhotoLoader extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(NewsPhoto.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(NewsPhoto.this);
            }
            pDialog.setMessage("Loading news...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * getting the news images and videos from url
         * */
        protected String doInBackground(String... args) {
            try{
                // The news id goes straight into the query; a missing extra becomes the text
                // "null".
                String url_all_products = Constants.URL + "getnewsimagesvideos.php?nid=" + news_id;
                Log.e("Newsphoto:url", "" + url_all_products);

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                JSONObject json = jParser.makeHttpRequest(url_all_products,"POST", params);
                Log.e("Newsphoto:url", "" + url_all_products);
                // Unlike the list screens, a value other than 1 only leaves the list empty, and
                // the slide show then shows the placeholder.
                int success = json.getInt("success");
                if(success == 1){
                    JSONArray news_imgvideos = json.getJSONArray("data");
                    // looping through all images and videos
                    for (int i = 0; i < news_imgvideos.length(); i++) {
                        JSONObject n = news_imgvideos.getJSONObject(i);
                        // Each entry contributes one URL, kept in response order.
                        news_url = n.getString("newsimgvideos");
                        newsimglist.add(news_url);
                    }
                }
            }
            catch(Exception e){
                Log.e("Newsphoto:error", "" + e);
                if(pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all images
            super.onPostExecute(file_url);
            if (pDialog.isShowing())
                pDialog.dismiss();
            final Runnable mUpdateResults = new Runnable() {
                public void run() {
                    AnimateandSlideShow();
                }
            };
            // The timer is started whatever the request did, so the placeholder or the images
            // appear from the first tick after 1 s.
            timer.scheduleAtFixedRate(new TimerTask() {

                        @Override
                        public void run() {
                            mHandler.post(mUpdateResults);
                        }

                    },
                    delay,
                    period);

        }
    }
}
