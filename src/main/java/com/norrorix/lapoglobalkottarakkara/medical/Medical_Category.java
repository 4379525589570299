/*
 * Loads the ads and then the subcategory list for one fixed medical category, and shows the list
 * with a rotating ad slider. onCreate starts LoadImages only when a network is available. Its
 * doInBackground downloads bitmaps for ads whose type contains "1" and collects slider URLs for
 * type "2". Its onPostExecute starts LoadMedicalCategory, schedules the slideshow timer and shows
 * one random bitmap in a Popup_image fragment. LoadMedicalCategory fills category_array with name,
 * icon and id maps and binds them to the list, whose taps open Medical_CategorySub; onDestroy
 * cancels the ad task and the timer.
 */
package com.norrorix.lapoglobalkottarakkara.medical;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.Popup_image;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.Category_Adapter;
import com.norrorix.lapoglobalkottarakkara.adapter.Viewpager_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Medical_Category extends AppCompatActivity {
    /**
     * String form of Medical_catid, set in onCreate before either task runs; the ads request sends
     * it as catid and the category request sends it as id.
     */
    String medical_category;
    ListView lv_subcategory;
    ViewPager slidingimage;
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    JSONArray category_list = null;
    private static String TAG_SUCCESS = "success";
    private static String TAG_CATEGORIES = "data";
    private static String TAG_NAME = "category";
    private static String TAG_ICON = "catimage";
    private static String TAG_SUBCATID = "id";
    /**
     * Created with the activity on the main thread, so runnables posted to it from the timer
     * thread run where views may be touched.
     */
    Handler mHandler = new Handler();
    /**
     * Runs its tasks on its own background thread; it is scheduled once in
     * LoadImages.onPostExecute and stopped in onDestroy.
     */
    Timer timer = new Timer();
    /**
     * Kept as a field so onDestroy can cancel it; an AsyncTask instance can be executed only once,
     * and this one is started only in onCreate.
     */
    LoadImages loadImages = new LoadImages();
    ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();
    ArrayList<String> url_adimages = new ArrayList<String>();
    /**
     * URLs of type "2" ads, handed to a new Viewpager_Adapter on each slideshow step.
     */
    ArrayList<String> url_adimages_slider = new ArrayList<String>();
    /**
     * Decoded type "1" ads; one of them is picked at random for the popup.
     */
    ArrayList<Bitmap> bm_images = new ArrayList<Bitmap>();
    URL url;
    Bitmap bmp;
    public int currentimageindex = 0;
    int delay = 800; // initial slideshow delay in ms
    int period = 1000; // slideshow interval in ms
    int Medical_catid = 12;
    /**
     * Index of the slide shown last, advanced and wrapped by AnimateandSlideShow.
     */
    int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        medical_category = String.valueOf(Medical_catid);
        lv_subcategory = (ListView) findViewById(R.id.lv_categorylist);
        // When offline, no task starts and the dialog below keeps the screen empty until OK
        // finishes the activity.
        boolean isInternetPresent = ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext());

        if (isInternetPresent) {
            // Loading ads in Background Thread
            loadImages.execute();
        } else {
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

        // Reads the id and name from the tapped row's own TextViews instead of indexing
        // category_array by position, so the row layout must contain both views or findViewById
        // yields null.
        lv_subcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String category_id = ((TextView) view.findViewById(R.id.tv_category_catid)).getText().toString();
                String category_name = ((TextView) view.findViewById(R.id.tv_categoryname)).getText().toString();

                Intent in = new Intent(getApplicationContext(), Medical_CategorySub.class);
                // Sending the selected subcategory to Medical_CategorySub
                in.putExtra("subcategory", category_id);
                in.putExtra("subcategoryname", category_name);
                startActivity(in);
            }
        });

    }

    /**
     * Runs first and its onPostExecute drives everything else, so the category list is requested
     * only after the ad request ends, whether or not it succeeded.
     */
    public class LoadImages extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On API 11 and later the dialog gets the Holo light dialog theme through a
            // ContextThemeWrapper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ContextThemeWrapper cw = new ContextThemeWrapper(Medical_Category.this, android.R.style.Theme_Holo_Light_Dialog);
                pDialog = new ProgressDialog(cw);
            } else {
                pDialog = new ProgressDialog(Medical_Category.this);
            }
            pDialog.setMessage("Loading ads...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            try {
                // getting JSON string from URL
                String url = Constants.URL + "getadvertisements.php?catid=" + medical_category + "&appid=" + Constants.APP_ID;

                Log.e("medicalads:url", url);
                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The query string carries catid and appid; the POST itself is sent with an empty
                // parameter list.
                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
                Log.e("medicalads:response", "" + json);

                // A null response, or a missing or non-numeric success field, throws here and
                // lands in the catch before any ad is collected.
                Integer success = json.getInt("success");
                if (success == 1) {

                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject ob = array.getJSONObject(i);
                        String adv_url = ob.getString("adv_url");
                        String adv_type = ob.getString("adv_type");
                        // Matching uses contains, so "1" and "10" both count as popup ads, and a
                        // type containing both digits never reaches the slider branch.
                        if (adv_type.contains("1")) {
                            url_adimages.add(adv_url);
                            // The image is fetched synchronously on this background thread, one ad
                            // at a time.
                            Medical_Category.this.url = new URL(adv_url);
                            // try-with-resources closes the stream even when decoding throws.
                            try (InputStream in = Medical_Category.this.url.openConnection().getInputStream()) {
                                bmp = BitmapFactory.decodeStream(in);
                            }
                            // decodeStream answers null for data that is not an image
                            if (bmp != null)
                                bm_images.add(bmp);

                        } else if (adv_type.contains("2")) {
                            url_adimages_slider.add(adv_url);
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure, such as a bad URL or an unreachable image, ends the loop early; ads
                // collected before it are kept.
                Log.e("medicalads:error", "" + e);
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }


            // The result is unused; onPostExecute runs after both success and a caught failure.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Loading medicalcategory in Background Thread

            boolean isInternetPresent = ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext());
            if (isInternetPresent) {
                // Started only here, so the ads dialog is gone before the category dialog appears.
                new LoadMedicalCategory().execute();
            } else {
                new AlertDialog.Builder(Medical_Category.this)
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

            // Create a runnable
            final Runnable mUpdateResults = new Runnable() {
                public void run() {
                    AnimateandSlideShow();
                }
            };

            // Scheduled even when no slider URLs were found; with delay 800 and period 1000, steps
            // are posted at about 0.8 s, 1.8 s, 2.8 s and so on. Each step goes through mHandler
            // because AnimateandSlideShow touches views.
            timer.scheduleAtFixedRate(
                    new TimerTask() {

                        public void run() {
                            mHandler.post(mUpdateResults);
                        }

                    }, delay, period);


            // The popup appears only when at least one type "1" bitmap was decoded.
            if (bm_images.size() > 0) {
                Popup_image popupImage = new Popup_image();
                FragmentManager childFragMan = getSupportFragmentManager();
                FragmentTransaction childFragTrans = childFragMan.beginTransaction();
                Random r = new Random();
                // nextInt(size) returns 0 to size-1; with 3 bitmaps the index is 0, 1 or 2.
                int i = r.nextInt(bm_images.size());
                bmp = bm_images.get(i);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the encoder ignores the quality argument 100.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Bundle bundle = new Bundle();
                // The fragment receives the encoded image bytes, not a URL, under the key "url".
                bundle.putByteArray("url", byteArray);
                popupImage.setArguments(bundle);
                childFragTrans.add(popupImage, null);
                // commitAllowingStateLoss avoids the IllegalStateException that a plain commit
                // throws when the task finishes after the activity has saved its state.
                childFragTrans.commitAllowingStateLoss();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen stops its ad task and slide show, and its dialog goes with its window.
        loadImages.cancel(true);
        // A cancelled Timer accepts no new tasks; this does not matter here because the activity
        // is ending.
        timer.cancel();
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Called once per timer tick on the main thread; each call rebuilds the adapter over
     * url_adimages_slider and then moves one page forward.
     */
    private void AnimateandSlideShow() {

        slidingimage = (ViewPager) findViewById(R.id.iv_category_advt);

        // A new adapter on every tick lets the pager pick up the current contents of the slider
        // list.
        PagerAdapter adapter = new Viewpager_Adapter(getApplicationContext(), url_adimages_slider);

        slidingimage.setAdapter(adapter);
        // page runs up to the last page and then wraps: with 3 slides the sequence is 1, 2, 0.
        if (page >= adapter.getCount() - 1) {
            page = 0;
        } else {
            page++;
        }
        slidingimage.setCurrentItem(page, true);
    }

    // Background Async Task to Load medicalcategory by making HTTP Request
    class LoadMedicalCategory extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ContextThemeWrapper cw = new ContextThemeWrapper(Medical_Category.this, android.R.style.Theme_Holo_Light_Dialog);
                pDialog = new ProgressDialog(cw);
            } else {
                pDialog = new ProgressDialog(Medical_Category.this);
            }
            pDialog.setMessage("Loading medical categories...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All medicalcategory from url
         */
        protected String doInBackground(String... args) {

            // getting JSON string from URL
            String url = Constants.URL + "getcategory.php";
            Log.e("medicalcat:url", url);

            // id and appid travel here as request parameters, whereas the ads request puts them in
            // the URL.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", medical_category));
            params.add(new BasicNameValuePair("appid", Constants.APP_ID));
            try {
                // A null response throws NullPointerException below, which the catch handles.
                JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);

                Log.e("medicalcat:resp", "" + json);

                // Any success value other than 1 replaces this activity with Empty_Class.
                if (json.getInt(TAG_SUCCESS) == 1) {
                    {
                        category_list = json.getJSONArray(TAG_CATEGORIES);
                        for (int i = 0; i < category_list.length(); i++) {
                            JSONObject c = category_list.getJSONObject(i);


                            String cat_name = c.getString(TAG_NAME);
                            String cat_icon = c.getString(TAG_ICON);
                            String cat_id = c.getString(TAG_SUBCATID);


                            // HashMap for ListView
                            HashMap<String, String> categorymap = new HashMap<String, String>();
                            // These are the same keys Medical_CategorySub uses for its rows, and
                            // both lists are shown through Category_Adapter.
                            categorymap.put("Cat_Name", cat_name);
                            categorymap.put("Cat_Icon", cat_icon);
                            categorymap.put("Cat_Id", cat_id);
                            category_array.add(categorymap);
                        }

                    }
                } else {
                    // startActivity and finish are posted to the main thread rather than called
                    // from the worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent in = new Intent(getApplicationContext(), Empty_Class.class);
                            startActivity(in);
                            finish();
                        }
                    });
                }

            } catch (Exception e) {
                // On failure category_array keeps whatever rows were parsed, and onPostExecute
                // still binds them.
                Log.e("medicalcat error", "" + e);
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog and loading data into the ListView
         **/
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // updating UI from background thread
            runOnUiThread(new Runnable() {
                // onPostExecute already runs on the main thread, so this runnable executes
                // immediately.
                public void run() {
                    /**
                     * Loading the subcategory into ListView
                     */
                    lv_subcategory.setAdapter(new Category_Adapter(getApplicationContext(), category_array));

                }
            });
        }
    }
}
