/*
 * Loads the child categories of one entertainment id on a background thread and lists them with
 * Category_Adapter. onCreate reads the "subcategory" extra and, when online, starts
 * LoadEntertainmentCategory; when offline, a dialog closes the screen when OK is pressed. The task
 * writes rows into category_array, and onPostExecute hands that list to the adapter. Each tap
 * starts a new instance, so every level stays on the back stack and Back returns up one level.
 */
package com.norrorix.lapoglobalkottarakkara.entertainment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.Category_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Second-level entertainment list. It shows the children of the id passed as "subcategory" and
 * opens itself again with a tapped row's id.
 */
public class Entertainment_CategorySub extends Activity {

    /**
     * Created in onPreExecute and dismissed in either the catch block or onPostExecute, each after
     * checking isShowing.
     */
    private ProgressDialog pDialog;
    ListView lv_category;
    JSONParser jsonParser = new JSONParser();
    /**
     * One map per child, keyed Cat_Name, Cat_Icon and Cat_Id; each instance of the activity has
     * its own list.
     */
    ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();
    /**
     * Parent id from the "subcategory" extra; it becomes the id query parameter.
     */
    String entertainment_subcategory;
    JSONArray category_list = null;
    private static String TAG_CATEGORIES = "data";
    private static String TAG_SUCCESS = "success";
    private static String TAG_NAME = "category";
    private static String TAG_ICON = "catimage";
    private static String TAG_SUBCATID = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        lv_category = (ListView) findViewById(R.id.lv_list);

        Intent intent = getIntent();
        entertainment_subcategory = intent.getStringExtra("subcategory");

        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            new LoadEntertainmentCategory().execute();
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




        // Reads the child id from the row's tv_category_catid text and passes it on as
        // "subcategory", the same extra that onCreate reads.
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView view_catid = (TextView) view.findViewById(R.id.tv_category_catid);
                String catid = view_catid.getText().toString();
                Intent intent = new Intent(getApplicationContext(), Entertainment_CategorySub.class);
                intent.putExtra("subcategory",catid);
                startActivity(intent);
            }
        });



    }



    /**
     * Sends the same getcategory.php request as the first-level screen, but with id and appid
     * written into the query string.
     */
    class LoadEntertainmentCategory extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
                // Unlike the other screens, this dialog uses the activity's own theme on every API
                // level.
                pDialog = new ProgressDialog(Entertainment_CategorySub.this);

            pDialog.setMessage("Loading entertainment subcategory...");
            pDialog.setCancelable(false);
            pDialog.show();

        }
        @Override
        protected String doInBackground(String... arg0) {
        // Both values are concatenated as they are; a missing extra gives "id=null".
        String url = Constants.URL+"getcategory.php?id="+entertainment_subcategory+"&appid="+ Constants.APP_ID;
            Log.e("entersubcat: url",url);
            ArrayList<NameValuePair> params = new ArrayList<>();

            try {
                // The params list is empty, so the request carries only what is in the URL.
                JSONObject jsonObject1 = jsonParser.makeHttpRequest(url, "GET", params);
                // toString is called directly, so a null response throws here and the catch below
                // handles it.
                Log.e("entersubcat: response", jsonObject1.toString());

                // Any other success value opens Empty_Class and finishes; onPostExecute still
                // binds the rows gathered, which on that path is none.
                if (jsonObject1.getInt(TAG_SUCCESS) == 1) {
                    category_list = jsonObject1.getJSONArray(TAG_CATEGORIES);
                    // getString throws on a missing key; rows added before that element are kept
                    // and displayed.
                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject category_catalogue = category_list.getJSONObject(i);
                        String category_name = category_catalogue.getString(TAG_NAME);
                        String category_icon = category_catalogue.getString(TAG_ICON);
                        String category_subcat_id = category_catalogue.getString(TAG_SUBCATID);
                        HashMap<String, String> hashmap = new HashMap<>();
                        hashmap.put("Cat_Name", category_name);
                        hashmap.put("Cat_Icon", category_icon);
                        hashmap.put("Cat_Id",category_subcat_id);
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
                Log.e("entersubcat:error",""+e);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // This already runs on the main thread, so the Runnable executes immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                        Category_Adapter adapter = new Category_Adapter(getApplicationContext(), category_array);
                        lv_category.setAdapter(adapter);

                }
            });

        }
    }

}
