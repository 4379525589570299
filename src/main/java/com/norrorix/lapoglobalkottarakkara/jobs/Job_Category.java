/*
 * Shows the job categories of one fixed category id under an advertising slider. LoadImages
 * fetches the ads off the main thread and sorts them by type: image ads, whose bitmaps are
 * downloaded for a popup, and slider ads, whose URLs feed a ViewPager. Its onPostExecute starts
 * LoadJobsCategory, schedules a Timer that moves the slider every second, and may pop up one
 * downloaded image. LoadJobsCategory fills category_array for the list, and tapping a row opens
 * Job_CategorySub with that row's id and name. Both tasks share pDialog and run one after the
 * other, and onDestroy stops the ad task and the timer.
 */
package com.norrorix.lapoglobalkottarakkara.jobs;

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

public class Job_Category extends AppCompatActivity {


    // JSON Node names
    private static String TAG_SUCCESS = "success";
    /**
     * Key of the array of category objects in the category response.
     */
    private static String TAG_CATEGORIES = "data";
    /**
     * Keys read from each category object. LoadJobsCategory stores the values as Cat_Id, Cat_Icon
     * and Cat_Name.
     */
    private static String TAG_SUBCATID = "id";
    private static String TAG_ICON = "catimage";
    private static String TAG_NAME = "category";

    public static String TAG_NAMES = "jobname";
    public static String TAG_PLACE = "place";
    public static String TAG_PHONE = "phone";
    public static String TAG_STATUS = "status";
    /**
     * Both tasks assign their own dialog here, so only the latest one can be dismissed through
     * this field.
     */
    private ProgressDialog pDialog;


    /**
     * Looked up again on each slider tick.
     */
    ViewPager slidingimage;
    ListView lv_subcategory;
    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();
    /**
     * Written off the main thread by LoadJobsCategory and holds the last array it parsed.
     */
    JSONArray category_list = null;
    /**
     * Created on the main thread during construction, so Runnables posted from the Timer thread
     * run where the pager may be changed.
     */
    Handler mHandler = new Handler();
    /**
     * Shared by the slideshow schedule in LoadImages.onPostExecute and the cancel in onDestroy.
     */
    Timer timer = new Timer();
    /**
     * A single instance, because an AsyncTask can be executed only once. onDestroy cancels this
     * same instance.
     */
    LoadImages loadImages = new LoadImages();

    //variables
    ArrayList<HashMap<String, String>> category_array = new
            ArrayList<HashMap<String, String>>();
    ArrayList<String> url_adimages = new ArrayList<>();
    /**
     * URLs of slider ads in response order. Every slider tick builds its adapter from this list.
     */
    ArrayList<String> url_adimages_slider = new ArrayList<>();
    URL url;
    /**
     * Holds the latest decoded bitmap, and later the one picked for the popup.
     */
    Bitmap bmp;
    /**
     * Holds only the bitmaps that decoded, as candidates for the popup.
     */
    ArrayList<Bitmap> bm_images = new ArrayList<>();

    public int currentimageindex = 0;
    /**
     * Both values are milliseconds: the first slide change comes 0.8 s after scheduling, then one
     * each second.
     */
    int delay = 800; // delay for 0.8 sec.
    int period =1000; // repeat every 1 sec.
    /**
     * Sent as "6": as catid in the ad request and as id in the category request.
     */
    int Jobs_catid = 6; //Jobs id
    String jobs_subcategory,subcategoryname,jobs_category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any findViewById, which would otherwise return null.
        setContentView(R.layout.activity_category);

        //------------------Retrieving values----------------//
        jobs_category = String.valueOf(Jobs_catid);
        ///----------------------------------------------------//

        //-----------Class object--------------//
        lv_subcategory = (ListView) findViewById(R.id.lv_categorylist);
        //----------------------------------------//

        if(ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())){
            // The category list is started later from the ad task's onPostExecute, so ads always
            // load first.
            loadImages.execute();
        }
        else{

            // Offline at start means no task runs. The dialog can't be dismissed with Back, and
            // its button closes the screen.
            new AlertDialog.Builder(this)
                    .setTitle("No internet connection")
                    .setCancelable(false)
                    .setMessage("You are offline. Please check your internet connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setIcon(R.drawable.internet)
                    .show();
        }


        //------------List item click------------//
        lv_subcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The listener is attached even when offline, but the list then has no adapter and no
            // rows to tap.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from the tapped row's text view rather than from category_array, so
                // it is whatever the adapter wrote into tv_category_catid.
                TextView catid_txt = (TextView) view.findViewById(R.id.tv_category_catid);
                String catid = catid_txt.getText().toString();
                // Job_CategorySub receives the id under "subcategory" and the visible name under
                // "subcategoryname".
                Intent browser = new Intent(getApplicationContext(), Job_CategorySub.class);
                browser.putExtra("subcategory", catid);
                browser.putExtra("subcategoryname", ((TextView) view.findViewById(R.id.tv_categoryname)).getText().toString());
                startActivity(browser);

            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen stops its ad task and slide show, and its dialog goes with its window.
        loadImages.cancel(true);
        timer.cancel();
        // pDialog is null when no task ran, as when the screen opened offline.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    //-------------------Method for image slider.........................//
    private void AnimateandSlideShow() {
        // Runs on the main thread for each timer tick, posted through mHandler.
        slidingimage = (ViewPager)findViewById(R.id.iv_category_advt);

        // A new adapter is built over the slider list on every tick, so the pager always reflects
        // the list's current contents.
        PagerAdapter adapter = new Viewpager_Adapter(getApplicationContext(), url_adimages_slider);
        slidingimage.setAdapter(adapter);
        int val = adapter.getCount();
        // With N slides, page runs 0 through N-1 and then resets. When the list is empty, page
        // simply stays at 0.
        if (page >= val - 1) {
            page = 0;
        } else {

            page++;
        }
        // Passing true animates the move to the new page instead of jumping.
        slidingimage.setCurrentItem(page, true);

    }

    /**
     * Starts at 0, so with two or more slides the first tick moves to page 1, and with one slide
     * it stays at 0.
     */
    int page=0;


    //==========================Showing popup image=====================================//


    public class LoadImages extends AsyncTask<String, String, String> {

        //Variables
        private static final String TAG_ADVERTISEMENTS = "data";
        /**
         * Keys read from each ad object in the response's "data" array.
         */
        private static final String TAG_URL = "adv_url";
        private static final String TAG_TYPE = "adv_type";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // From Honeycomb on, the dialog gets the Holo light dialog theme. Earlier versions use
            // the default.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                pDialog = new ProgressDialog(new ContextThemeWrapper(Job_Category.this,
                        android.R.style.Theme_Holo_Light_Dialog));
            }else{
                pDialog=new ProgressDialog(Job_Category.this);
            }
            pDialog.setMessage("Loading ads...");
            // Not cancelable, so Back can't dismiss it during the request.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {

            String url_formed;

            try {
                // The category and app id go in the query string, and the request is sent with an
                // empty parameter list.
                url_formed = com.norrorix.lapoglobalkottarakkara.classes.Constants.URL + "getadvertisements.php?catid=" + jobs_category +  "&appid=" + com.norrorix.lapoglobalkottarakkara.classes.Constants.APP_ID;
                Log.e("jobads:url",url_formed);

                ArrayList<NameValuePair> params = new ArrayList<>();
                JSONObject json = jsonParser.makeHttpRequest(url_formed, "POST", params);

                Log.e("jobads:response",""+json);

                // A missing "success" key throws into the catch. Any value other than 1 leaves the
                // ad lists empty.
                int success = json.getInt("success");
                if (success == 1) {
                    JSONArray advertisements = json.getJSONArray(TAG_ADVERTISEMENTS);
                    for (int i = 0; i < advertisements.length(); i++) {

                        JSONObject adv_obj = advertisements.getJSONObject(i);
                        String url = adv_obj.getString(TAG_URL);
                        String type = adv_obj.getString(TAG_TYPE);
                        // The "1" test comes first, so a type holding both digits, such as "12",
                        // counts only as an image ad. A download that throws ends the loop and
                        // drops the ads after it, though this URL is already stored.
                        if(type.contains("1")){  //image ads
                            url_adimages.add(url);
                            Job_Category.this.url = new URL(url);
                            // try-with-resources closes the stream even if decoding fails.
                            try (InputStream in = Job_Category.this.url.openConnection().getInputStream()) {
                                bmp = BitmapFactory.decodeStream(in);
                            }
                            // decodeStream answers null for data that is not an image
                            if (bmp != null)
                                bm_images.add(bmp);
                        }
                        else if (type.contains("2")) {  //slider ads

                            // Slider ads are not downloaded here. Only their URLs go to the
                            // pager's adapter.
                            url_adimages_slider.add(url);

                        }

                    }
                }

            } catch (Exception e) {
                // Ads gathered before the failure are kept, and onPostExecute still runs.
                Log.e("jobads:error",""+e);
                if(pDialog.isShowing()){
                    pDialog.dismiss();
                }
            }
            return null;
        }
        /**
         * After completing background task Dismiss the progress dialog and show the retrieved data in the UI main Thread
         * **/
        protected void onPostExecute(String file_url) {
            //After completing image load dismiss the progress dialog

            if (pDialog.isShowing()) {
                // Dismissed before LoadJobsCategory's onPreExecute overwrites pDialog, so this
                // dialog is not left showing with no reference.
                pDialog.dismiss();
            }
            // The network is checked again because it may have dropped while the ads loaded.
            if(ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())){
                new LoadJobsCategory().execute();
            }
            else {
                new AlertDialog.Builder(Job_Category.this)
                        .setTitle("No internet connection")
                        .setCancelable(false)
                        .setMessage("You are offline. Please check your internet connection")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setIcon(R.drawable.internet)
                        .show();
            }

            // One Runnable is built and reused for every tick.
            final Runnable mUpdateResults = new Runnable() {
                public void run() {
                    AnimateandSlideShow();
                }
            };

            // The timer thread only posts the update. AnimateandSlideShow runs on the main thread
            // through mHandler. onDestroy cancels the timer.
            timer.scheduleAtFixedRate(new TimerTask() {
                // Scheduled even if the category list did not start. With no slider URLs the pager
                // just stays on page 0.
                public void run() {
                    mHandler.post(mUpdateResults);
                }
            }, delay, period);
            //----------------------popup image------------------------------//
            if(bm_images.size()>0){

                // Runs only when at least one bitmap decoded.
                Popup_image popfragment = new Popup_image();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // nextInt(size) gives 0 to size-1. For 4 bitmaps that is 0, 1, 2 or 3.
                int imageindex = new Random().nextInt(bm_images.size());

                bmp = bm_images.get(imageindex);
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // Bitmap.compress ignores the quality value for lossless PNG. The bytes reach
                // Popup_image under the key "url".
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bs);
                byte[] byteArray = bs.toByteArray();
                Bundle bundle = new Bundle();
                bundle.putByteArray("url", byteArray);
                popfragment.setArguments(bundle);
                fragmentTransaction.add(popfragment, null);
                // commitAllowingStateLoss lets the commit go through after the activity has saved
                // its state, at the risk of losing the popup on restore.
                fragmentTransaction.commitAllowingStateLoss();


            }

        }
    }




    //------------------------------Load job categories------------------------------//
    class LoadJobsCategory extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                pDialog = new ProgressDialog(new ContextThemeWrapper(Job_Category.this,
                        android.R.style.Theme_Holo_Light_Dialog));
            }else{
                pDialog=new ProgressDialog(Job_Category.this);
            }
            // This dialog replaces the ad dialog that was just dismissed.
            pDialog.setMessage("Loading job categories....");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            // Unlike the ad request, the id and app id travel as name-value parameters. How they
            // are attached to a GET depends on JSONParser.
            String url_formed = com.norrorix.lapoglobalkottarakkara.classes.Constants.URL + "getcategory.php";
            Log.e("jobcat:url",""+url_formed);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id",jobs_category));
            params.add(new BasicNameValuePair("appid",com.norrorix.lapoglobalkottarakkara.classes.Constants.APP_ID));

            try {
                // get json object
                JSONObject json = jsonParser.makeHttpRequest(url_formed,
                        "GET", params);
                Log.e("jobcat:response",""+json);

                // check for success tag
                int success = json.getInt(TAG_SUCCESS);

                // A result other than 1 sends the user to Empty_Class.
                if (success == 1) {
                    // categories found
                    // Getting Array of categories
                    category_list = json.getJSONArray(TAG_CATEGORIES);

                    // looping through all categories
                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject c = category_list.getJSONObject(i);

                        // Storing each json item in variable

                        String name = c.getString(TAG_NAME);
                        String catimage = c.getString(TAG_ICON);
                        String subcatid = c.getString(TAG_SUBCATID);

                        // Each category becomes a map keyed Cat_Name, Cat_Icon and Cat_Id for
                        // Category_Adapter.
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("Cat_Name",name);
                        map.put("Cat_Icon",catimage);
                        map.put("Cat_Id",subcatid);

                        // Appended and never cleared, so running the task again would repeat the
                        // rows.
                        category_array.add(map);


                    }
                }
                else {

                    // Posted to the main thread because starting an activity and finishing this
                    // one belong there, not on the background thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), Empty_Class.class);
                            startActivity(intent);
                            finish();

                        }

                    });

                }
            } catch (Exception e) {
                // Rows parsed before the failure stay in category_array and are still listed.
                Log.e("jobcat:error",""+e);
                if(pDialog.isShowing()){
                    pDialog.dismiss();
                }
            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if(pDialog.isShowing()){
                pDialog.dismiss();
            }

            // Already on the main thread in onPostExecute, so runOnUiThread runs the action at
            // once.
            Job_Category.this.runOnUiThread(new Runnable() {
                public void run() {
                    // With no rows, the list is set with an adapter that has no items.
                    lv_subcategory.setAdapter(new Category_Adapter(getApplicationContext(),
                            category_array));

                }
            });
        }

    }

}
