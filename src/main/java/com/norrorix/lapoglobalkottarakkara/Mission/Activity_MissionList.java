/*
 * Fetches the mission list from the server on a background task and shows it in a ListView;
 * tapping a row opens Activity_Mission_SingleView with that row's fields as extras. onCreate sets
 * up the click listener first, then starts the HistoryList task only when a network connection is
 * reported. The task shows a progress dialog, parses the JSON into the HistoryList field off the
 * main thread, then dismisses the dialog and binds the adapter. A response whose success flag is
 * not 1 replaces this screen with Empty_Class.
 */
package com.norrorix.lapoglobalkottarakkara.Mission;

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

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_MissionList extends Activity {
    JSONParser jsonParser = new JSONParser();
    /**
     * Key of the integer flag in the response; only the value 1 leads to parsing the "data" array.
     */
    public static final String TAG_SUCCESS = "success";
    private ProgressDialog pDialog;
    /**
     * Holds the "data" array of the response while the rows are built from it.
     */
    JSONArray products = null;
    /**
     * One map per mission, filled by the background task and read by the adapter and the click
     * handler; a row's position in the ListView equals its index here because the adapter is built
     * on this same list.
     */
    ArrayList<HashMap<String, String>> HistoryList;
    String url_history;
    /**
     * These keys are both the field names read from each JSON object and the extra names in the
     * intent sent to the single view.
     */
    public static final String TAG_HISTORY_ID = "mission_id";
    public static final String TAG_HISTORY_TITLE = "mission_title";
    public static final String TAG_HISTORY_DESCRIPTION= "description";
    public static final String TAG_HISTORY_IMAGE = "image_url";
    ListView lv_historylist;
    /**
     * The list is created once per activity, so it is empty until the task adds rows.
     */
    public Activity_MissionList() {
        HistoryList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        lv_historylist = findViewById(R.id.lv_list);
        lv_historylist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                Intent news_single=new Intent(getApplicationContext(),Activity_Mission_SingleView.class);
                // Rows can only be tapped after the adapter exists, so position always indexes an
                // entry already added.
                news_single.putExtra(TAG_HISTORY_ID,HistoryList.get(position).get(TAG_HISTORY_ID));
                // the list rows store the title under "history_title"
                news_single.putExtra(TAG_HISTORY_TITLE,HistoryList.get(position).get("history_title"));
                news_single.putExtra(TAG_HISTORY_IMAGE,HistoryList.get(position).get(TAG_HISTORY_IMAGE));
                news_single.putExtra(TAG_HISTORY_DESCRIPTION,HistoryList.get(position).get(TAG_HISTORY_DESCRIPTION));
                startActivity(news_single);
            }
        });
        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            // HistoryList after new names the inner AsyncTask class, not the field of the same
            // name.
            new HistoryList().execute();
        } else {
            // The dialog cannot be dismissed by back or outside touch, so OK is the only way out,
            // and it closes the activity.
            new AlertDialog.Builder(Activity_MissionList.this)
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
    }

    class HistoryList extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // From API 11 on, the dialog is wrapped in the Holo Light dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Activity_MissionList.this,
                        android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Activity_MissionList.this);
            }
            pDialog.setMessage("Loading ...");
            // The user cannot cancel the dialog; only the task dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting all missions from url
         */
        protected String doInBackground(String... args) {
            ArrayList<NameValuePair> params = new ArrayList<>();
            // The params list is empty, so the app id reaches the server only through the query
            // string.
            url_history = Constants.URL + "get_mission.php?appid=" + Constants.APP_ID;
            Log.e("historylist:url", url_history);
            try {
                JSONObject json = jsonParser.makeHttpRequest(url_history, "POST", params);
                // If the parser returns null, toString throws here and the catch block handles it
                // like any other failure.
                Log.e("historylist:response ", "" +json.toString());
                int success = json.getInt(TAG_SUCCESS);
                if (success == 1) {

                    products = json.getJSONArray("data");
                    // A missing field makes getString throw and ends the loop; for three missions
                    // where the second lacks a description, only the first is added before the
                    // catch runs.
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject mission = products.getJSONObject(i);
                        String mission_id = mission.getString(TAG_HISTORY_ID);
                        String name = mission.getString(TAG_HISTORY_TITLE);
                        String description = mission.getString(TAG_HISTORY_DESCRIPTION);
                        String image = mission.getString(TAG_HISTORY_IMAGE);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(TAG_HISTORY_ID, mission_id);
                        map.put("history_title", name);
                        map.put(TAG_HISTORY_IMAGE,  image);
                        map.put(TAG_HISTORY_DESCRIPTION,description);
                        HistoryList.add(map);
                    }
                } else {
                    // no missions found
                    runOnUiThread(new Runnable() {
                        public void run() {

                            Intent i = new Intent(getApplicationContext(),
                                    Empty_Class.class);
                            startActivity(i);
                            finish();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("historylist:error", "" +e);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog and show the missions
         */
        protected void onPostExecute(String file_url) {

            // The catch block may already have dismissed the dialog, hence the check.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            runOnUiThread(new Runnable() {
                public void run() {

                    // The adapter is set even when the list is empty or only partly filled after
                    // an error.
                    lv_historylist.setAdapter(new Activity_History_BaseAdapter(getApplicationContext(), HistoryList));
                }
            });
        }
    }
}
