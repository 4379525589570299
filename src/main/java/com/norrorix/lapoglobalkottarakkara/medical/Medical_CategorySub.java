/*
 * Lists the children of the medical category id passed in the intent, and falls back to that
 * category's detail entries when the server reports none. LoadMedicalCategory requests
 * getcategory.php for the id; on success it fills category_array and binds it with
 * Category_Adapter. Otherwise it starts the nested LoadMedical on the main thread, which requests
 * getmedicaldetails.php and binds its own rows with ShoppingCategory_SubCat_Adapter, or opens
 * Empty_Class when that request also reports no success. Tapping a row opens another
 * Medical_CategorySub for that row's id, so each level of the hierarchy gets its own activity.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.Category_Adapter;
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

public class Medical_CategorySub extends Activity {
    /**
     * subcategoryname comes from the intent and is stored in each detail row.
     */
    String medical_subcategory,subcategoryname;
    ListView lv_category;
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    /**
     * Shared by both tasks; LoadMedical reuses it for the detail array after the subcategory task
     * is done with it.
     */
    JSONArray category_list = null;
    private static String TAG_SUCCESS = "success";
    private static String TAG_CATEGORIES = "data";
    private static String TAG_NAME = "category";
    private static String TAG_ICON = "catimage";
    private static String TAG_SUBCATID = "id";
    /**
     * Field names of a detail object, read only by LoadMedical.
     */
    public static String TAG_NAMES = "medicalname";
    public static String TAG_PLACE = "place";
    public static String TAG_PHONE = "phone";
    public static String TAG_STATUS = "status";

    /**
     * Subcategory rows; the list stays empty when the server answers without success, and
     * onPostExecute still binds it.
     */
    ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        lv_category = (ListView) findViewById(R.id.lv_list);

        Intent intent = getIntent();
        // Both extras come from the row tapped in Medical_Category or in a parent
        // Medical_CategorySub.
        medical_subcategory = intent.getStringExtra("subcategory");
        subcategoryname = intent.getStringExtra("subcategoryname");

        // When offline, no request is made and the dialog's OK button finishes the activity.
        boolean isInternetPresent = ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext());

        if (isInternetPresent) {
            // Loading medical subcategories in Background Thread
            new LoadMedicalCategory().execute();
        }
        else {
            new AlertDialog.Builder(this)
                    .setTitle("No internet connection")
                    .setMessage("You are offline. Please check your internet connection")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setIcon(R.drawable.internet)
                    .show();
        }

        // Registered once, so it handles taps on whichever adapter is bound last, the subcategory
        // rows or the detail rows.
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // As in Medical_Category, the id comes from the tapped view's TextView, not from
                // category_array.
                String category_id = ((TextView) view.findViewById(R.id.tv_category_catid)).getText().toString();
                String category_name = ((TextView) view.findViewById(R.id.tv_categoryname)).getText().toString();
                // Starts a new instance of this activity one level deeper; this instance is not
                // finished, so Back returns to the parent level.
                Intent i = new Intent(getApplicationContext(), Medical_CategorySub.class);
                // Opening the selected subcategory
                i.putExtra("subcategory", category_id);
                i.putExtra("subcategoryname",category_name);
                startActivity(i);
            }
        });

    }
    // Background Async Task to Load medicalcategory by making HTTP Request
    class LoadMedicalCategory extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On API 11 and later the dialog is themed through a ContextThemeWrapper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ContextThemeWrapper cw = new ContextThemeWrapper( Medical_CategorySub.this, android.R.style.Theme_Holo_Light_Dialog );
                pDialog = new ProgressDialog(cw );
            } else {
                pDialog = new ProgressDialog(Medical_CategorySub.this);
            }
            pDialog.setMessage("Loading Medical subcategories...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All medicalcategory from url
         * */
        protected String doInBackground(String... args) {
            // getting JSON string from URL
            String url = Constants.URL+"getcategory.php?id="+medical_subcategory+"&appid="+Constants.APP_ID;
            // The id and appid are carried in the query string, and params stays empty.
            Log.e("Medicalsubcate:url",url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            try {
                JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
                Log.e("Medicalsubcate:resp",""+json);

                // Any value other than 1 is read as no subcategories, and the task switches to the
                // detail request.
                if (json.getInt(TAG_SUCCESS) == 1) {
                    // For example, a data array of 4 objects yields 4 maps in category_array, in
                    // server order.
                    category_list = json.getJSONArray(TAG_CATEGORIES);
                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject c = category_list.getJSONObject(i);


                        String cat_name = c.getString(TAG_NAME);
                        String cat_icon=c.getString(TAG_ICON);
                        String cat_id=c.getString(TAG_SUBCATID);

                        HashMap<String, String> categorymap = new HashMap<String, String>();
                        categorymap.put("Cat_Name",cat_name);
                        categorymap.put("Cat_Icon",cat_icon);
                        categorymap.put("Cat_Id",cat_id);
                        category_array.add(categorymap);
                    }
                } else {
                    // LoadMedical must be started on the UI thread. It shows a dialog of its own,
                    // so this one is dismissed first.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            // No subcategories: loading medical details in Background Thread
                            new LoadMedical().execute();

                        }
                    });
                }

            } catch (Exception e) {
                // A null response, a missing field or a network error ends here; LoadMedical is
                // not started, and the list shows whatever was parsed.
                Log.e("Medicalsubcate:error",""+e);
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // When the detail branch ran, this dialog was already dismissed on the main thread, so
            // the check avoids a second dismiss.
            if (pDialog.isShowing())
                pDialog.dismiss();

            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                // In the detail branch this binds the empty subcategory list; LoadMedical's
                // onPostExecute, which comes after its own network request, then replaces the
                // adapter with the detail rows.
                public void run() {
                    /**
                     * Updating parsed JSON data into ListView
                     * */
                  lv_category.setAdapter(new Category_Adapter(getApplicationContext(), category_array));
                }
            });

        }
        // Background Async Task to Load medical by making HTTP Request
        class LoadMedical extends AsyncTask<String, String, String> {
            // Its own dialog and rows: the subcategory task's onPostExecute, which can run after this
            // task has started, closes only its own dialog and binds only its own list.
            private ProgressDialog pDialog;
            ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();

            /**
             * Before starting background thread Show Progress Dialog
             * */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows a separate details dialog while the detail request runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ContextThemeWrapper cw = new ContextThemeWrapper( Medical_CategorySub.this, android.R.style.Theme_Holo_Light_Dialog );
                    pDialog = new ProgressDialog(cw );
                } else {
                    pDialog = new ProgressDialog(Medical_CategorySub.this);
                }
                pDialog.setMessage("Loading details....");
                pDialog.setCancelable(false);
                pDialog.show();
            }
            /**
             * getting the medical details of the subcategory from url
             * */
            protected String doInBackground(String... args) {
                // getting JSON string from URL
                String url = Constants.URL+"getmedicaldetails.php?catid="+medical_subcategory+"&appid="+Constants.APP_ID;
                Log.e("Medicaldetail:url",url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                try {
                    // Issued against the same subcategory id, this time asking for the entries
                    // filed under it.
                    JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
                    Log.e("Medicaldetail:resp",""+json);

                    // These rows go into this task's own list, not the one the subcategory
                    // adapter shows.
                    if (json.getInt(TAG_SUCCESS) == 1) {
                        // Parsed below with the detail keys rather than the Cat_ keys used for
                        // subcategory rows.
                        category_list = json.getJSONArray(TAG_CATEGORIES);
                        for (int i = 0; i < category_list.length(); i++) {
                            JSONObject c = category_list.getJSONObject(i);


                            String cat_name = c.getString(TAG_NAMES);
                            // The phone value is read into cat_desc and stored under "phone".
                            String cat_desc=c.getString(TAG_PHONE);
                            String cat_place=c.getString(TAG_PLACE);
                            String cat_status=c.getString(TAG_STATUS);

                            HashMap<String, String> categorymap = new HashMap<String, String>();
                            categorymap.put("name",cat_name);
                            categorymap.put("place",cat_place);
                            categorymap.put("phone",cat_desc);
                            categorymap.put("status",cat_status);
                            // Every row carries the same subcategoryname, taken from the intent.
                            categorymap.put("subcategoryname",subcategoryname);
                            category_array.add(categorymap);
                        }
                    } else {
                        // When there are no detail entries either, the user is sent to Empty_Class
                        // and this level closes.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Intent in = new Intent(getApplicationContext(), Empty_Class.class);
                                startActivity(in);
                                finish();
                            }
                        });

                    }

                } catch (Exception e) {
                    // On failure the detail list keeps any rows parsed so far, and onPostExecute
                    // still binds it.
                    Log.e("businessdetail:error",""+e);
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                }
                return null;
            }

            /**
             * After completing background task Dismiss the progress dialog
             * **/
            protected void onPostExecute(String file_url) {
                super.onPostExecute(file_url);

                // Checks this task's own dialog, which the catch may already have dismissed.
                if (pDialog.isShowing())
                    pDialog.dismiss();

               // updating UI from Background Thread
                runOnUiThread(new Runnable() {
                    // Runs immediately because it is already on the main thread; the detail rows
                    // replace the subcategory adapter.
                    public void run() {
                        /**
                         * Updating parsed JSON data into ListView
                         * */
                        lv_category.setAdapter(new ShoppingCategory_SubCat_Adapter(getApplicationContext(), category_array));
                    }
                });

            }
        }
    }

}
