/*
 * Shows the hospitals of one fixed category under a rotating advertising banner. onCreate starts
 * LoadImages only when the network is up. LoadImages fetches the category's ads off the main
 * thread, keeping the URLs of image ads and their downloaded bitmaps. Its onPostExecute starts
 * LoadHospitalDetail, schedules a Timer that cycles the banner through the ad URLs, and may show
 * one downloaded ad in a popup fragment. LoadHospitalDetail reads the hospital rows into
 * category_array and hands them to the list adapter. The two tasks run one after the other and
 * share the pDialog field, and onDestroy stops the ad task and the timer.
 */
package com.norrorix.lapoglobalkottarakkara.hospital;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.Popup_image;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.ShoppingCategory_SubCat_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Hospital_Details extends AppCompatActivity {


    // JSON Node names
    private static String TAG_SUCCESS = "success";
    /**
     * Key of the array of hospital objects in the list response.
     */
    private static String TAG_CATEGORIES = "data";

    /**
     * These four keys are read from each hospital object, and LoadHospitalDetail stores the values
     * under its own lowercase keys for the adapter.
     */
    public static String TAG_NAME = "hospital_name";
    public static String TAG_PLACE = "place";
    public static String TAG_PHONE = "phone";
    public static String TAG_STATUS = "status";
    /**
     * Each task's onPreExecute puts a new dialog here, so the field holds only the latest one, and
     * onDestroy can dismiss only that one.
     */
    private ProgressDialog pDialog;

    ImageView slidingimage;
    ListView lv_hospital;
    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();
    /**
     * Written on the background thread by LoadHospitalDetail and holds the last array it parsed.
     */
    JSONArray category_list = null;
    /**
     * Built while the activity is constructed on the main thread, so the Runnables that the Timer
     * thread posts through it run on the main thread, where views may be changed.
     */
    Handler mHandler = new Handler();
    /**
     * One Timer drives the slideshow. Each LoadImages run schedules another repeating task on it,
     * and onDestroy cancels it.
     */
    Timer timer = new Timer();
    /**
     * An AsyncTask instance can be executed only once, so onCreate runs this instance and
     * onDestroy cancels the same one.
     */
    LoadImages loadImages = new LoadImages();

    //variables
    ArrayList<HashMap<String, String>> category_array = new
            ArrayList<HashMap<String, String>>();
    /**
     * Filled by LoadImages with each kept image ad URL in response order. The banner reads it
     * modulo its size.
     */
    ArrayList<String> url_adimages = new ArrayList<>();
    ArrayList<String> url_advideos = new ArrayList<>();
    /**
     * Reused for every ad download, so only the most recent URL stays here.
     */
    URL url;
    /**
     * Holds the latest decoded bitmap, and later the one picked for the popup.
     */
    Bitmap bmp;
    /**
     * Holds only the bitmaps that decoded. The popup picks one of them at random.
     */
    ArrayList<Bitmap> bm_images = new ArrayList<>();


    /**
     * Counts banner ticks. It is only read modulo the list size, so it can grow past the size
     * without leaving the list.
     */
    public int currentimageindex = 0;
    /**
     * Both values are milliseconds for Timer.scheduleAtFixedRate: the first banner change comes 1
     * s after scheduling, then one every 10 s.
     */
    int delay = 1000; // delay for 1 sec.
    int period =10000; // repeat every 10sec.
    /**
     * Sent as the text "13" as the catid of both the ad request and the hospital request.
     */
    int Hospital_catid = 13;  //hospital id
    String hospital_subcategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, or they return null.
        setContentView(R.layout.activity_hospital);

        //------------------Retrieving values----------------//
        hospital_subcategory = String.valueOf(Hospital_catid);
        ///----------------------------------------------------//

        //-----------Object creation--------------//
        lv_hospital = (ListView)findViewById(R.id.lv_categorylist);
        // AnimateandSlideShow looks this view up again on each tick.
        slidingimage = (ImageView)findViewById(R.id.iv_category_advt);
        //----------------------------------------//

        if(ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())){
            // Only the ad task starts here. The hospital list loads from its onPostExecute, so the
            // list always comes after the ads.
            loadImages.execute();
        }
        else {
            // With no network neither task runs. The dialog can't be dismissed with Back, and its
            // only button closes the screen.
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
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen stops its ad task and slide show, and its dialog goes with its window.
        loadImages.cancel(true);
        timer.cancel();
        // pDialog is still null when no task ever ran, as when the screen opened offline.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    //-------------------Method for image slider.........................//
    private void AnimateandSlideShow() {

        // Runs on the main thread once per timer tick, posted through mHandler.
        slidingimage = (ImageView)findViewById(R.id.iv_category_advt);
        // With no image ads, each tick shows the placeholder again and leaves the index alone.
        if (url_adimages.size() == 0) {
            slidingimage.setImageResource(R.drawable.no_image);
        }
        else {

            slidingimage = (ImageView)findViewById(R.id.iv_category_advt);
            // With 3 URLs the index runs 0,1,2,3,4 and picks entries 0,1,2,0,1. A URL that fails
            // to load shows no_image.
            Picasso.with(getApplicationContext())
                    .load(url_adimages.get(currentimageindex % url_adimages.size()))
                    .error(getApplicationContext().getResources().getDrawable(R.drawable.no_image))
                    .into(slidingimage);
            currentimageindex++;
            Animation rotateimage = AnimationUtils.loadAnimation(this, R.anim.fade_in);

            // The fade-in plays on every tick, including the first.
            slidingimage.startAnimation(rotateimage);

        }

    }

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

            // From Honeycomb on, the dialog takes the Holo light dialog theme. Older versions get
            // the default look.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                pDialog = new ProgressDialog(new ContextThemeWrapper(Hospital_Details.this,
                        android.R.style.Theme_Holo_Light_Dialog));
            }else{
                pDialog=new ProgressDialog(Hospital_Details.this);
            }
            pDialog.setMessage("Loading ads...");
            // Not cancelable, so Back can't dismiss it while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {

            String url_formed;

            try {
                // The category and app id travel in the query string, and the request is sent with
                // an empty parameter list.
                url_formed = com.norrorix.lapoglobalkottarakkara.classes.Constants.URL + "getadvertisements.php?catid=" + hospital_subcategory +  "&appid=" + com.norrorix.lapoglobalkottarakkara.classes.Constants.APP_ID;
                Log.e("hospitalad:url",url_formed);

                ArrayList<NameValuePair> params = new ArrayList<>();
                JSONObject json = jsonParser.makeHttpRequest(url_formed, "POST", params);

                Log.e("hospitalad:resp",""+json);

                // getInt throws if "success" is missing, and that ends in the catch like any other
                // failure. Any value other than 1 leaves both lists empty.
                int success = json.getInt("success");
                if (success == 1) {
                    JSONArray advertisements = json.getJSONArray(TAG_ADVERTISEMENTS);
                    for (int i = 0; i < advertisements.length(); i++) {

                        JSONObject adv_obj = advertisements.getJSONObject(i);
                        String url = adv_obj.getString(TAG_URL);
                        String type = adv_obj.getString(TAG_TYPE);
                        // Ads whose type does not end in "0" are skipped. The URL is stored before
                        // the download, so if the download throws, this URL stays in the banner,
                        // the loop ends, and later ads are dropped.
                        if(type.endsWith("0")){  //image ads
                            url_adimages.add(url);
                            Hospital_Details.this.url = new URL(url);
                            // try-with-resources closes the stream even when decoding throws.
                            try (InputStream in = Hospital_Details.this.url.openConnection().getInputStream()) {
                                bmp = BitmapFactory.decodeStream(in);
                            }
                            // decodeStream answers null for data that is not an image
                            if (bmp != null)
                                bm_images.add(bmp);
                        }

                    }
                }

            } catch (Exception e) {
                // Whatever was collected before the failure is kept, and onPostExecute still runs
                // with it.
                Log.e("hospitalad:error",""+e);
                if(pDialog.isShowing()){
                    pDialog.dismiss();
                }
            }
            // The result is ignored. onPostExecute reads the shared lists instead.
            return null;
        }
        /**
         * After completing background task Dismiss the progress dialog and show the retrieved data in the UI main Thread
         * **/
        protected void onPostExecute(String file_url) {
            //After completing image load dismiss the progress dialog

            if (pDialog.isShowing()) {
                // The dialog must be dismissed before LoadHospitalDetail's onPreExecute replaces
                // pDialog. Otherwise the old dialog would stay on screen with no field pointing at
                // it.
                pDialog.dismiss();
            }

            // The network is checked again, since the connection may have dropped while the ads
            // loaded.
            if(ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())){
                new LoadHospitalDetail().execute();
            }
            else {
                new AlertDialog.Builder(Hospital_Details.this)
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

            // Built once, and every tick posts this same Runnable.
            final Runnable mUpdateResults = new Runnable() {
                public void run() {
                    AnimateandSlideShow();
                }
            };

            // Scheduled whether or not the hospital list starts loading, so the banner keeps
            // cycling on its own.
            timer.scheduleAtFixedRate(new TimerTask() {

                public void run() {
                    mHandler.post(mUpdateResults);

                }
            }, delay, period);

            //----------------------popup image------------------------------//

            if(bm_images.size()>0){

                // Reached only when at least one bitmap decoded.
                Popup_image popfragment = new Popup_image();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // nextInt(size) returns 0 to size-1. With 3 bitmaps that is 0, 1 or 2.
                int imageindex = new Random().nextInt(bm_images.size());

                bmp = bm_images.get(imageindex);
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality value of 100. The bytes
                // go to Popup_image under the key "url".
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bs);
                byte[] byteArray = bs.toByteArray();
                Bundle bundle = new Bundle();
                bundle.putByteArray("url", byteArray);
                popfragment.setArguments(bundle);
                // Added with no container view and no tag.
                fragmentTransaction.add(popfragment, null);
                // commitAllowingStateLoss still commits after the activity has saved its state,
                // where commit would throw. The popup may then be lost on restore.
                fragmentTransaction.commitAllowingStateLoss();


            }

        }
    }

    //------------------------------Load hospital category------------------------------//
    class LoadHospitalDetail extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                pDialog = new ProgressDialog(new ContextThemeWrapper(Hospital_Details.this,
                        android.R.style.Theme_Holo_Light_Dialog));
            }else{
                pDialog=new ProgressDialog(Hospital_Details.this);
            }
            // This replaces the ad dialog that onPostExecute just dismissed.
            pDialog.setMessage("Loading hospitals...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            String url_formed = "";
            try {
                // A GET with the category id in the query string and no extra parameters.
                url_formed = com.norrorix.lapoglobalkottarakkara.classes.Constants.URL + "gethospitals.php?catid="+hospital_subcategory;
                Log.e("hospital:url",url_formed);

                // Building Parameters
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

                // getting JSON Object
                JSONObject json = jsonParser.makeHttpRequest(url_formed,
                        "GET", params);
                Log.e("hospital:resp",url_formed);

                // check for success tag
                int success = json.getInt(TAG_SUCCESS);

                // Any result other than 1 opens Empty_Class and closes this screen. It is posted
                // to the main thread because doInBackground runs off it.
                if (success == 1) {
                    // hospitals found
                    // Getting Array of hospitals
                    category_list = json.getJSONArray(TAG_CATEGORIES);

                    // looping through all hospitals
                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject c = category_list.getJSONObject(i);

                        // Storing each json item in variable

                        String name = c.getString(TAG_NAME);
                        String phone = c.getString(TAG_PHONE);
                        String place = c.getString(TAG_PLACE);
                        String status = c.getString(TAG_STATUS);

                        // Each row becomes a map under the keys handed to the adapter, with
                        // subcategoryname always "Hospital".
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("name",name);
                        map.put("place",place);
                        map.put("phone",phone);
                        map.put("subcategoryname","Hospital");
                        map.put("status",status);

                        // Rows are appended and the list is never cleared, so a second run would
                        // add duplicate rows.
                        category_array.add(map);
                    }
                }
                else {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), Empty_Class.class);
                            startActivity(intent);
                            finish();

                        }

                    });

                }
            } catch (Exception e) {
                // Rows parsed before the failure stay in category_array and are still shown.
                Log.e("hospital error",""+e);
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
            // onPostExecute already runs on the main thread, so runOnUiThread runs the action at
            // once.
            Hospital_Details.this.runOnUiThread(new Runnable() {
                public void run() {
                    // When no rows were read, after a failure or an empty array, the list is set
                    // with no items.
                    lv_hospital.setAdapter(new ShoppingCategory_SubCat_Adapter(getApplicationContext(),
                            category_array));

                }
            });
        }

    }

}
