/*
 * Shows the children of a tapped emergency category or, if the server does not report success for
 * them, that category's contact entries. onCreate reads the id and name from the intent and starts
 * LoadEmergencyCategory. When getcategory.php returns success 1, its rows go to Category_Adapter,
 * and tapping one opens this same activity again for that child, one level deeper. Otherwise
 * LoadEmergency is started on the main thread and binds the rows from getemergencynumbers.php with
 * ShoppingCategory_SubCat_Adapter. A failure there sends the user to Empty_Class.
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

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Emergency_CategorySub extends Activity {
    ListView lv_category;

    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    /**
     * Written by both tasks in turn; each reads it only within its own doInBackground.
     */
    JSONArray category_list = null;

    /**
     * Keys read from the getcategory.php response and its items.
     */
    private static String TAG_CATEGORIES = "data";
    private static String TAG_NAME = "category";
    private static String TAG_ICON = "catimage";
    private static String TAG_SUBCATID = "id";

    private static String TAG_SUCCESS = "success";

    /**
     * Keys read from each contact item in the getemergencynumbers.php response.
     */
    public static String TAG_NAMES = "contact_name";
    public static String TAG_PLACE = "contact_place";
    public static String TAG_PHONE = "contact_phone";
    public static String TAG_STATUS = "status";
    /**
     * The tapped category's name from the intent, copied into every contact row.
     */
    String subcategoryname;

    /**
     * Category rows with keys Cat_Name, Cat_Icon and Cat_Id, filled by LoadEmergencyCategory;
     * LoadEmergency keeps its own list.
     */
    ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();
    /**
     * Id taken from the intent extra subcategory. If the extra is missing, the field is null and
     * string concatenation writes the text null into both request URLs.
     */
    String emergency_subcategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);
        lv_category = (ListView) findViewById(R.id.lv_list);

        // Read the id before the background task can use it
        Intent iEvent = getIntent();
        emergency_subcategory = iEvent.getStringExtra("subcategory");
        subcategoryname = iEvent.getStringExtra("subcategoryname");

        // When offline, no request is made, and the dialog's OK button closes the screen.
        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            new LoadEmergencyCategory().execute();
        } else {
            new AlertDialog.Builder(Emergency_CategorySub.this)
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

        // Each tap starts a new copy of this activity on the back stack, so Back returns one level
        // up.
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView cat_id = (TextView) view.findViewById(R.id.tv_category_catid);
                String String_catid = cat_id.getText().toString();
                TextView cat_name = (TextView) view.findViewById(R.id.tv_categoryname);
                String String_catname = cat_name.getText().toString();
                Intent iEvent2 = new Intent(Emergency_CategorySub.this.getApplicationContext(), Emergency_CategorySub.class);
                iEvent2.putExtra("subcategory", String_catid);
                iEvent2.putExtra("subcategoryname", String_catname);
                startActivity(iEvent2);
            }

        });
    }

    /**
     * Requests the children of emergency_subcategory and fills category_array for
     * Category_Adapter. A non-success answer hands over to LoadEmergency.
     */
    class LoadEmergencyCategory extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(
                        new ContextThemeWrapper(Emergency_CategorySub.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Emergency_CategorySub.this);
            }
            // Not cancellable, so the user cannot close it while the request runs.
            pDialog.setMessage("Loading emergency subcategories...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected String doInBackground(String... args) {

            // id and appid are built into the URL; the params list sent with the GET stays empty.
            String url_category = Constants.URL + "getcategory.php?id=" + emergency_subcategory + "&appid=" + Constants.APP_ID;

            Log.e("emergencysubcate:url", url_category);

            ArrayList<NameValuePair> params = new ArrayList<>();

            try {

                JSONObject json = jsonParser
                        .makeHttpRequest(url_category, "GET", params);

                Log.e("emergencysubcate:resp", "" + json);

                // A null response makes this call throw, and the catch below handles it.
                if (json.getInt(TAG_SUCCESS) == 1) {

                    category_list = json.getJSONArray(TAG_CATEGORIES);

                    // getString throws when an item lacks category, catimage or id, which ends the
                    // loop; rows added before it are kept.
                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject cat_details = category_list.getJSONObject(i);

                        String cat_name = cat_details.getString(TAG_NAME);
                        String cat_img = cat_details.getString(TAG_ICON);
                        String cat_id = cat_details.getString(TAG_SUBCATID);

                        HashMap<String, String> map = new HashMap<>();

                        map.put("Cat_Name", cat_name);
                        map.put("Cat_Icon", cat_img);
                        map.put("Cat_Id", cat_id);

                        category_array.add(map);
                    }

                } else {

                    // LoadEmergency has to be started on the main thread. It shows a dialog of its
                    // own, so this one is dismissed first.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            new LoadEmergency().execute();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("emergencysubcate:error",""+e);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            return null;
        }

        /**
         * On the fallback path, this binds the empty category list first. The runnable posted
         * above has already started LoadEmergency, and its later onPostExecute replaces this
         * adapter with the contact rows.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    lv_category.setAdapter(new Category_Adapter(Emergency_CategorySub.this.getApplicationContext(), category_array));
                }
            });
        }
    }

    /**
     * Loads the contact entries for emergency_subcategory, storing name, place, phone and status
     * per row for ShoppingCategory_SubCat_Adapter.
     */
    class LoadEmergency extends AsyncTask<String, String, String> {
        // Its own dialog and rows: the category task's onPostExecute, which can run after this
        // task has started, closes only its own dialog and binds only its own list.
        private ProgressDialog pDialog;
        ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(
                        new ContextThemeWrapper(Emergency_CategorySub.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Emergency_CategorySub.this);
            }
            pDialog.setMessage("Loading details....");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Requests the contact entries for emergency_subcategory. A response whose success is not
         * 1 opens Empty_Class and finishes this screen.
         */
        protected String doInBackground(String... args) {

            // catid and appid are built into the URL; the params list sent with the GET stays
            // empty.
            String url_category = Constants.URL + "getemergencynumbers.php?catid=" + emergency_subcategory + "&appid=" + Constants.APP_ID;

            Log.e("emergencydetail:url", url_category);

            ArrayList<NameValuePair> params = new ArrayList<>();

            try {

                JSONObject json = jsonParser.makeHttpRequest(url_category, "GET", params);

                Log.e("emergencydetail:resp", "" + json);

                if (json.getInt(TAG_SUCCESS) == 1) {

                    // This assigns the activity's category_list field, which
                    // LoadEmergencyCategory's doInBackground has already finished using.
                    category_list = json.getJSONArray(TAG_CATEGORIES);

                    // A missing contact_name, contact_phone, contact_place or status key throws
                    // and ends the loop; the rows added before it stay in the list.
                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject cat_details = category_list.getJSONObject(i);

                        String name = cat_details.getString(TAG_NAMES);
                        String phone = cat_details.getString(TAG_PHONE);
                        String place = cat_details.getString(TAG_PLACE);
                        String status = cat_details.getString(TAG_STATUS);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("name", name);
                        map.put("place", place);
                        map.put("phone", phone);
                        map.put("status", status);
                        // Every row carries the same tapped category name from the intent, next to
                        // the contact's own fields.
                        map.put("subcategoryname", subcategoryname);

                        category_array.add(map);
                    }
                } else {

                    // The screen is replaced on the main thread. onPostExecute still runs
                    // afterwards and binds whatever rows exist.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Intent iEvent2 = new Intent(Emergency_CategorySub.this.getApplicationContext(), Empty_Class.class);
                            startActivity(iEvent2);
                            finish();
                        }
                    });

                }
            } catch (Exception e) {
                Log.e("emergencydetail:error",""+e);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            return null;
        }

        /**
         * Closes only this task's own dialog, then shows the contact rows in the shared ListView
         * in place of the category adapter.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    lv_category.setAdapter(new ShoppingCategory_SubCat_Adapter(Emergency_CategorySub.this.getApplicationContext(), category_array));
                }
            });
        }
    }
}
