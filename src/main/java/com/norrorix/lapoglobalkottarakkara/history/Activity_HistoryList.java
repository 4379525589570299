/*
 * Fetches history entries from the server and lists them, opening Activity_History_SingleView when
 * a row is tapped. onCreate sets the row click listener, then runs the HistoryList task if a
 * network is available, or shows an offline alert that cannot be cancelled and whose OK button
 * finishes the screen. The task shows a progress dialog and parses the reply's "data" array into
 * string maps in the background. It then binds those maps to the ListView through
 * Activity_History_BaseAdapter. The inner task class and the row list field share the name
 * HistoryList, and Java resolves each use by context.
 */
package com.norrorix.lapoglobalkottarakkara.history;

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
import com.norrorix.lapoglobalkottarakkara.adapter.Activity_History_BaseAdapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_HistoryList extends Activity {

    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();

    ListView lv_historylist;



    String url_history;

    /**
     * Created in onPreExecute, so it stays null on the offline path, where no task runs.
     */
    private ProgressDialog pDialog;

    public static final String TAG_SUCCESS = "success";

    /**
     * Field names in the server reply; the same strings serve as row map keys and as the extra
     * keys read by Activity_History_SingleView.
     */
    public static final String TAG_HISTORY_ID = "history_id";
    public static final String TAG_HISTORY_TITLE = "history_title";
    public static final String TAG_HISTORY_DESCRIPTION = "description";
    public static final String TAG_HISTORY_IMAGE = "image_url";


    JSONArray products = null;



    /**
     * This field has the same name as the inner task class: where a simple name could mean either,
     * Java picks the variable. So HistoryList.add and HistoryList.get reach this list, while new
     * HistoryList() builds the task.
     */
    ArrayList<HashMap<String, String>> HistoryList = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);




        lv_historylist = (ListView) findViewById(R.id.lv_list);



        lv_historylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent in = new Intent(getApplicationContext(),
                        Activity_History_SingleView.class);


                // Each literal read here equals the TAG_HISTORY_* value used as the map key in the
                // parsing loop, so changing a tag means changing the matching literal too.
                in.putExtra(TAG_HISTORY_ID,HistoryList.get(position).get("history_id"));

                in.putExtra(TAG_HISTORY_TITLE, HistoryList.get(position).get("history_title"));
                in.putExtra(TAG_HISTORY_IMAGE, HistoryList.get(position).get("image_url"));
                in.putExtra(TAG_HISTORY_DESCRIPTION, HistoryList.get(position).get("description"));

                startActivity(in);

            }
        });


        boolean isInternetPresent = ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext());

        if (isInternetPresent) {

            // Resolves to the inner AsyncTask class, not the list field.
            new HistoryList().execute();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_HistoryList.this);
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

    class HistoryList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // From Honeycomb on, the dialog uses the Holo light dialog theme through a theme
            // wrapper; older releases use the default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Activity_HistoryList.this, android.R.style.Theme_Holo_Light_Dialog));

            }
            else
            {
                pDialog = new ProgressDialog(Activity_HistoryList.this);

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

            // The app id is sent in the query string, while params stays empty for the POST.
            url_history = Constants.URL
                    + "gethistory.php?appid=" + Constants.APP_ID;

            Log.e("historylist:url", url_history);

            try {

                JSONObject json = jsonParser.makeHttpRequest(url_history,
                        "POST", params);


                // A null reply makes this line throw, and the catch block below handles it.
                Log.e("historylist:response ", json.toString());


                int success = json.getInt(TAG_SUCCESS);
                // Any value other than 1 opens Empty_Class and finishes this screen on the UI
                // thread; onPostExecute still runs afterwards with an empty list.
                if (success == 1) {
                    products = json.getJSONArray("data");

                    for (int i = 0; i < products.length(); i++) {
                        JSONObject c = products.getJSONObject(i);

                        // Storing each json item in variable
                        String history_id = c.getString(TAG_HISTORY_ID);
                        String history_title = c.getString(TAG_HISTORY_TITLE);
                        String history_description = c.getString(TAG_HISTORY_DESCRIPTION);
                        String history_image_url = c.getString(TAG_HISTORY_IMAGE);


                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value

                        map.put(TAG_HISTORY_ID, history_id);
                        // All keys are the TAG_HISTORY_* values, which is what the click listener
                        // reads back.
                        map.put(TAG_HISTORY_TITLE, history_title);
                        map.put(TAG_HISTORY_IMAGE, history_image_url);
                        map.put(TAG_HISTORY_DESCRIPTION, history_description);


                        // adding HashList to ArrayList
                        HistoryList.add(map);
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
                // Rows parsed before the failure remain in the list and are still bound in
                // onPostExecute.
                Log.e("historylist:error", "" + e);
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The error path may already have dismissed the dialog, so it is checked first.
            if (pDialog.isShowing())
                pDialog.dismiss();

            runOnUiThread(new Runnable() {
                public void run() {

                    // Passes the same list the click listener indexes, keeping row positions and
                    // list indexes aligned.
                    lv_historylist.setAdapter(new Activity_History_BaseAdapter(getApplicationContext(), HistoryList));

                }
            });
        }

    }


}
