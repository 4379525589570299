/*
 * Fetches the list of one MLA's programs for the day from the server, shows it as a list, and
 * opens a detail screen for the row the user taps. onCreate reads the "mlaid" extra and checks the
 * network. If the device is online it starts the TodaysProgramList task; if not, it shows an alert
 * whose OK button closes the activity. The task shows a progress dialog and fetches the JSON on a
 * worker thread, adding one map per program to TodayProgramList. Back on the main thread it closes
 * the dialog and binds that same list to a TodaysPrgrm_BaseAdapter, so the click listener can read
 * row data by position.
 */
package com.norrorix.lapoglobalkottarakkara.smartmla;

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
import android.widget.Toast;

import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.TodaysPrgrm_BaseAdapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MlaTodaysProgramList extends Activity {
    /**
     * Set from the intent extra in onCreate and read later by the background task to build the
     * request URL; a missing extra leaves it null, which string concatenation writes as the text
     * null.
     */
    String mlaid;

    /*******TODAY PROGRAM ID*************************/
    String url_todaysprogram;
    /**
     * Each TAG_TODAYPGRM_ constant serves both as the JSON field name read from the response and
     * as the key in the row map, and its value also matches the extra name sent to the detail
     * screen.
     */
    public static final String TAG_TODAYPGRM_ID = "dpid";
    public static final String TAG_TODAYPGRM_MLAID = "mlaid";
    public static final String TAG_TODAYPGRM_IMAGE = "image";
    public static final String TAG_TODAYPGRM_TITLE = "title";
    public static final String TAG_TODAYPGRM_DATE = "date";
    public static final String TAG_TODAYPGRM_PLACE = "pgrmplace";
    public static final String TAG_TODAYPGRM_DESCRIPTION = "description";
    /**
     * Only a value of 1 in this response field is treated as having data; any other value shows
     * the "Nothing To Display" toast.
     */
    public static final String TAG_SUCCESS = "success";
    /*******TODAY PROGRAM ID*************************/

    ListView lv_todaylist;

    /**
     * Filled on the worker thread in doInBackground and handed to the adapter only in
     * onPostExecute, after every row has been added; the click listener indexes it with the tapped
     * row's position.
     */
    ArrayList<HashMap<String, String>> TodayProgramList = new ArrayList<HashMap<String, String>>();
    JSONParser jsonParser = new JSONParser();
    private ProgressDialog pDialog;
    JSONArray products = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Intent i = getIntent();

        mlaid = i.getStringExtra("mlaid");

        // The task only starts when a connection is reported, so while offline the list never gets
        // an adapter and stays empty behind the alert.
        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            new TodaysProgramList().execute();
        } else {
            // setCancelable(false) means the Back key cannot dismiss the alert; the only way out
            // is OK, which finishes the activity.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setTitle("No internet connection").setCancelable(false).setMessage("You are offline. Please check your internet connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();

                        }
                    }).setIcon(R.drawable.internet);

            alertDialog.show();
        }

        /*******LISTVIEW*************************/
        lv_todaylist = (ListView) findViewById(R.id.lv_list);
        // Registered in both network branches, but taps can only reach it once onPostExecute has
        // set an adapter, so TodayProgramList already holds the rows by then.
        lv_todaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getApplicationContext(), MlaTodaysProgramSingleview.class);
                // The extra names match the map keys one for one; the detail screen reads "title",
                // "date", "description" and "image" by these same strings.
                i.putExtra("dpid", TodayProgramList.get(position).get(TAG_TODAYPGRM_ID));
                i.putExtra("mlaid", TodayProgramList.get(position).get(TAG_TODAYPGRM_MLAID));
                i.putExtra("title", TodayProgramList.get(position).get(TAG_TODAYPGRM_TITLE));
                i.putExtra("date", TodayProgramList.get(position).get(TAG_TODAYPGRM_DATE));
                i.putExtra("pgrmplace", TodayProgramList.get(position).get(TAG_TODAYPGRM_PLACE));
                i.putExtra("image", TodayProgramList.get(position).get(TAG_TODAYPGRM_IMAGE));
                i.putExtra("description", TodayProgramList.get(position).get(TAG_TODAYPGRM_DESCRIPTION));
                startActivity(i);
            }
        });
        /*******LISTVIEW*************************/
    }

    /**
     * Todays Program list background Async Task
     */
    class TodaysProgramList extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On API 11 and later the dialog is wrapped in the Holo light dialog theme; on older
            // versions the activity's own theme is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(MlaTodaysProgramList.this,  android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(MlaTodaysProgramList.this);
            }
            pDialog.setMessage("Loading programs..");
            // A non-cancelable dialog keeps the user on this screen until the load ends; it is
            // closed either in the catch block or in onPostExecute.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {


            // The query carries all the parameters: for mlaid "12" the URL is Constants.URL +
            // "getmladailyprograms.php?mlaid=12&appid=" + Constants.APP_ID.
            url_todaysprogram = Constants.URL + "getmladailyprograms.php?mlaid=" + mlaid + "&appid=" + Constants.APP_ID;
            Log.e("TodayProgramList:url", url_todaysprogram);

            // Building Parameters
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            try {
                // Sent as POST with an empty parameter list, so the server reads mlaid and appid
                // only from the query string.
                JSONObject json1 = jsonParser.makeHttpRequest(url_todaysprogram, "POST", params);
                Log.e("TodayProgramList:respon", json1.toString());
                // getInt throws if "success" is missing, and that sends control to the catch block
                // with no rows added.
                int success = json1.getInt(TAG_SUCCESS);
                if (success == 1) {
                    products = json1.getJSONArray("data");
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject c = products.getJSONObject(i);
                        String dpid = c.getString(TAG_TODAYPGRM_ID);
                        // This local shadows the activity's mlaid field; it holds the value from
                        // the row, and the field stays unchanged.
                        String mlaid = c.getString(TAG_TODAYPGRM_MLAID);
                        String image = c.getString(TAG_TODAYPGRM_IMAGE);
                        String title = c.getString(TAG_TODAYPGRM_TITLE);
                        String date = c.getString(TAG_TODAYPGRM_DATE);
                        String pgrmplace = c.getString(TAG_TODAYPGRM_PLACE);
                        // getString throws if any of these seven fields is missing. Rows added
                        // before that object stay in the list, and that object and any after it
                        // are dropped through the catch.
                        String description = c.getString(TAG_TODAYPGRM_DESCRIPTION);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_TODAYPGRM_ID, dpid);
                        map.put(TAG_TODAYPGRM_MLAID, mlaid);
                        map.put(TAG_TODAYPGRM_IMAGE, image);
                        map.put(TAG_TODAYPGRM_TITLE, title);
                        map.put(TAG_TODAYPGRM_DATE, date);
                        map.put(TAG_TODAYPGRM_PLACE, pgrmplace);
                        map.put(TAG_TODAYPGRM_DESCRIPTION, description);


                        // adding HashList to ArrayList
                        TodayProgramList.add(map);
                    }
                } else {
                    // A toast must be shown from the main thread, and doInBackground runs on a
                    // worker thread.
                    MlaTodaysProgramList.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Nothing To Display",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                // After an error the dialog is closed here as well. onPostExecute still runs
                // afterward and shows whatever rows were added before the failure.
                Log.e("TodayProgramList:error", e + "");
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            // onPostExecute ignores the result, so null carries no meaning.
            return null;
        }

        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // updating UI
            MlaTodaysProgramList.this.runOnUiThread(new Runnable() {
                public void run() {
                    /**
                     * Todays program list Adapter
                     * */

                    TodaysPrgrm_BaseAdapter adapter = new TodaysPrgrm_BaseAdapter(getApplicationContext(), TodayProgramList);
                    // updating listview
                    lv_todaylist.setAdapter(adapter);
                }
            });

        }
    }
}
