/*
 * Shows the vehicles for one subcategory, fetched from a web endpoint on a background task.
 * onCreate reads the subcategory id and name from the intent and starts LoadVehicleCategory, but
 * only when a connection is available; otherwise an alert closes the screen. The task shows a
 * modal progress dialog and then turns each record of the response's data array into a string map
 * in category_array. Afterwards it dismisses the dialog and binds that list to the list view
 * through an adapter. When the server's success flag is not 1, an empty screen opens instead and
 * this one finishes.
 */
package com.norrorix.lapoglobalkottarakkara.vehicle;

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
import android.widget.ListView;

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.ShoppingCategory_SubCat_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Vehicle_Details extends Activity {

    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();
    /**
     * category_list holds the data array of the response; category_array is the list that is
     * handed to the adapter, one map per vehicle, and each task run appends to it.
     */
    JSONArray category_list = null;

    // Hashmap for ListView
    ArrayList<HashMap<String, String>> category_array =
            new ArrayList<HashMap<String, String>>();

    /**
     * Top-level response keys: success must be the integer 1 before the data array is read.
     */
    private static String TAG_SUCCESS = "success";
    private static String TAG_CATEGORIES = "data";

    /**
     * Keys read from each vehicle record; their values are stored under the shorter map keys name,
     * place, phone and status, which the adapter receives.
     */
    public static String TAG_NAME = "drvname";
    public static String TAG_PLACE = "vplace";
    public static String TAG_PHONE = "phone";
    public static String TAG_STATUS = "status";

    String vehicle_subcategory;
    ListView lv_vehicle;

    private ProgressDialog pDialog;
    String subcategoryname;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);



        Intent i = getIntent();


        // getting attached intent data
        vehicle_subcategory = i.getStringExtra("subcategory");

        // The subcategory name is not part of the request; it is copied into every row map so that
        // each row carries it.
        subcategoryname = i.getStringExtra("subcategoryname");
        lv_vehicle = (ListView) findViewById(R.id.lv_list);

        // if false, an alert is shown and this screen is closed
        boolean wifiordata = ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext());

        // The request is started only after this check passes, so no background work happens
        // offline.
        if (wifiordata) {

            new LoadVehicleCategory().execute();
        } else {
            // The dialog cannot be cancelled, so the only way out is the OK button, which finishes
            // the activity.
            final AlertDialog.Builder builder = new AlertDialog.Builder(Vehicle_Details.this);
            builder.setTitle("No internet connection").setCancelable(false);
            builder.setMessage("You are offline. Please check your internet connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                }
            }).setIcon(R.drawable.internet).show();
        }
    }

    /**
     * Background Async Task to load all vehicles by making HTTP Request
     */
    class LoadVehicleCategory extends AsyncTask<String, String, String> {

        /*** Before starting background thread  Show Progress Dialog  */

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // On API level 11 and up the dialog is wrapped in the light Holo dialog theme; older
            // devices use the activity's own theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Vehicle_Details.this,
                        android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Vehicle_Details.this);
            }
            pDialog.setMessage("Loading details...");
            // The dialog cannot be cancelled, so the user waits until onPostExecute or the error
            // path dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /*** getting all vehicles from url  */
        protected String doInBackground(String... args) {
            // Building Parameters
            String url_all_jobs = Constants.URL + "getvehicles.php?catid=" + vehicle_subcategory + "&appid=" + Constants.APP_ID;
            // The full request URL is logged, including the category id and the app id from
            // Constants.
            Log.e("vehicle:url", url_all_jobs);

            // The list is empty because both parameters already travel in the URL's query string.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_all_jobs, "GET", params);

            // Check your log cat for JSON response
            Log.e("vehicle:resp", "" + json);

            // A null response, a missing key or a non-integer success value throws inside this
            // block; the exception is only logged, and any rows parsed before the failure stay in
            // category_array.
            try {
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                // Example: a response of success 1 with three records adds three maps; success 0
                // takes the else branch and adds nothing.
                if (success == 1) {
                    // vehicles found
                    category_list = json.getJSONArray(TAG_CATEGORIES);

                    // looping through all vehicles
                    for (int i = 0; i < category_list.length(); i++) {
                        // getString throws when a record lacks any of the four keys, which stops
                        // the loop at that record.
                        JSONObject c = category_list.getJSONObject(i);


                        // Storing each json item in variable
                        String name = c.getString(TAG_NAME);
                        String place = c.getString(TAG_PLACE);
                        String phone = c.getString(TAG_PHONE);
                        String status = c.getString(TAG_STATUS);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value


                        map.put("name", name);
                        map.put("place", place);
                        map.put("phone", phone);
                        map.put("status", status);
                        map.put("subcategoryname", subcategoryname);


                        // adding HashList to ArrayList
                        category_array.add(map);
                    }
                } else {
                    // doInBackground runs on a worker thread, so starting the next activity and
                    // finishing are posted to the main thread; onPostExecute still runs after
                    // this.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Intent i = new Intent(getApplicationContext(), Empty_Class.class);
                            startActivity(i);

                            // closing this screen
                            finish();
                        }
                    });
                }

            } catch (Exception e) {
                Log.e("vehicle:error", "" + e);
                if (pDialog.isShowing())
                    pDialog.dismiss();

            }

            // The result string is unused; onPostExecute works from category_array instead.
            return null;
        }

        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all vehicles
            super.onPostExecute(file_url);
            // The check is needed because the error path may already have dismissed the dialog.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                // The adapter is built from the whole category_array even when it is empty, which
                // leaves the list blank.
                public void run() {
                    /**
                     * Updating parsed JSON data into ListView
                     * */

                    ShoppingCategory_SubCat_Adapter adapter = new ShoppingCategory_SubCat_Adapter(
                            getApplicationContext(), category_array);
                    // updating listview
                    lv_vehicle.setAdapter(adapter);
                }
            });
        }
    }


}
