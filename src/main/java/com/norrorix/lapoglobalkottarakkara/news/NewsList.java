/*
 * Shows a news screen made of a rotating advertisement banner above a news list. onCreate starts
 * LoadImages when online. LoadImages POSTs for ads, keeps the URLs of those whose type ends in "2"
 * and downloads each as a bitmap. Its onPostExecute starts a timer whose ticks are posted through
 * mHandler to the main thread to advance the banner, then starts NewsLister. NewsLister fetches
 * the news by GET into newsList and shows it through News_Adapter. Tapping a row opens NewsPhoto
 * for type "0" and NewsVideo otherwise, passing the row's fields as extras. Both tasks share the
 * pDialog field, and onDestroy stops the ad task and the timer.
 */
package com.norrorix.lapoglobalkottarakkara.news;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.News_Adapter;
import com.norrorix.lapoglobalkottarakkara.adapter.Viewpager_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsList extends FragmentActivity {

    /**
     * Replaced by each task in turn. The ad dialog is dismissed in LoadImages.onPostExecute before
     * NewsLister creates its own.
     */
    ProgressDialog pDialog;
    Bitmap bmp,bmp_pop;
    JSONParser jParser = new JSONParser();
    /**
     * Reused for every ad download; each loop pass points it at the current ad.
     */
    URL url;
    ListView list;
    /**
     * url_adimages is what the banner pager shows. bm_images receives the downloaded bitmaps in
     * the same order.
     */
    ArrayList<String> url_adimages = new ArrayList<String>();
    ArrayList<String> url_adpopimages = new ArrayList<String>();
    /**
     * Row maps keyed news_id, news_title, news_desc, news_date, news_type and news_thumb. The
     * click listener indexes them by the list position, which matches because the adapter is built
     * from this same list.
     */
    ArrayList<HashMap<String, String>> newsList = new ArrayList<HashMap<String, String>>();
    ArrayList<Bitmap> bm_images = new ArrayList<Bitmap>();
    ArrayList<Bitmap> bm_images_pop = new ArrayList<Bitmap>();
    public int currentimageindex = 0;
    /**
     * Both values are in milliseconds and are passed to scheduleAtFixedRate as the first delay and
     * the repeat period.
     */
    int delay = 1000; // delay for 1 sec.
    int period = 10000; // repeat every 10 sec.
    /**
     * Index of the banner page shown last; AnimateandSlideShow advances and wraps it.
     */
    int page=0;
    /**
     * Created during activity construction on the main thread, so runnables posted from the timer
     * thread run where views may be touched.
     */
    Handler mHandler = new Handler();
    /**
     * Cancelled in onDestroy, with the ad task that would start it, so no slide change is posted
     * after the activity has gone.
     */
    Timer timer = new Timer();
    /**
     * Held as a field so onDestroy can cancel it; an AsyncTask instance can be executed only once.
     */
    LoadImages loadImages = new LoadImages();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list);
        // When offline, the dialog is shown but onCreate carries on and still sets up the list
        // listener below.
        if(ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())){
            loadImages.execute();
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
        // The listener is attached whether or not any loading started.
        list = (ListView) findViewById(R.id.lv_newslist);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the exact string "0" opens NewsPhoto; any other type opens NewsVideo, which
                // also receives the thumbnail URL.
                String news_type = newsList.get(position).get("news_type");
                if (news_type.equals("0")) {
                    Intent intent = new Intent(getApplicationContext(),
                            NewsPhoto.class);
                    intent.putExtra("news_id", newsList.get(position)
                            .get("news_id"));
                    intent.putExtra("news_title", newsList.get(position)
                            .get("news_title"));
                    intent.putExtra("news_desc", newsList.get(position)
                            .get("news_desc"));
                    intent.putExtra("news_date", newsList.get(position)
                            .get("news_date"));
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(getApplicationContext(),
                            NewsVideo.class);
                    intent.putExtra("news_id", newsList.get(position)
                            .get("news_id"));
                    intent.putExtra("news_title", newsList.get(position)
                            .get("news_title"));
                    intent.putExtra("news_desc", newsList.get(position)
                            .get("news_desc"));
                    intent.putExtra("news_date", newsList.get(position)
                            .get("news_date"));
                    intent.putExtra("news_thumb", newsList.get(position)
                            .get("news_thumb"));
                    startActivity(intent);
                }
            }
        });
    }


    public class LoadImages extends
            AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(NewsList.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(NewsList.this);
            }
            pDialog.setMessage("Loading ads...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... aurl) {
            try {

                // The category id is fixed at 1. All inputs are in the query string, and the POST
                // carries an empty parameter list.
                String url_all_products = Constants.URL + "getadvertisements.php?catid=" + 1 + "&appid=" + Constants.APP_ID;
                Log.e("newssd:url", "" + url_all_products);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                JSONObject json = jParser.makeHttpRequest(url_all_products,"POST", params);
                // A null response throws here and lands in the catch. onPostExecute then still
                // starts the slide show and the news load, with no ads.
                Log.e("newssd:response", json.toString());
                // Checking for SUCCESS TAG
                // 0 - for failure
                // 1 - for success
                int success = json.getInt("success");
                if (success == 1) {
                    JSONArray ads = json.getJSONArray("data");
                    String adsrc_mob = "",adstype="";
                    for (int i = 0; i < ads.length(); i++) {
                        JSONObject n = ads.getJSONObject(i);
                        // Storing each json item in variable
                        adsrc_mob = n.getString("adv_url");
                        adstype=n.getString("adv_type");
                        // This is a suffix match, so types "2" and "12" both count as banner ads.
                        if (adstype.endsWith("2")) {
                            url_adimages.add(adsrc_mob);
                            url = new URL(adsrc_mob);
                            // try-with-resources closes the stream even when decoding fails.
                            // decodeStream returns null for data it cannot decode, and that null
                            // is still added.
                            try (InputStream in = url.openConnection().getInputStream()) {
                                bmp = BitmapFactory.decodeStream(in);
                            }
                            // A download that throws leaves its URL in url_adimages without a
                            // matching bitmap, and it ends the loop for the remaining ads.
                            bm_images.add(bmp);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("newssd:error", "" + e);
                if(pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            // This runs after success, failure or exception alike, so the slide show and the news
            // request always follow the ad step.
            if (pDialog.isShowing())
                pDialog.dismiss();

            final Runnable mUpdateResults = new Runnable() {
                public void run() {
                    AnimateandSlideShow();
                }
            };
            // TimerTask runs on the timer's own thread, so it only posts the update to mHandler.
            // The first tick comes after 1 s, then one every 10 s.
            timer.scheduleAtFixedRate(new TimerTask() {

                        @Override
                        public void run() {
                            mHandler.post(mUpdateResults);
                        }

                    },
                    delay,
                    period);
            // Connectivity is checked again because time has passed during the ad downloads.
            if (ConnectionStatus
                    .isNetworkConnectionAvailable(getApplicationContext())) {
                // execute runs NewsLister.onPreExecute right away on this thread, which replaces
                // pDialog with the news dialog.
                new NewsLister().execute();

            } else {
                new AlertDialog.Builder(NewsList.this)
                        .setTitle("No internet connection")
                        .setCancelable(false)
                        .setMessage(
                                "You are offline. Please check your internet connection")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        finish();
                                    }
                                }).setIcon(R.drawable.internet).show();

            }
        }

    }


    /**
     * Background Async Task to get the news list
     * */
    class NewsLister extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(NewsList.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(NewsList.this);
            }
            pDialog.setMessage("Loading news...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // GET request identified only by the app id; no category or paging is sent.
                String url_all_products = Constants.URL + "getnews.php?appid=" + Constants.APP_ID;
                Log.e("newslist:url", "" + url_all_products);

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                JSONObject json = jParser.makeHttpRequest(url_all_products,"GET", params);
                Log.e("newslist:error", "" + json);

                // Any value other than 1 opens the empty screen and closes this one. onPostExecute
                // still sets an empty adapter.
                int success = json.getInt("success");
                if (success == 1) {
                    JSONArray news = json.getJSONArray("data");
                    for (int i = 0; i < news.length(); i++) {
                        JSONObject n = news.getJSONObject(i);
                        String news_id = n.getString("nid");
                        String news_title = n.getString("newstitle");
                        String news_desc = n.getString("description");
                        String news_date = n.getString("date");
                        // Kept as a string and compared with "0" in the click listener.
                        String news_type = n.getString("type");
                        // Every entry must carry news_thumb, even photo items. A missing field
                        // throws, ending the loop with earlier items kept.
                        String news_thumb = n.getString("news_thumb");

                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("news_id", news_id);
                            map.put("news_title", news_title);
                            map.put("news_desc", news_desc);
                            map.put("news_date", news_date);
                            map.put("news_type", news_type);
                        map.put("news_thumb",news_thumb);
                            newsList.add(map);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(getApplicationContext(),
                                    Empty_Class.class);
                            startActivity(i);
                            finish();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("Newslist:error", "" + e);
                if(pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all news
            super.onPostExecute(file_url);
            if (pDialog.isShowing())
                pDialog.dismiss();
            // Built after all rows are in newsList, so no notifyDataSetChanged is needed.
            News_Adapter adapter = new News_Adapter(NewsList.this, newsList);
            list.setAdapter(adapter);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) asks the ad task to interrupt its downloads and skips its onPostExecute.
        // That keeps the timer from being started on a destroyed screen.
        loadImages.cancel(true);
        timer.cancel();
        // pDialog stays null when no task ever ran, as in the offline case.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Builds a new adapter on every tick, which resets the pager. page counts up to the last page
     * and then wraps to 0: with 3 ads it goes 1, 2, 0.
     */
    private void AnimateandSlideShow() {

        // The pager is looked up again on each tick rather than kept in a field.
        ViewPager mViewPager = (ViewPager) findViewById(R.id.news_image);
        PagerAdapter adapter = new Viewpager_Adapter(getApplicationContext(),url_adimages);
        mViewPager.setAdapter(adapter);

        // With no ads, getCount is 0, so the test is page >= -1, which always holds, and page
        // stays 0.
        if(page >= adapter.getCount() - 1){
            page=0;
        }else{
            page++;
        }
        // true makes the pager scroll smoothly to the page.
        mViewPager.setCurrentItem(page, true);
    }


}
