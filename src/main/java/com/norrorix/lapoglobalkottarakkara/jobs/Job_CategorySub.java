/*
 * Drives a category drill-down backed by two GET requests. onCreate reads the category id and name
 * from the intent and, when online, runs LoadJobsCategory. That task fetches getcategory.php for
 * the id and binds the child categories through Category_Adapter. Tapping a row reads the id and
 * name back from the row's TextViews and starts a fresh Job_CategorySub with them. When the
 * category request reports a status other than 1, LoadJobs runs instead: it fetches getjobs.php
 * and binds job rows through ShoppingCategory_SubCat_Adapter, or opens Empty_Class and closes this
 * screen if that also reports no data. Both tasks share the activity's jsonParser and
 * category_list.
 */
package com.norrorix.lapoglobalkottarakkara.jobs;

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

/**
 * Lists the child categories of the id passed in the "subcategory" extra; a tapped row opens this
 * screen one level deeper. When the server reports no children, it lists the jobs of that category.
 */
public class Job_CategorySub extends Activity {
    /**
     * jobs_subcategory is inserted into both request URLs as is, without URL encoding.
     * subcategoryname is only copied into each job row.
     */
    String jobs_subcategory, subcategoryname;
    ListView lv_category;
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    /**
     * Whichever task parsed last has written this field. Each task reads it only inside its own
     * loop, right after assigning it.
     */
    JSONArray category_list = null;
    /**
     * success and data are the status flag and the array. category, catimage and id are read from
     * each element and stored under Cat_Name, Cat_Icon and Cat_Id, the keys Category_Adapter
     * reads.
     */
    private static String TAG_SUCCESS = "success";
    private static String TAG_CATEGORIES = "data";
    private static String TAG_NAME = "category";
    private static String TAG_ICON = "catimage";
    private static String TAG_SUBCATID = "id";
    /**
     * Rows for Category_Adapter. They are filled on the worker thread and handed to the adapter
     * only in onPostExecute, after doInBackground has finished.
     */
    ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        lv_category = (ListView) findViewById(R.id.lv_list);
        Intent intent = getIntent();
        // Null when the extra is absent. String concatenation then puts the text "null" into the
        // request URL as the id.
        jobs_subcategory = intent.getStringExtra("subcategory");
        subcategoryname = intent.getStringExtra("subcategoryname");

        // Without a network nothing loads, and the OK button closes this screen.
        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            new LoadJobsCategory().execute();
        } else {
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

        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is read from the tapped row's view rather than from the list, because
                // Category_Adapter's getItem returns null. tv_category_catid holds the Cat_Id that
                // getView put there.
                String category_id = ((TextView) view.findViewById(R.id.tv_category_catid)).getText().toString();
                String category_name = ((TextView) view.findViewById(R.id.tv_categoryname)).getText().toString();
                // Each tap stacks another instance of this activity, one per level, so Back walks
                // up the tree one level at a time.
                Intent i = new Intent(getApplicationContext(), Job_CategorySub.class);
                i.putExtra("subcategory", category_id);
                i.putExtra("subcategoryname", category_name);
                startActivity(i);
            }
        });
    }

    // Background Async Task to Load the job subcategories by making HTTP Request
    class LoadJobsCategory extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Job_CategorySub.this,
                        android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Job_CategorySub.this);
            }
            pDialog.setMessage("Loading job subcategories...");
            // The dialog is not cancelable, so the list cannot be used until the dialog is
            // dismissed.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            // The query is built by hand, and params stays empty so makeHttpRequest appends
            // nothing. For example, with id 12 the request is getcategory.php?id=12&appid=
            // followed by APP_ID.
            String url = Constants.URL + "getcategory.php?id=" + jobs_subcategory + "&appid=" + Constants.APP_ID;
            Log.e("jobsubcat:url", url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            try {
                // A null result from makeHttpRequest makes getInt throw. A failed request
                // therefore ends in the catch, with no fallback to the jobs list.
                JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
                Log.e("jobsubcat:resp", "" + json);
                // A status other than 1 means no subcategories, so the jobs of this category load
                // instead.
                if (json.getInt(TAG_SUCCESS) == 1) {
                    category_list = json.getJSONArray(TAG_CATEGORIES);
                    for (int i = 0; i < category_list.length(); i++) {
                        // Every element needs all three keys, because getString throws on a
                        // missing one. The list then keeps only the rows parsed before the
                        // failure.
                        JSONObject c = category_list.getJSONObject(i);
                        HashMap<String, String> categorymap = new HashMap<String, String>();
                        categorymap.put("Cat_Name", c.getString(TAG_NAME));
                        categorymap.put("Cat_Icon", c.getString(TAG_ICON));
                        categorymap.put("Cat_Id", c.getString(TAG_SUBCATID));
                        category_array.add(categorymap);
                    }
                } else {
                    // AsyncTask.execute must be called on the UI thread, hence the post. This
                    // task's own dialog is dismissed first so that the jobs dialog takes its
                    // place.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            new LoadJobs().execute();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("jobsubcat:error", "" + e);
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (pDialog.isShowing())
                pDialog.dismiss();
            // The adapter is bound even when the array is empty, as after the fallback or an
            // error. LoadJobs sets its own adapter on the same ListView when it finishes,
            // replacing whichever adapter is there.
            lv_category.setAdapter(new Category_Adapter(getApplicationContext(), category_array));
        }
    }

    // Background Async Task to Load the jobs of a category by making HTTP Request
    class LoadJobs extends AsyncTask<String, String, String> {
        // Its own dialog and rows: the category task's onPostExecute, which can run after this
        // task has started, closes only its own dialog and binds only its own list.
        private ProgressDialog pDialog;
        ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Job_CategorySub.this,
                        android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Job_CategorySub.this);
            }
            pDialog.setMessage("Loading jobs....");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            // The query is built by hand in the same way, this time with catid set to the category
            // that reported no children.
            String url = Constants.URL + "getjobs.php?catid=" + jobs_subcategory + "&appid=" + Constants.APP_ID;
            Log.e("jobs:url", url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            try {
                JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
                Log.e("jobs:resp", "" + json);
                // Each job becomes a map keyed name, place, phone and status, read from the JSON
                // keys named by Job_Category's constants, plus the category name passed in the
                // intent.
                if (json.getInt(TAG_SUCCESS) == 1) {
                    category_list = json.getJSONArray(TAG_CATEGORIES);
                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject c = category_list.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", c.getString(Job_Category.TAG_NAMES));
                        map.put("place", c.getString(Job_Category.TAG_PLACE));
                        map.put("phone", c.getString(Job_Category.TAG_PHONE));
                        map.put("status", c.getString(Job_Category.TAG_STATUS));
                        map.put("subcategoryname", subcategoryname);
                        category_array.add(map);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // With no jobs either, the empty screen replaces this one. finish
                            // removes this level, so Back from Empty_Class returns to the screen
                            // that opened this one.
                            Intent in = new Intent(getApplicationContext(), Empty_Class.class);
                            startActivity(in);
                            finish();
                        }
                    });
                }
            } catch (Exception e) {
                // Failures are only logged. onPostExecute still runs and binds whatever rows were
                // collected before the exception.
                Log.e("jobs:error", "" + e);
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (pDialog.isShowing())
                pDialog.dismiss();
            // This targets the activity's ListView, so the new adapter replaces the
            // Category_Adapter bound by the category task.
            lv_category.setAdapter(new ShoppingCategory_SubCat_Adapter(getApplicationContext(), category_array));
        }
    }
}
