/*
 * Shows the vehicle category list and its ads for one fixed category id. onCreate checks
 * connectivity and starts LoadImages, which fetches the ad list, downloads the popup images and
 * collects the slider URLs. Its onPostExecute then starts LoadVehicleCategory, begins a
 * timer-driven slide show and may show one popup. LoadVehicleCategory fills category_array and
 * binds it to the list, and a row click opens Vehicle_CategorySub with that row's id and name.
 * Both tasks use the one pDialog field, so the second task's dialog replaces the first only after
 * the first is dismissed.
 */
package com.norrorix.lapoglobalkottarakkara.vehicle;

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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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

public class Vehicle_Category extends AppCompatActivity {

    /**
     * Shared by both tasks, which never run at the same time, because LoadVehicleCategory is
     * started only from LoadImages.onPostExecute.
     */
    JSONParser jsonParser = new JSONParser();
    JSONArray category_list = null;
    /**
     * Holds the current task's dialog: LoadImages sets it in onPreExecute and LoadVehicleCategory
     * overwrites it in its own, so onDestroy can reach only the latest one.
     */
    ProgressDialog pDialog;
    /**
     * Rows built by LoadVehicleCategory, each map holding Cat_Name, Cat_Icon and Cat_Id; the list
     * adapter gets this list once the task finishes.
     */
    ArrayList<HashMap<String, String>> category_array = new
            ArrayList<HashMap<String, String>>();
    /**
     * JSON keys of the category response read in LoadVehicleCategory; LoadImages reads its keys as
     * literals instead.
     */
    private static String TAG_SUCCESS = "success";
    private static String TAG_CATEGORIES = "data";
    private static String TAG_NAME = "category";
    private static String TAG_ICON = "catimage";
    private static String TAG_SUBCATID = "id";
    /**
     * Created with the activity on the main thread, so runnables posted to it from the Timer
     * thread run on the main thread, where views may be changed.
     */
    Handler mHandler = new Handler();
    Timer timer = new Timer();
    /**
     * One instance created with the activity; an AsyncTask can execute only once, so onCreate
     * starts it once and onDestroy cancels this same instance.
     */
    LoadImages loadImages = new LoadImages();
    /**
     * Index of the slide shown; AnimateandSlideShow moves it on each timer tick.
     */
    int page = 0;
    URL url;
    Bitmap bmp;
    /**
     * Popup ad URLs; bm_images gets only the bitmaps that decoded, so it can be shorter than this
     * list.
     */
    ArrayList<String> url_adimages = new ArrayList<String>();
    /**
     * Slider ad URLs, handed to a new pager adapter on every slide tick.
     */
    ArrayList<String> url_adimages_slider = new ArrayList<String>();
    ArrayList<Bitmap> bm_images = new ArrayList<>();
    ViewPager slidingimage;
    public int currentimageindex = 0;
    /**
     * Timer delay and repeat interval in milliseconds: the first slide change comes 800 ms after
     * the ads load, then one every 1000 ms.
     */
    int delay = 800;
    int period = 1000;
    ListView lv_subcategory;
    /**
     * Fixed category id, turned into the string vehicle_category in onCreate and sent with both
     * requests.
     */
    int Vehicle_catid = 3;
    String vehicle_category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        lv_subcategory = (ListView) findViewById(R.id.lv_categorylist);

        // Converted once here because the ads URL and the category request both need it as text.
        vehicle_category = String.valueOf(Vehicle_catid);

        // Offline, no task starts; setCancelable(false) keeps the back key from closing the
        // dialog, so its OK button, which finishes this screen, is how it is dismissed.
        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            loadImages.execute();
        } else {
            new AlertDialog.Builder(Vehicle_Category.this)
                    .setTitle("No internet connection")
                    .setCancelable(false)
                    .setMessage("You are offline. Please check your internet connection").
                    setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    Vehicle_Category.this.finish();
                                }
                            }).setIcon(R.drawable.internet).show();
        }

        // Reads the id and name from the clicked row's own TextViews, not from category_array, so
        // each row must contain tv_category_catid and tv_categoryname. They go out as the extras
        // Vehicle_CategorySub reads.
        lv_subcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                TextView id = (TextView) view.findViewById(R.id.tv_category_catid);
                String cat_id = id.getText().toString();

                TextView cname = (TextView) view.findViewById(R.id.tv_categoryname);
                String subcategoryname = cname.getText().toString();

                Intent in = new Intent(getApplicationContext(), Vehicle_CategorySub.class);
                in.putExtra("subcategoryname",subcategoryname);
                in.putExtra("subcategory", cat_id);

                startActivity(in);
            }
        });
    }

    /**
     * Fetches the ads for this category before anything else; its onPostExecute starts the rest of
     * the screen's loading.
     */
    public class LoadImages extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On API 11 and later the dialog is wrapped in the Holo light dialog theme; older
            // devices get the default style.
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Vehicle_Category.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Vehicle_Category.this);
            }
            pDialog.setMessage("Loading ads...");
            // Not cancelable, so the user waits until onPostExecute or the catch block dismisses
            // it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override // Handle JSON String in this background method
        protected String doInBackground(String... args) {
            try {
                // catid and appid go in the query string and the parameter list stays empty,
                // though the method is POST.
                String url = Constants.URL + "getadvertisements.php?catid=" + vehicle_category + "&appid=" + Constants.APP_ID;
                Log.e("vehicleads:url", url);

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                JSONObject jObj = jsonParser.makeHttpRequest(url, "POST", nameValuePairs);
                Log.e("vehicleads:resp", "" + jObj);

                // A null response makes getInt throw NullPointerException; every exception lands
                // in the catch and the method still returns, so onPostExecute runs with whatever
                // the lists held before the failure.
                int success = jObj.getInt("success");
                if (success == 1) {
                    JSONArray categories = jObj.getJSONArray("data");
                    for (int j = 0; j < categories.length(); j++) {
                        JSONObject c_advertisement = categories.getJSONObject(j);

                        String adurl = c_advertisement.getString("adv_url");
                        String advt_type = c_advertisement.getString("adv_type");
                        // type 1: popup image, type 2: slider image
                        if (advt_type.contains("1")) {
                            // Taken whenever the type contains "1" anywhere, so "12" or "21" also
                            // count as popups, and a type holding neither digit is skipped.
                            url_adimages.add(adurl);
                            Vehicle_Category.this.url = new URL(adurl);
                            // The popup image is downloaded and decoded here on the background
                            // thread, so onPostExecute can show it without network access. A null
                            // from decodeStream, data that is no image, is left out.
                            try (InputStream in = Vehicle_Category.this.url.openConnection().getInputStream()) {
                                bmp = BitmapFactory.decodeStream(in);
                            }
                            if (bmp != null)
                                bm_images.add(bmp);
                        } else if (advt_type.contains("2")) {
                            // Slider URLs are only collected here; the pager adapter receives them
                            // later.
                            url_adimages_slider.add(adurl);

                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Vehicleads:error", "" + e);
                // Also dismissed in onPostExecute, whose isShowing check then skips a second
                // dismiss.
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        /**
         * After completing background task
         * *
         */
        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // Dismissed before LoadVehicleCategory starts, because that task's onPreExecute
            // replaces pDialog and this dialog could no longer be reached.
            if (pDialog.isShowing())
                pDialog.dismiss();
            // Connectivity is checked again before the category request; the slide show and popup
            // below start whether or not it passes.
            if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
                new LoadVehicleCategory().execute();
            } else {
                new AlertDialog.Builder(Vehicle_Category.this)
                        .setTitle("No internet connection")
                        .setCancelable(false)
                        .setMessage("You are offline. Please check your internet connection").
                        setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        Vehicle_Category.this.finish();
                                    }
                                }).setIcon(R.drawable.internet).show();
            }
            final Runnable mUpdateResults = new Runnable() {
                public void run() {
                    AnimateandSlideShow();
                }

            };

            // The TimerTask runs on the Timer's own thread, so it only posts mUpdateResults to
            // mHandler and the view work happens on the main thread.
            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    mHandler.post(mUpdateResults);
                }

            }, delay, period);

            // Both lists are checked: when every popup image fails to decode, url_adimages is
            // non-empty but bm_images is empty, and no popup is shown.
            if(url_adimages.size()>0 && bm_images.size()>0){
                Popup_image cdd = new Popup_image();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // nextInt(size) gives an index from 0 to size - 1; with three decoded images, rand
                // is 0, 1 or 2.
                int  rand = new Random().nextInt(bm_images.size());
                bmp = bm_images.get(rand);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The fragment receives the image as PNG bytes under the key "url", not the URL
                // itself; PNG is lossless, so the quality of 100 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG ,100, stream);
                byte[] byteArray = stream.toByteArray();

                Bundle bn = new Bundle();
                bn.putByteArray("url", byteArray);
                cdd.setArguments(bn);
                // Added with no container id and a null tag; commitAllowingStateLoss lets the
                // commit go through after the activity state is saved, where commit would throw
                // IllegalStateException.
                fragmentTransaction.add(cdd, null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Fetches the children of the fixed category and shows them; any success value other than 1
     * replaces this screen with Empty_Class.
     */
    class LoadVehicleCategory extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Vehicle_Category.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Vehicle_Category.this);
            }
            pDialog.setMessage("Loading vehicle categories...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = Constants.URL +"getcategory.php";
            Log.e("vehiclecat:url", url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Sent as request parameters, unlike the ads request, which puts them in the URL.
            nameValuePairs.add(new BasicNameValuePair("id", vehicle_category));
            nameValuePairs.add(new BasicNameValuePair("appid", Constants.APP_ID));
            try {
                JSONObject json = jsonParser.makeHttpRequest(url, "GET", nameValuePairs);
                Log.e("vehiclecat:response", "" + json);

                // Any other value, including 0, opens Empty_Class and finishes this screen;
                // onPostExecute still runs and binds the empty list.
                int success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    category_list = json.getJSONArray(TAG_CATEGORIES);
                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject e = category_list.getJSONObject(i);
                        String categoryname = e.getString(TAG_NAME);
                        String catimage = e.getString(TAG_ICON);
                        String catid = e.getString(TAG_SUBCATID);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Cat_Name", categoryname);
                        map.put("Cat_Icon", catimage);
                        map.put("Cat_Id", catid);

                        category_array.add(map);
                    }
                } else {
                    // startActivity and finish are posted to the main thread because
                    // doInBackground runs on a worker thread.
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
                Log.e("vehiclecat", "" + e);
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (pDialog.isShowing())
                pDialog.dismiss();
            // onPostExecute already runs on the main thread, so this Runnable runs at once; the
            // adapter gets category_array as it stands, partly filled if parsing stopped on an
            // exception.
            runOnUiThread(new Runnable() {
                public void run() {
                    ListAdapter adapter = new Category_Adapter(getApplicationContext(), category_array);
                    lv_subcategory.setAdapter(adapter);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen stops its ad task and slide show, and its dialog goes with its window.
        loadImages.cancel(true);
        // A cancelled Timer runs no more scheduled ticks and cannot be scheduled again.
        timer.cancel();
        // pDialog is still null when no task has started, as when the screen opened offline.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Runs on each timer tick on the main thread: it looks up the pager, sets a new
     * Viewpager_Adapter over url_adimages_slider, then moves to the next page.
     */
    private void AnimateandSlideShow() {
        slidingimage = (ViewPager) findViewById(R.id.iv_category_advt);
        PagerAdapter adapter = new Viewpager_Adapter(getApplicationContext(), url_adimages_slider);
        slidingimage.setAdapter(adapter);

        // Advance to the next slide, wrapping back to the first after the last
        if (page >= adapter.getCount() - 1) {
            page = 0;
        } else {
            page++;
        }
        slidingimage.setCurrentItem(page, true);
    }
}
