/*
 * Shows the emergency contacts of one subcategory as a list. onCreate reads the "subcategory" id
 * and "subcategoryname" from the launching intent and, when a network connection is available,
 * starts LoadEmergencyCategory; otherwise a non-cancelable dialog closes the screen when OK is
 * pressed. The task fetches the contacts on a background thread into category_array, then on the
 * main thread binds that list to lv_emergency through ShoppingCategory_SubCat_Adapter. A response
 * whose success flag is not 1 replaces this screen with Empty_Class.
 */
package com.norrorix.lapoglobalkottarakkara.emegency;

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

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Emergency_Details extends Activity {
    /**
     * Parser used for the single request made by LoadEmergencyCategory.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Filled by doInBackground with one map per contact and handed to the adapter in
     * onPostExecute; nothing clears it, so each run of the task appends.
     */
    ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();
    ListView lv_emergency;
    /**
     * Category id from the intent extra "subcategory", appended to the request URL as catid; if
     * the extra is absent it is null and the URL ends in "catid=null".
     */
    java.lang.String emergency_subcategory;
    JSONArray category_list = null;
    private static String TAG_CATEGORIES = "data";
    public static String  TAG_NAME = "contact_name";
    private static String TAG_SUCCESS = "success";
    /**
     * Created and shown in onPreExecute, then dismissed in either the catch block or
     * onPostExecute, each after checking isShowing.
     */
    private ProgressDialog pDialog;
    public static String TAG_PLACE = "contact_place";
    public static String TAG_PHONE = "contact_phone";
    public static String TAG_STATUS = "status";
    /**
     * Display name from the intent, copied into every row map under "subcategoryname" so each row
     * carries it.
     */
    String subcategoryname;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Intent intent = getIntent();
         emergency_subcategory = intent.getStringExtra("subcategory");
         subcategoryname = intent.getStringExtra("subcategoryname");

        lv_emergency = (ListView) findViewById(R.id.lv_list);
        // Connectivity is checked only here; the task itself does not check again.
        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            new LoadEmergencyCategory().execute();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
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



    }



    /**
     * onPreExecute shows a blocking progress dialog, doInBackground fetches and parses, and
     * onPostExecute dismisses the dialog and sets the adapter. The result string is always null;
     * only the shared fields carry data.
     */
    class LoadEmergencyCategory extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On API 11 and up the dialog takes the Holo light dialog theme; older versions use
            // the activity's default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Emergency_Details.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Emergency_Details.this);
            }
            pDialog.setMessage("Loading details...");
            pDialog.setCancelable(false);
            pDialog.show();

        }
        @Override
        protected String doInBackground(String... arg0) {

            // The id travels in the query string; the params list stays empty, so the POST body
            // carries nothing.
            String url = Constants.URL+"getemergencynumbers.php?catid="+emergency_subcategory;
            Log.e("emergencey:url",url);
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            try {
                JSONObject jsonObject1 = jsonParser.makeHttpRequest(url, "POST", params);

                Log.e("emergencey:resp", "" + jsonObject1);

                // getInt throws if the response is null or the key is missing, and the catch below
                // handles both.
                if (jsonObject1.getInt(TAG_SUCCESS) == 1) {
                    category_list = jsonObject1.getJSONArray(TAG_CATEGORIES);
                    // Each element must have all four keys; getString throws on a missing key,
                    // which ends the loop but keeps the rows already added.
                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject category_catalog = category_list.getJSONObject(i);

                        String name = category_catalog.getString(TAG_NAME);
                        String place = category_catalog.getString(TAG_PLACE);
                        String phone = category_catalog.getString(TAG_PHONE);
                        String status = category_catalog.getString(TAG_STATUS);

                        // These map keys differ from the JSON keys. They are what
                        // ShoppingCategory_SubCat_Adapter receives for each row.
                        HashMap<String, String> hashmap = new HashMap<>();
                        hashmap.put("name", name);
                        hashmap.put("place",place);
                        hashmap.put("phone",phone);
                        hashmap.put("subcategoryname", subcategoryname);
                        hashmap.put("status", status);
                        category_array.add(hashmap);
                    }
                } else {
                    // Posted to the main thread; onPostExecute still runs afterward and binds
                    // whatever category_array holds, which on this path is nothing.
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
                Log.e("Emeregency error:",""+e);
                // onPostExecute checks isShowing again, so the dialog is dismissed only once.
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
            // onPostExecute already runs on the main thread, so runOnUiThread executes the
            // Runnable at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter receives the application context rather than the activity.
                    ShoppingCategory_SubCat_Adapter adapter = new ShoppingCategory_SubCat_Adapter(getApplicationContext(), category_array);
                    lv_emergency.setAdapter(adapter);

                }
            });

        }
    }

}
