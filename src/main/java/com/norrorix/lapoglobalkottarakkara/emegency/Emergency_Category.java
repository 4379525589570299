/*
 * Shows the emergency categories that a server returns for a fixed parent id, with advertisement
 * images above the list. onCreate checks connectivity and starts LoadImages. Its onPostExecute
 * then starts LoadEmergencyCategory, starts a timer that advances the ViewPager slider, and may
 * show one random ad as a Popup_image fragment. The two tasks run one after the other and share
 * the pDialog field, each creating a new dialog in onPreExecute. Tapping a row opens
 * Emergency_CategorySub with that row's id and name.
 */
package com.norrorix.lapoglobalkottarakkara.emegency;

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

public class Emergency_Category extends AppCompatActivity {
    ListView lv_subcategory;
    ViewPager slidingimage;
    private ProgressDialog pDialog;

    JSONParser jsonParser = new JSONParser();
    /**
     * Replaced by LoadEmergencyCategory with the response's data array before its rows are read.
     */
    JSONArray category_list = null;

    /**
     * Keys read from each getcategory.php response and its items.
     */
    private static String TAG_SUCCESS = "success";
    private static String TAG_CATEGORIES = "data";
    private static String TAG_ICON = "catimage";
    private static String TAG_NAME = "category";
    private static String TAG_SUBCATID = "id";
    /**
     * Text form of Emergency_catid, set in onCreate before any task starts, and sent as id or
     * catid in both requests.
     */
    String emergency_category;

    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it run
     * there.
     */
    Handler mHandler = new Handler();
    Timer timer = new Timer();
    /**
     * A single instance, since an AsyncTask can be executed only once; onDestroy cancels this same
     * one.
     */
    LoadImages loadImages = new LoadImages();

    /**
     * Index of the slider page shown last, advanced on each timer tick by AnimateandSlideShow.
     */
    int page = 0;

    /**
     * One map per category with keys Cat_Name, Cat_Icon and Cat_Id, in server order, handed to
     * Category_Adapter.
     */
    ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();

    ArrayList<String> url_adimages = new ArrayList<>();
    /**
     * Links of ads whose type contains 2 and not 1, shown by the ViewPager slider.
     */
    ArrayList<String> url_adimages_slider = new ArrayList<>();
    URL url;

    /**
     * Decoded images of ads whose type contains 1; one is picked at random for the popup.
     */
    ArrayList<Bitmap> bm_images = new ArrayList<Bitmap>();

    /**
     * Reused for each downloaded ad and then for the picked popup image.
     */
    Bitmap bmp;
    public int currentimageindex = 0;
    /**
     * Timer timing in milliseconds: the first slide change comes after 800 ms, then one every 1000
     * ms.
     */
    int delay = 800;
    int period = 1000;
    /**
     * Parent category id sent to the server for this screen.
     */
    int Emergency_catid = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        lv_subcategory = (ListView) findViewById(R.id.lv_categorylist);

        emergency_category = String.valueOf(Emergency_catid);

        // When offline, no task starts; the dialog cannot be cancelled, so the screen stays until
        // OK closes it.
        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            loadImages.execute();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("No internet connection")
                    .setMessage("You are offline. Please check your internet connection")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
                    .setIcon(R.drawable.internet).show();

        }

        // The id and name are read from the tapped row's TextViews, as the adapter filled them,
        // not looked up in category_array by position.
        lv_subcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView cat_id = (TextView) view.findViewById(R.id.tv_category_catid);
                String String_catid = cat_id.getText().toString();
                TextView cat_name = (TextView) view.findViewById(R.id.tv_categoryname);
                String String_catname = cat_name.getText().toString();
                Intent iEvent2 = new Intent(Emergency_Category.this.getApplicationContext(), Emergency_CategorySub.class);
                iEvent2.putExtra("subcategory", String_catid);
                iEvent2.putExtra("subcategoryname", String_catname);
                startActivity(iEvent2);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen stops its ad task and slide show, and its dialog goes with its window.
        loadImages.cancel(true);
        timer.cancel();
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Runs on the main thread for each timer tick. It finds the ViewPager and sets a new
     * Viewpager_Adapter over url_adimages_slider on every call, then moves one page forward from
     * page, wrapping to the first.
     */
    private void AnimateandSlideShow() {
        slidingimage = (ViewPager) findViewById(R.id.iv_category_advt);

        PagerAdapter slideradapter = new Viewpager_Adapter(getApplicationContext(), url_adimages_slider);
        slidingimage.setAdapter(slideradapter);
        int numPages = slideradapter.getCount();

        // With 3 slides, page goes 1, 2 and then back to 0 after the last page.
        if (page >= numPages - 1) {
            page = 0;
        } else {
            page += 1;
        }
        slidingimage.setCurrentItem(page, true);
    }

    /**
     * Fetches the child categories of emergency_category and fills category_array. A response
     * whose success is not 1 opens Empty_Class and closes this screen.
     */
    class LoadEmergencyCategory extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(
                        new ContextThemeWrapper(Emergency_Category.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Emergency_Category.this);
            }
            pDialog.setMessage("Loading emergency categories...");
            // Not cancellable, so the user cannot close it while the list loads.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected String doInBackground(String... args) {

            String target_url = Constants.URL + "getcategory.php";

            Log.e("Emergency:url", target_url);

            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("id", emergency_category));
            params.add(new BasicNameValuePair("appid", Constants.APP_ID));

            try {

                JSONObject json = jsonParser
                        .makeHttpRequest(target_url, "GET", params);

                Log.e("Emergency: response", "" + json);

                // A null response makes this call throw, and the catch below handles it like any
                // other failure.
                if (json.getInt(TAG_SUCCESS) == 1) {
                    category_list = json.getJSONArray(TAG_CATEGORIES);

                    // getString throws when an item lacks category, catimage or id, which ends the
                    // loop; the rows added before it stay in the list.
                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject cat_details = category_list.getJSONObject(i);

                        String cat_name = cat_details.getString(TAG_NAME);
                        String cat_img = cat_details.getString(TAG_ICON);
                        String cat_id = cat_details.getString(TAG_SUBCATID);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Cat_Name", cat_name);
                        map.put("Cat_Icon", cat_img);
                        map.put("Cat_Id", cat_id);

                        category_array.add(map);
                    }
                } else {

                    // The activity is started and finished on the main thread. onPostExecute still
                    // runs afterwards and binds whatever rows exist.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Intent iEvent2 = new Intent(Emergency_Category.this.getApplicationContext(), Empty_Class.class);
                            startActivity(iEvent2);
                            finish();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("Emergency :error",""+e);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, also after a failure, so the list is bound
         * even when it is empty.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    lv_subcategory.setAdapter(new Category_Adapter(Emergency_Category.this.getApplicationContext(), category_array));
                }
            });
        }
    }

    /**
     * Fetches the ads for emergency_category. Ads of one type are downloaded and decoded here, in
     * the background, and ads of the other are kept only as links for the slider.
     */
    public class LoadImages extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(
                        new ContextThemeWrapper(Emergency_Category.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Emergency_Category.this);
            }
            pDialog.setMessage("Loading ads...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            // catid and appid travel in the query string; the params list sent with the POST stays
            // empty.
            String url_adimages_link = Constants.URL + "getadvertisements.php?catid=" + emergency_category + "&appid=" + Constants.APP_ID;

            Log.e("emergencyads:url", url_adimages_link);

            try {

                ArrayList<NameValuePair> params = new ArrayList<>();

                JSONObject json = jsonParser.makeHttpRequest(url_adimages_link, "POST", params);

                Log.e("emergencyads:resp", "" + json);

                if (json.getInt("success") == 1) {

                    JSONArray category_list = json.getJSONArray("data");

                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject cat_details = category_list.getJSONObject(i);

                        String farm_link = cat_details.getString("adv_url");
                        String adv_type = cat_details.getString("adv_type");

                        // Checked before 2, so a type such as 12 counts as a popup image and never
                        // reaches the slider list.
                        if (adv_type.contains("1")) {

                            url_adimages.add(farm_link);

                            // Images are fetched one at a time on this thread, so the dialog stays
                            // up until every popup image has been read.
                            url = new URL(farm_link);
                            // BitmapFactory.decodeStream returns null when the stream is not a
                            // decodable image, and such an ad is left out of the list.
                            try (InputStream in = url.openConnection().getInputStream()) {
                                bmp = BitmapFactory.decodeStream(in);
                            }
                            if (bmp != null)
                                bm_images.add(bmp);

                        } else if (adv_type.contains("2")) {

                            url_adimages_slider.add(farm_link);

                        }
                    }

                }
            } catch (Exception e) {

                // Whatever was gathered before the failure is kept, and onPostExecute still goes
                // on to load the categories.
                Log.e("emergencyads:error",""+e);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            return null;
        }

        /**
         * The ads dialog is closed before LoadEmergencyCategory puts its own dialog into pDialog.
         */
        protected void onPostExecute(String file_url) {

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // Connectivity is checked again before the category request. The timer and popup below
            // are set up in either case.
            if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
                new LoadEmergencyCategory().execute();
            } else {

                new AlertDialog.Builder(Emergency_Category.this)
                        .setTitle("No internet connection")
                        .setMessage("You are offline. Please check your internet connection")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                        .setIcon(R.drawable.internet).show();

            }

            final Runnable mUpdateResults = new Runnable() {
                public void run() {
                    AnimateandSlideShow();
                }
            };

            // The timer runs on its own thread, so each tick posts to mHandler to reach the main
            // thread. It keeps firing every period until onDestroy cancels it.
            timer.scheduleAtFixedRate(new TimerTask() {

                public void run() {

                    mHandler.post(mUpdateResults);

                }
            }, delay, period);

            // The guard checks bm_images, from which the index is drawn; nextInt throws when its
            // bound is 0.
            if (bm_images.size() > 0) {
                Popup_image dFragent = new Popup_image();

                FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
                Random r = new Random();
                int number = r.nextInt(bm_images.size());
                bmp = bm_images.get(number);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                Bundle bundle = new Bundle();
                bundle.putByteArray("url", byteArray);

                dFragent.setArguments(bundle);
                tr.add(dFragent, null);
                // This commit does not throw when the activity has already saved its state; the
                // fragment may then be lost when that state is restored.
                tr.commitAllowingStateLoss();
            }
        }
    }
}
