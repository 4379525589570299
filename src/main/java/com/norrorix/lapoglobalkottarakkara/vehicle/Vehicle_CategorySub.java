/*
 * Walks down the vehicle category tree one level per screen, starting from the category id and
 * name in the intent. LoadVehicleCategory asks for the children of that id; when the server
 * reports success 1 it lists them, and tapping a row opens another instance of this activity for
 * that child. Any other answer makes the id a leaf: the category task closes its dialog and starts
 * LoadVehicleDetails, which fetches that category's vehicles and binds them through its own
 * adapter. Each task keeps its own dialog, and the leaf task also keeps its own rows.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Vehicle_CategorySub extends Activity {
    ListView lv_category;
    /**
     * Used by LoadVehicleCategory; LoadVehicleDetails declares a field of the same name, which
     * hides this one inside that task.
     */
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    JSONArray category_list = null;
    /**
     * Child category rows holding Cat_Name, Cat_Icon and Cat_Id, bound through Category_Adapter;
     * LoadVehicleDetails fills a list of the same name of its own.
     */
    ArrayList<HashMap<String, String>> category_array = new
            ArrayList<HashMap<String, String>>();
    /**
     * JSON keys of the category response, read in LoadVehicleCategory.
     */
    private static String TAG_SUCCESS = "success";
    private static String TAG_CATEGORIES = "data";
    private static String TAG_NAME = "category";
    private static String TAG_ICON = "catimage";
    private static String TAG_SUBCATID = "id";
    /**
     * JSON keys of each vehicle in the details response, copied into the row maps under name,
     * phone, place, image and status.
     */
    public static String TAG_NAMES = "drvname";
    public static String TAG_PHONE = "phone";
    public static String TAG_PLACE = "vplace";
    public static String TAG_IMAGE = "vimage";
    public static String TAG_STATUS = "status";

    /**
     * subcategoryname comes from the intent, and every vehicle row stores it under
     * "subcategoryname".
     */
    String vehicle_subcategory, subcategoryname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        lv_category = (ListView)findViewById(R.id.lv_list);

        Intent in = getIntent();
        // Both extras come from a row click in Vehicle_Category or in this class; getStringExtra
        // returns null when an extra is absent.
        vehicle_subcategory = in.getStringExtra("subcategory");
        subcategoryname = in.getStringExtra("subcategoryname");

        // Offline, nothing loads and the non-cancelable dialog's OK finishes this screen.
        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            new LoadVehicleCategory().execute();
        } else {
            new AlertDialog.Builder(Vehicle_CategorySub.this)
                    .setTitle("No internet connection")
                    .setMessage("You are offline. Please check your internet connection")
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    Vehicle_CategorySub.this.finish();
                                }
                            }).setIcon(R.drawable.internet).show();
        }

        // A tap starts a new instance of this activity with the tapped child's id, so each deeper
        // level stacks another screen and back returns to the level above.
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long rowId) {

                TextView id = (TextView) view.findViewById(R.id.tv_category_catid);
                String cat_id = id.getText().toString();

                TextView cname = (TextView) view.findViewById(R.id.tv_categoryname);
                // This local hides the field, so this screen keeps its own name while the new
                // screen receives the tapped one.
                String subcategoryname = cname.getText().toString();

                Intent in = new Intent(getApplicationContext(), Vehicle_CategorySub.class);
                in.putExtra("subcategory", cat_id);
                in.putExtra("subcategoryname", subcategoryname);
                startActivity(in);
            }
        });

    }

    class LoadVehicleCategory extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Vehicle_CategorySub.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Vehicle_CategorySub.this);
            }
            pDialog.setMessage("Loading vehicle categories...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The id and appid go as GET parameters; the success value in the answer decides
            // whether this screen lists children or vehicles.
            String url = Constants.URL +"getcategory.php";
            Log.e("vehiclecat:url", url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", vehicle_subcategory));
            nameValuePairs.add(new BasicNameValuePair("appid", Constants.APP_ID));
            try {
                JSONObject json = jsonParser.makeHttpRequest(url, "GET", nameValuePairs);
                Log.e("vehiclecat:response", "" + json);

                // Any value other than 1 is handled as a leaf in the else branch.
                int success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    category_list = json.getJSONArray(TAG_CATEGORIES);
                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject e = category_list.getJSONObject(i);
                        String categoryname = e.getString(TAG_NAME);
                        String catimage = e.getString(TAG_ICON);
                        String catid = e.getString(TAG_SUBCATID);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Cat_Name", categoryname);
                        map.put("Cat_Icon", catimage);
                        map.put("Cat_Id", catid);

                        category_array.add(map);
                    }
                } else {
                    // no further subcategories: load the vehicle details instead
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The category dialog closes before the details task starts, since
                            // that task shows its own dialog in onPreExecute; execute is called
                            // here on the main thread, where AsyncTask must be started.
                            if (pDialog.isShowing())
                                pDialog.dismiss();

                            new LoadVehicleDetails().execute();
                        }
                    });
                }
            } catch (Exception e) {
                // onPostExecute still runs after this and binds whatever rows were parsed before
                // the exception.
                Log.e("vehiclecat", "" + e);
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        /**
         * This also runs in the leaf case and sets an empty Category_Adapter. Meanwhile
         * LoadVehicleDetails fills its own list, and its own onPostExecute replaces this adapter.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (pDialog.isShowing())
                pDialog.dismiss();
            // Already on the main thread, so the Runnable runs at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    ListAdapter adapter = new Category_Adapter(getApplicationContext(), category_array);
                    lv_category.setAdapter(adapter);
                }
            });
        }
    }

    /**
     * Fetches the vehicles for a leaf category id. The rows go into this task's own list, and
     * ShoppingCategory_SubCat_Adapter shows them.
     */
    class LoadVehicleDetails extends AsyncTask<String, String, String> {
        // Its own dialog and rows: the category task's onPostExecute, which can run after this
        // task has started, closes only its own dialog and binds only its own list.
        private ProgressDialog pDialog;
        ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();
        /**
         * Runs when execute is called from the category task's runnable, so this dialog opens just
         * as the category dialog closes.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Vehicle_CategorySub.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Vehicle_CategorySub.this);
            }
            pDialog.setMessage("Loading details...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // catid and appid go in the query string and the parameter list stays empty.
            String url = Constants.URL +"getvehicles.php?catid=" + vehicle_subcategory + "&appid=" + Constants.APP_ID;
            Log.e("vehicle:url", url);

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                JSONObject jObj = jsonParser.makeHttpRequest(url, "GET", nameValuePairs);
                // toString() throws NullPointerException when the response is null; the catch
                // below handles it.
                Log.e("vehicle:resp", "" + jObj.toString());
                // Any other value, including 0, opens Empty_Class and finishes this screen.
                int success = jObj.getInt(TAG_SUCCESS);
                if (success == 1) {
                    category_list = jObj.getJSONArray(TAG_CATEGORIES);
                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject e = category_list.getJSONObject(i);
                        String name = e.getString(TAG_NAMES);
                        String phone = e.getString(TAG_PHONE);
                        String place = e.getString(TAG_PLACE);
                        String status = e.getString(TAG_STATUS);
                        String image_url = e.getString(TAG_IMAGE);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", name);
                        map.put("place", place);
                        map.put("phone", phone);
                        map.put("status", status);
                        map.put("image", image_url);
                        map.put("subcategoryname", subcategoryname);

                        // One row per vehicle, in the order of the response array.
                        category_array.add(map);
                    }
                } else {
                    // Posted to the main thread because doInBackground runs on a worker thread;
                    // finish removes this screen from the back stack.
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
                Log.e("vehicle:error", "" + e);
                // This closes the task's own dialog, not the category task's.
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (pDialog.isShowing())
                pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    // Binds this task's own rows, not the activity's category_array, through
                    // ShoppingCategory_SubCat_Adapter.
                    ListAdapter adapter = new ShoppingCategory_SubCat_Adapter(getApplicationContext(), category_array);
                    lv_category.setAdapter(adapter);
                }
            });
        }
    }
}
