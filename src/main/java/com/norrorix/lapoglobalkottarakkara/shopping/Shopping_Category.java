/*
 * Lists the shopping categories under a fixed category id and shows advertisements for it.
 * onCreate starts LoadImages when a network is reported; LoadImages downloads type 1 ads as
 * bitmaps for a popup and collects type 2 URLs for the ViewPager slider. Its onPostExecute then
 * starts LoadShoppingCategory, schedules a Timer that advances the slider, and shows one random
 * popup bitmap in a Popup_image fragment. LoadShoppingCategory fills category_array for
 * Category_Adapter, and tapping a row opens Shopping_CategorySub with the id and name read back
 * from that row. Both tasks share pDialog, and onDestroy cancels the ad task and the timer.
 */
package com.norrorix.lapoglobalkottarakkara.shopping;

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

public class Shopping_Category extends AppCompatActivity {
    /**
     * page is the slider position AnimateandSlideShow moves to; starting at 0, the first tick
     * moves to page 1.
     */
    int page = 0;
    private ProgressDialog pDialog;
    ListView lv_subcategory;
    URL url;
    Bitmap bmp;
    /**
     * onCreate turns this id into the string shopping_category, which both requests send: as catid
     * for the ads and as id for the categories.
     */
    int Shopping_catid =7;
    String shopping_category;
    /**
     * These keys name the fields of the category reply read in LoadShoppingCategory.
     */
    private static String TAG_SUCCESS="success";
    private static String TAG_CATEGORIES="data";
    private static String TAG_NAME="category";
    private static String TAG_ICON="catimage";
    private static String TAG_SUBCATID="id";
    ViewPager slidingimage;
    /**
     * category_array is filled on the worker thread and handed to the list only in onPostExecute.
     */
    ArrayList<HashMap<String,String>> category_array = category_array = new ArrayList <>();
    JSONParser jsonParser = new JSONParser();
    JSONArray category_list = null;
    /**
     * url_adimages holds the popup ad URLs, and bm_images holds the bitmaps that decoded from
     * them, so it can be shorter; url_adimages_slider feeds the slider.
     */
    ArrayList<String> url_adimages = new ArrayList <>();
    ArrayList<String> url_adimages_slider = new ArrayList <>();
    ArrayList<Bitmap> bm_images=new ArrayList <>();
    /**
     * The Handler is built during activity construction on the UI thread, so runnables posted from
     * the Timer thread run on the UI thread.
     */
    Handler mHandler = new Handler();
    Timer timer = new Timer();
    /**
     * One instance is kept in a field so that onDestroy can cancel it; an AsyncTask can be
     * executed only once.
     */
    LoadImages loadImages = new LoadImages();
    public int currentimageindex = 0;
    /**
     * The first slide change comes 800 ms after scheduling, then one every 1000 ms.
     */
    int delay = 800; // delay for 800 miliseconds
    int period = 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        shopping_category= String.valueOf(Shopping_catid);
        lv_subcategory =  findViewById(R.id.lv_categorylist);
        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext()))
        {
            loadImages.execute();
        } else
            {
                new AlertDialog.Builder(Shopping_Category.this)
                    .setTitle("No internet connection")
                    .setCancelable(false)
                    .setMessage("You are offline. Please check your internet connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {

                            finish();
                        }
                    })
                    .setIcon(R.drawable.internet)
                    .show();
                }
        // The id and name are read from the row's TextViews, so Category_Adapter must put them in
        // tv_category_catid and tv_categoryname.
        lv_subcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                TextView tvcategoryid =  view.findViewById(R.id.tv_category_catid);
                String categoryid = tvcategoryid.getText().toString();

                TextView tvcategoryname =  view.findViewById(R.id.tv_categoryname);
                String categoryname = tvcategoryname.getText().toString();

                Intent subcategory = new Intent(getApplicationContext(),Shopping_CategorySub.class);
                subcategory.putExtra("subcategory",categoryid);
                subcategory.putExtra("subcategoryname",categoryname);
                startActivity(subcategory);
            }
        });
    }

    public class LoadImages extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute ()
        {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Shopping_Category.this, android.R.style.Theme_Holo_Light_Dialog));
            }else
                {
                    pDialog = new ProgressDialog(Shopping_Category.this);
                }
            pDialog.setMessage("Loading ads...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground (String... args)
        {
            try{
                // catid and appid travel in the query string, and params stays empty.
                String url = Constants.URL +"getadvertisements.php?catid="+shopping_category+"&appid="+Constants.APP_ID;
                Log.e("shoppingads:url",url);
                ArrayList<NameValuePair> params = new ArrayList<>();
                JSONObject jsonObj = jsonParser.makeHttpRequest(url, "POST", params);
                Log.e("shoppingads:response",""+jsonObj);

                // A null reply throws here and is caught below, leaving all three ad lists empty.
                int success= jsonObj.getInt("success");

                if(success==1)
                {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject category = jsonArray.getJSONObject(i);


                        String adv_url = category.getString("adv_url");
                        String adv_type = category.getString("adv_type");

                        // type 1 ads are shown as popup, type 2 ads in the slider
                        if(adv_type.contains("1"))
                        {
                            url_adimages.add(adv_url);
                            // The activity field url is overwritten by each popup ad in turn.
                            Shopping_Category.this.url = new URL(adv_url);
                            // Each popup image downloads here on the worker thread before the task
                            // ends, so the dialog stays up until all of them arrive. An exception
                            // from any download leaves the loop, and later ads are skipped.
                            try (InputStream in = Shopping_Category.this.url.openConnection().getInputStream()) {
                                bmp = BitmapFactory.decodeStream(in);
                            }
                            // decodeStream answers null for data that is not an image
                            if (bmp != null)
                                bm_images.add(bmp);
                        }else if(adv_type.contains("2"))
                            {
                                url_adimages_slider.add(adv_url);
                            }
                    }
                }
            }catch(Exception e){
                Log.e("business:error", ""+ e);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            // This runs even after a failed ad request, and the categories are still requested
            // whenever a network is reported.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext()))
                {
                    new LoadShoppingCategory().execute();
                } else {
                    new AlertDialog.Builder(Shopping_Category.this)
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

        //Slide  the images
        final Runnable mUpdateResults = new Runnable() {
            public void run() {
                AnimateandSlideShow();
            }
        };

        // scheduleAtFixedRate runs the task on the Timer's own thread, so it posts to mHandler to
        // reach the views on the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {

            public void run() {

                mHandler.post(mUpdateResults);

            }
        }, delay, period);

        // bm_images holds only the popup ads that decoded, so this checks that at least one did. A
        // random one is chosen. For example, with 3 bitmaps nextInt returns 0, 1 or 2.
        if (url_adimages.size() > 0 && bm_images.size() > 0)
        {
            Popup_image popup_image = new Popup_image();
            FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
            // For example, with 3 bitmaps nextInt returns 0, 1 or 2.
            int random_bitmap_index = new Random().nextInt(bm_images.size());
            bmp=bm_images.get(random_bitmap_index);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The chosen bitmap reaches the fragment as PNG bytes in its arguments under the key
            // url.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            Bundle bundle = new Bundle();
            bundle.putByteArray("url", byteArray);
            popup_image.setArguments(bundle);
            fragmentTransaction.add(popup_image,null);
            // commitAllowingStateLoss lets the add go through even if the activity's state was
            // already saved, at the cost of the fragment not being restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
        }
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

    private void AnimateandSlideShow() {

        // The adapter is rebuilt from url_adimages_slider and set on every tick, before the pager
        // moves.
        slidingimage = (ViewPager)findViewById(R.id.iv_category_advt);
        Viewpager_Adapter viewPagerAdapter = new Viewpager_Adapter(getApplicationContext(),url_adimages_slider);
        slidingimage.setAdapter(viewPagerAdapter);
        // If getCount returns 0, NUM_PAGES - 1 is -1, so page is reset to 0 on every tick.
        int NUM_PAGES = viewPagerAdapter.getCount();

        // page runs from 0 up to the last page before wrapping. With 3 pages the order is
        // 0,1,2,0.
        if (page >= NUM_PAGES - 1) {
            page = 0;
        } else {
            page += 1;
        }
        slidingimage.setCurrentItem(page, true);
    }

    class LoadShoppingCategory extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Shopping_Category.this, android.R.style.Theme_Holo_Light_Dialog));
            }else
                {
                    pDialog = new ProgressDialog(Shopping_Category.this);
                }
            pDialog.setMessage("Loading shopping categories...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            // Unlike the ad request, the id and appid travel as request parameters with GET.
            String url = Constants.URL+"getcategory.php";
            Log.e("shoppingcat:url",""+url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id",shopping_category));
            params.add(new BasicNameValuePair("appid",Constants.APP_ID));

            try{
                JSONObject json = jsonParser.makeHttpRequest(url,"GET",params);
                Log.e("shoppingcat:response",""+json);
                int success = json.getInt(TAG_SUCCESS);

                // Any success value other than 1 replaces this screen with Empty_Class;
                // runOnUiThread moves the start and finish onto the UI thread.
                if(success == 1)
                {
                    category_list = json.getJSONArray(TAG_CATEGORIES);
                    for( int i = 0; i < category_list.length();i++)
                    {
                    JSONObject c = category_list.getJSONObject(i);
                    String category = c.getString(TAG_NAME);
                    String category_icon= c.getString(TAG_ICON);
                    String category_id = c.getString(TAG_SUBCATID);
                    final HashMap<String,String> category_map = new HashMap<>();
                    // Each row map uses the keys Cat_Name, Cat_Icon and Cat_Id, which
                    // Category_Adapter receives through category_array.
                    category_map.put("Cat_Name",category);
                    category_map.put("Cat_Icon", category_icon);
                    category_map.put("Cat_Id",category_id);
                    category_array.add(category_map);
                    }
                }else
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Intent intent = new Intent(getApplicationContext(),Empty_Class.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
            }catch (Exception e)
                {
                    // A failure here stops the loop, so category_array keeps only the rows added
                    // before the exception.
                    Log.e("shoppingcat:error",""+e);
                    if(pDialog.isShowing())
                        pDialog.dismiss();
                }
                return  null;
        }
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // The adapter is set whatever the outcome; after a failure the list shows whatever
            // category_array holds, which may be nothing.
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    lv_subcategory.setAdapter(new Category_Adapter(getApplicationContext(),category_array));

                }
            });
        }

    }
}
