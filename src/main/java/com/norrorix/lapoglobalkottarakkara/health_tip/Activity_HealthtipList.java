/*
 * Fetches health tips from the server and lists them, opening a detail screen when a row is
 * tapped. onCreate sets the row click listener, then checks connectivity: when online it runs the
 * GetHealthTip task, and when offline it shows an alert that cannot be cancelled and whose OK
 * button closes the screen. The task shows a progress dialog and downloads the JSON in the
 * background. It turns each item into a string map appended to HealthList, then binds that list to
 * the ListView through the adapter. The click listener reads rows back from the same HealthList,
 * so row positions and list indexes line up.
 */
package com.norrorix.lapoglobalkottarakkara.health_tip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.Activity_Tourism_BaseAdapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_HealthtipList extends Activity {


    ListView lv_healthlist;


    JSONParser jsonParser = new JSONParser();

    String url_healthtips;


    /**
     * Created in onPreExecute, so it stays null on the offline path, where no task runs.
     */
    private ProgressDialog pDialog;


    /**
     * JSON field names in the server reply; the TAG_HEALTHTIP_* values also serve as extra keys
     * for Activity_Healthtip_SingleView and as most of the row map keys.
     */
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_HEALTHTIP_ID = "tip_id";
    public static final String TAG_HEALTHTIP_TITLE = "tip_title";
    public static final String TAG_HEALTHTIP_IMAGE = "tip_image_url";
    public static final String TAG_HEALTHTIP_DESCRIPTION = "tip_description";
    public static final String TAG_HEALTHTIP_POSTEDDATE = "posted_date";



    /**
     * Holds the reply's "data" array once success is 1.
     */
    JSONArray products = null;


    /**
     * Rows are appended by doInBackground and bound in onPostExecute; each map holds the keys
     * written in the parsing loop.
     */
    ArrayList<HashMap<String, String>>HealthList=new ArrayList<HashMap<String,String>>();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);



        lv_healthlist = (ListView) findViewById(R.id.lv_list);


        lv_healthlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent in = new Intent(getApplicationContext(),
                        Activity_Healthtip_SingleView.class);


                // These keys must match the ones put in doInBackground: the title is stored under
                // "title", not TAG_HEALTHTIP_TITLE, and sent on under TAG_HEALTHTIP_TITLE, which
                // the detail screen reads as "tip_title".
                in.putExtra(TAG_HEALTHTIP_ID,HealthList.get(position).get("tip_id"));
                in.putExtra(TAG_HEALTHTIP_TITLE, HealthList.get(position).get("title"));
                in.putExtra(TAG_HEALTHTIP_IMAGE, HealthList.get(position).get("tip_image_url"));
                in.putExtra(TAG_HEALTHTIP_DESCRIPTION, HealthList.get(position).get("tip_description"));
                in.putExtra(TAG_HEALTHTIP_POSTEDDATE, HealthList.get(position).get("posted_date"));



                startActivity(in);

            }
        });

        // Connectivity is checked once, at creation; the list is loaded only when a network is
        // available.
        boolean isInternetPresent = ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext());

        if (isInternetPresent) {

            new GetHealthTip().execute();

        } else {

            // The alert cannot be cancelled, so OK is the only way out, and it finishes this
            // screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_HealthtipList.this);
            builder.setTitle("No internet connection")
                    .setMessage("You are offline. Please check your internet connection")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setIcon(R.drawable.internet)
                    .show();

        }

    }

    class GetHealthTip extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // From Honeycomb on, a theme wrapper gives the dialog the Holo light dialog theme;
            // older releases use the default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Activity_HealthtipList.this, android.R.style.Theme_Holo_Light_Dialog));

            }
            else
             {
                pDialog = new ProgressDialog(Activity_HealthtipList.this);

            }

            pDialog.setMessage("Loading ...");
            // Not cancelable, so the dialog stays until onPostExecute or the error path dismisses
            // it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The app id travels in the query string, so params stays empty even though the
            // request is a POST.
            url_healthtips = Constants.URL
                    + "gethealthtips.php?appid=" + Constants.APP_ID;

            Log.e("Health tip:url", url_healthtips);

            try {

                JSONObject json = jsonParser.makeHttpRequest(url_healthtips,
                        "POST", params);


                // If the parser returns null, this line throws, and the catch block handles it
                // like any other failure.
                Log.e("Health tip:response ", json.toString());


                int success = json.getInt(TAG_SUCCESS);
                // Any value other than 1 sends the user to Empty_Class and closes this screen;
                // starting an activity from here needs the UI thread, hence runOnUiThread.
                if (success == 1) {
                    products = json.getJSONArray("data");

                    for (int i = 0; i < products.length(); i++) {
                        JSONObject c = products.getJSONObject(i);

                        // Storing each json item in variable
                        String tip_id = c.getString(TAG_HEALTHTIP_ID);
                        String tip_title = c.getString(TAG_HEALTHTIP_TITLE);
                        String tip_image_url = c.getString(TAG_HEALTHTIP_IMAGE);
                        String tip_description = c.getString(TAG_HEALTHTIP_DESCRIPTION);
                        String posted_date = c.getString(TAG_HEALTHTIP_POSTEDDATE);


                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value

                        map.put(TAG_HEALTHTIP_ID, tip_id);
                        // The title is stored under "title", and the image URL under both "image"
                        // and TAG_HEALTHTIP_IMAGE; the click listener relies on "title" and
                        // TAG_HEALTHTIP_IMAGE.
                        map.put("title", tip_title);
                        map.put("image", tip_image_url);
                        map.put(TAG_HEALTHTIP_IMAGE, tip_image_url);
                        map.put(TAG_HEALTHTIP_DESCRIPTION, tip_description);
                        map.put(TAG_HEALTHTIP_POSTEDDATE, posted_date);


                        // adding HashList to ArrayList
                        HealthList.add(map);
                    }
                } else {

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
                // Rows added before the failure stay in HealthList, and onPostExecute still runs
                // and binds them.
                Log.e("Health tip:error", "" + e);
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // This is also reached after the error path has already dismissed the dialog, hence
            // the isShowing check.
            if (pDialog.isShowing())
                pDialog.dismiss();

            runOnUiThread(new Runnable() {
                public void run() {

                    // The adapter gets the same HealthList that the click listener indexes; after
                    // a failure, a non-1 success or an empty "data" array, the list may be empty.
                    lv_healthlist.setAdapter(new Activity_Tourism_BaseAdapter(getApplicationContext(), HealthList));

                }
            });
        }

    }


}
