/*
 * Shows a list of medical entries for the subcategory passed in the launching intent. onCreate
 * reads the "subcategory" and "subcategoryname" extras and finds the list view. When a network is
 * available it starts LoadMedicalCategory; otherwise it shows a dialog whose only way out finishes
 * the screen. The task shows a progress dialog and fetches JSON by GET in the background. It turns
 * each element of the "data" array into a row map in category_array, and onPostExecute binds that
 * list to the list view through ShoppingCategory_SubCat_Adapter. Any success value other than 1
 * opens Empty_Class and closes this screen instead.
 */
package com.norrorix.lapoglobalkottarakkara.medical;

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

public class Medical_Details extends Activity {

    // Progress Dialog
    private ProgressDialog pDialog;
    /**
     * One parser instance, used by the single request each task makes.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * medical_subcategory goes straight into the query as catid; a missing extra is null and
     * becomes the text "null" in the URL. subcategoryname is copied into every row map.
     */
    String medical_subcategory,subcategoryname;
    ListView lv_medical;

    // JSON Node names
    private static String TAG_SUCCESS = "success";
    /**
     * Key of the array in the response; the four keys below are read from each of its elements.
     */
    private static String TAG_CATEGORIES = "data";
    /**
     * Each of these four fields is read with getString, which throws if the field is absent. That
     * ends the loop, and rows already added stay in the list.
     */
    public static String TAG_NAME = "medicalname";
    public static String TAG_PHONE = "phone";
    public static String TAG_PLACE = "place";
    public static String TAG_STATUS = "status";

    // medical details JSONArray
    JSONArray category_list = null;

    /**
     * Filled on the background thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground returns. Each onCreate starts at most one task.
     */
    ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Intent intent=getIntent();
        // These extra keys must match the ones the launching screen puts.
        medical_subcategory=intent.getStringExtra("subcategory");
        subcategoryname=intent.getStringExtra("subcategoryname");
        lv_medical = (ListView) findViewById(R.id.lv_list);
        // Connectivity is checked only here, before the request; a later drop shows up as an
        // exception in the task.
        if(ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            // Loading medical details in Background Thread
            new LoadMedicalCategory().execute();
        }
        else {
            // Because the dialog is not cancelable, back cannot close it, so OK (which finishes
            // the activity) is the only way out.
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
    }

    /**
     * Background Async Task to Load medical details by making HTTP Request
     * */
    class LoadMedicalCategory extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Medical_Details.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // On API 11 and above the dialog uses a Holo Light dialog theme through a themed
                // context; older devices use the plain constructor.
                pDialog = new ProgressDialog(new ContextThemeWrapper(Medical_Details.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Medical_Details.this);
            }
            pDialog.setMessage("Loading details...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting medical details from url
         * */
        protected String doInBackground(String... args) {
            // The request carries its parameter only in the query string; the params list sent
            // with it stays empty.
            String url_all_products = Constants.URL + "getmedicaldetails.php?catid=" + medical_subcategory;
            Log.e("medicalcategory:url", url_all_products);
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // getting JSON string from URL
            try {
                JSONObject json = jsonParser.makeHttpRequest(url_all_products, "GET", params);
                Log.e("medicalcategory:resp", "" + json);
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);
                // With 0 or any value other than 1, the empty screen is opened. onPostExecute
                // still runs afterwards, dismissing the dialog and setting an adapter over the
                // empty list.
                if (success == 1) {
                    category_list = json.getJSONArray(TAG_CATEGORIES);
                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject c = category_list.getJSONObject(i);
                        // Storing each json item in variable
                        String name = c.getString(TAG_NAME);
                        String phone = c.getString(TAG_PHONE);
                        String place = c.getString(TAG_PLACE);
                        String status = c.getString(TAG_STATUS);
                        // Adding value HashMap key => value
                        HashMap<String, String> map = new HashMap<String, String>();
                        // The adapter is given these key names, not the JSON ones; for example,
                        // "medicalname" is stored under "name".
                        map.put("name", name);
                        map.put("place", place);
                        map.put("phone", phone);
                        map.put("subcategoryname",subcategoryname);
                        map.put("status",status);
                        // adding HashList to ArrayList
                        category_array.add(map);
                    }
                }
                else {
                    // no details found: show the empty screen
                    runOnUiThread(new Runnable() {
                        // startActivity and finish are posted to the UI thread from the background
                        // thread.
                        @Override
                        public void run() {

                            Intent intent=new Intent(getApplicationContext(),Empty_Class.class);
                            startActivity(intent);
                            finish();

                        }
                    });
                }
            } catch (Exception e) {
                // A null response makes json.getInt throw NullPointerException, which this catch
                // handles like a malformed reply.
                Log.e("business:error", "" + e);
                if(pDialog.isShowing())
                    pDialog.dismiss();
            }

            // The result is not used; onPostExecute works only from category_array.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all details
            super.onPostExecute(file_url);
            // Also covers the case where the catch block already dismissed the dialog.
            if (pDialog.isShowing())
                pDialog.dismiss();
            // onPostExecute already runs on the UI thread, so runOnUiThread executes this block at
            // once.
            runOnUiThread(new Runnable() {
                public void run() {
                    /**
                     * Updating parsed JSON data into ListView
                     * */
                    ShoppingCategory_SubCat_Adapter adapter = new ShoppingCategory_SubCat_Adapter(getApplicationContext(),category_array);
                    // An adapter is set even when no rows were parsed, so an empty list is shown
                    // rather than nothing.
                    lv_medical.setAdapter(adapter);
                }
            });
        }

    }
}
