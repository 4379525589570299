/*
 * Shows the entertainment category list for the fixed id 18, preceded by an advertisement fetch.
 * When online, onCreate starts the single LoadImages task. Its onPostExecute then starts
 * LoadEntertainmentCategory, schedules the ViewPager slide show on a Timer and may show one popup
 * ad, so the category request only begins after the ad request has finished. Ads of type "1" are
 * downloaded as bitmaps for the popup, while ads of type "2" keep only their URLs for the slider.
 * Tapping a category row opens Entertainment_CategorySub with that row's id, and pDialog,
 * category_array and the ad lists are shared between the tasks and the timer callback.
 */
package com.norrorix.lapoglobalkottarakkara.entertainment;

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

public class Entertainment_Category extends AppCompatActivity {

    /**
     * Reassigned by each task's onPreExecute; LoadImages.onPostExecute dismisses the ad dialog
     * before LoadEntertainmentCategory creates the next one.
     */
    private ProgressDialog pDialog;
    ListView lv_subcategory;
    ViewPager slidingimage;
    JSONParser jsonParser = new JSONParser();
    /**
     * Rows for Category_Adapter, keyed Cat_Name, Cat_Icon and Cat_Id.
     */
    ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();
    String entertainment_category;
    JSONArray category_list = null;
    private static String TAG_CATEGORIES = "data";
    private static String TAG_SUCCESS = "success";
    private static String TAG_NAME = "category";
    private static String TAG_ICON = "catimage";
    private static String TAG_SUBCATID = "id";
    /**
     * URLs of ads whose type contains "1"; the images decoded from them go to bm_images.
     */
    ArrayList<String> url_adimages = new ArrayList<>();
    /**
     * URLs of ads whose type contains "2"; AnimateandSlideShow builds each slider adapter from
     * this list.
     */
    ArrayList<String> url_adimages_slider = new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; the timer thread uses it to reach the UI.
     */
    Handler mHandler = new Handler();
    /**
     * Runs the slide-show TimerTask on its own background thread; onDestroy cancels it.
     */
    Timer timer = new Timer();
    /**
     * One instance per activity, started from onCreate; an AsyncTask can be executed only once, so
     * this one must not be started again.
     */
    LoadImages loadImages = new LoadImages();
    public int currentimageindex = 0;
    /**
     * Scratch bitmap that holds each downloaded image in turn and then the one chosen for the
     * popup.
     */
    Bitmap bmp;
    /**
     * Holds the URL of the ad image currently being downloaded by LoadImages.
     */
    URL url;
    /**
     * Slider position, advanced on every timer tick by AnimateandSlideShow.
     */
    int page = 0;
    /**
     * Decoded type "1" ad images; the popup picks one of them at random.
     */
    ArrayList<Bitmap> bm_images = new ArrayList<>();
    int delay = 1000; // delay for 1 sec.


    int period = 10000; // repeat every 10 sec.
    /**
     * Turned into the string "18" in onCreate and sent both as the category id and as the ad
     * catid.
     */
    int Entertainment_catid = 18;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        entertainment_category = String.valueOf(Entertainment_catid);
        lv_subcategory = (ListView) findViewById(R.id.lv_categorylist);
        // When offline neither task runs, and the OK button closes the screen.
        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            loadImages.execute();

        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setTitle("No internet connection")
                    .setCancelable(false)
                    .setMessage("You are offline. Please check your internet connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            // User button "Okay" clicked. exit the activity
                            finish();

                        }
                    })


                    .setIcon(R.drawable.internet).show();
        }
        // The id comes from the tapped row's tv_category_catid text, not from the position or id
        // arguments.
        lv_subcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView view_catid = (TextView) view.findViewById(R.id.tv_category_catid);
                String catid = view_catid.getText().toString();

                Intent intent = new Intent(getApplicationContext(), Entertainment_CategorySub.class);
                intent.putExtra("subcategory", catid);
                startActivity(intent);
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
     * Called on every timer tick; each call sets a fresh adapter and advances page. With 3 slider
     * URLs, page goes 1, 2, then back to 0 on the tick after the last page. With no URLs it stays
     * 0.
     */
    private void AnimateandSlideShow() {
        // The pager is looked up again on every tick.
        slidingimage = (ViewPager) findViewById(R.id.iv_category_advt);


        PagerAdapter adapter = new Viewpager_Adapter(getApplicationContext(), url_adimages_slider);
        slidingimage.setAdapter(adapter);

        if (page >= adapter.getCount() - 1) {
            page = 0;
        } else {
            page = page + 1;
        }
        slidingimage.setCurrentItem(page, true);
    }


    /**
     * Loads the category rows; it is started only from LoadImages.onPostExecute, so it runs after
     * the ads.
     */
    class LoadEntertainmentCategory extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Entertainment_Category.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Entertainment_Category.this);
            }
            pDialog.setMessage("Loading entertainment category...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... arg0) {

            // Unlike the ad request, id and appid are sent as GET params rather than written into
            // the URL string.
            String url = Constants.URL + "getcategory.php";
            Log.e("entercat:url", url);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("id", entertainment_category));
            params.add(new BasicNameValuePair("appid", Constants.APP_ID));

            try {
                JSONObject jsonObject1 = jsonParser.makeHttpRequest(url, "GET", params);
                Log.e("entercat:response", "" + jsonObject1);

                // Any other success value replaces this screen with Empty_Class; onPostExecute
                // still runs and binds whatever rows exist.
                if (jsonObject1.getInt(TAG_SUCCESS) == 1) {
                    category_list = jsonObject1.getJSONArray(TAG_CATEGORIES);
                    // A missing key throws and ends the loop; rows added before it stay and are
                    // shown.
                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject category_catalogue = category_list.getJSONObject(i);
                        java.lang.String category_name = category_catalogue.getString(TAG_NAME);
                        java.lang.String category_icon = category_catalogue.getString(TAG_ICON);
                        java.lang.String category_subcat_id = category_catalogue.getString(TAG_SUBCATID);
                        HashMap<java.lang.String, java.lang.String> hashmap = new HashMap<>();
                        hashmap.put("Cat_Name", category_name);
                        hashmap.put("Cat_Icon", category_icon);
                        hashmap.put("Cat_Id", category_subcat_id);
                        category_array.add(hashmap);

                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), Empty_Class.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                }
            } catch (Exception e) {
                Log.e("entercat:error", "" + e);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(java.lang.String file_url) {
            super.onPostExecute(file_url);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Category_Adapter adapter = new Category_Adapter(getApplicationContext(), category_array);
                    lv_subcategory.setAdapter(adapter);

                }
            });

        }
    }

    /**
     * onPreExecute shows "Loading ads...", doInBackground sorts the ads by type and downloads the
     * popup images, and onPostExecute chains the rest of the screen's work.
     */
    public class LoadImages extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Entertainment_Category.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Entertainment_Category.this);
            }
            pDialog.setMessage("Loading ads...");
            pDialog.setCancelable(false);
            pDialog.show();

        }


        @Override
        protected String doInBackground(String... arg0) {
            try {
                // The query string carries catid and appid; the params list stays empty.
                java.lang.String url = Constants.URL + "getadvertisements.php?catid=" + entertainment_category + "&appid=" + Constants.APP_ID;
                Log.e("enterads:url", url);
                List<NameValuePair> params = new ArrayList<>();
                JSONObject jsonObject = jsonParser.makeHttpRequest(url, "POST", params);
                Log.e("enterads:res", "" + jsonObject);
                if (jsonObject.getInt("success") == 1) {
                    JSONArray data_array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject jsonObject1 = data_array.getJSONObject(i);
                        java.lang.String adv_url = jsonObject1.getString("adv_url");
                        java.lang.String adv_type = jsonObject1.getString("adv_type");
                        // The test uses contains, not equals, and checks "1" first, so a type such
                        // as "12" counts as a popup image.
                        if (adv_type.contains("1")) {
                            url_adimages.add(adv_url);
                            // The name is qualified because the local String url in this block
                            // hides the URL field.
                            Entertainment_Category.this.url = new URL(adv_url);
                            // The download runs here on the background thread, and
                            // try-with-resources closes the stream when the block ends.
                            try (InputStream in = Entertainment_Category.this.url.openConnection().getInputStream()) {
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
                // A failure stops the loop at the item it reached; ads collected before it are
                // still used in onPostExecute.
                Log.e("enterad:error", "" + e);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Connectivity is checked again here; when offline the categories are skipped, yet the
            // timer and popup below still start.
            if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
                new LoadEntertainmentCategory().execute();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Entertainment_Category.this);
                alertDialogBuilder
                        .setTitle("No internet connection")
                        .setMessage("You are offline. Please check your internet connection")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                // User button "Okay" clicked. exit the activity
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
            // The first tick comes after delay (1 s), then one every period (10 s). Each tick
            // posts mUpdateResults to mHandler so that AnimateandSlideShow runs on the main
            // thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(mUpdateResults);
                }
            }, delay, period);
            // A popup is shown only when at least one type "1" ad was decoded.
            if (bm_images.size() > 0) {
                Popup_image dialogFragment = new Popup_image();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // nextInt(size) returns 0 to size-1, so with 3 images the index is 0, 1 or 2.
                int image_index = new Random().nextInt(bm_images.size());
                bmp = bm_images.get(image_index);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the encoder ignores the quality value 100; the resulting
                // bytes travel in the arguments Bundle.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Bundle bundle = new Bundle();
                // The key "url" carries the PNG bytes, not a URL.
                bundle.putByteArray("url", byteArray);
                dialogFragment.setArguments(bundle);
                ft.add(dialogFragment, null);
                // commitAllowingStateLoss lets the commit proceed even after the activity state
                // was saved, at the cost that the popup may not be restored.
                ft.commitAllowingStateLoss();
            }
        }
    }


}
