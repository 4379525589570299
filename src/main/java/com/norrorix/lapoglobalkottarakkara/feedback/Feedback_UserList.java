/*
 * Loads the feedback entries for this app from the server and shows them in a list, with a
 * floating button that opens Popup_feeback for posting a new entry. onCreate checks connectivity
 * first. When online it starts the feedbackuserlist task; when offline it shows a non-cancelable
 * alert whose OK button closes the activity. The task shows a progress dialog, fetches and parses
 * the JSON into UserList on a background thread, then binds UserList to the ListView through a
 * SimpleAdapter. A successful post from the popup starts this activity afresh, so the list is
 * reloaded.
 */
package com.norrorix.lapoglobalkottarakkara.feedback;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Feedback_UserList extends AppCompatActivity {

    /**
     * Holds one map per feedback entry, keyed by the constants below. It is filled in
     * doInBackground and read by the adapter in onPostExecute, which runs only after the
     * background work ends.
     */
    ArrayList<HashMap<String, String>> UserList = new ArrayList<HashMap<String, String>>();

    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();

    private ProgressDialog pDialog;

    ListView lv_Userlist;

    JSONArray products = null;

    String url_getfeedback;

    /**
     * Holds the decoded content of the entry being parsed. It is reused across loop iterations and
     * put into each row map.
     */
    String result;

    /**
     * The values of these key constants and of FEEDBACK_ID match the JSON field names read in
     * doInBackground, so the same strings serve as row-map keys.
     */
    public static final String TAG_SUCCESS = "success";

    public static final String TAG_FEEDBACK_DATE = "feedback_date";

    public static final String TAG_FEEDBAC_USERNAME = "feedback_username";

    public static final String TAG_FEEDBACKCONTENT = "feedback_content";

    public static final String TAG_FEEDBACK_STATUS = "feedback_status";

    public static final String FEEDBACK_URL = "feedback_url";

    public static final String FEEDBACK_ID = "feedback_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbacklist);

        lv_Userlist = (ListView) findViewById(R.id.feedback_list);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding the fragment without a container shows it only as a dialog.
                // commitAllowingStateLoss lets the transaction proceed even after the activity
                // state has been saved.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Create and show the dialog.
                DialogFragment newFragment = new Popup_feeback();

                ft.add(newFragment, null);
                ft.commitAllowingStateLoss();


            }
        });

        // Connectivity is checked once, on creation, with no retry.
        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            new feedbackuserlist().execute();
        } else {
            AlertDialog.Builder adb = new AlertDialog.Builder(Feedback_UserList.this);
            adb.setTitle("No internet connection");
            adb.setMessage("You are offline. Please check your internet connection");
            adb.setCancelable(false);
            adb.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int i) {
                            finish();
                        }
                    });

            adb.setIcon(R.drawable.internet);
            adb.show();
        }


    }

    /**
     * Parameters and result are unused, and doInBackground returns null. Progress dialog setup and
     * list binding run on the UI thread, and the request and parsing run in the background.
     */
    class feedbackuserlist extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         * *
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Feedback_UserList.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(Feedback_UserList.this);
            }
            pDialog.setMessage("Loading feedback...");
            // The dialog cannot be cancelled by the user; it is closed only by the code below.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting all feedback entries from url
         * *
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            // The app id travels in the query string, and params is passed to the request empty.
            url_getfeedback = Constants.URL + "getfeedbacks.php?appid="
                    + Constants.APP_ID;

            Log.e("feedback:url", url_getfeedback);

            // getting JSON string from URL

            // Getting Array of feedback entries
            try {
                // If the parser returns null, json.toString() below throws; the handler below
                // catches that too.
                JSONObject json = jsonParser.makeHttpRequest(url_getfeedback, "POST", params);


                Log.e("Feedback:response: ", json.toString());

                // Only a success value of 1 fills the list. Any other value leaves UserList
                // unchanged, so onPostExecute binds whatever it already holds.
                if (json.getInt(TAG_SUCCESS) == 1) {
                    products = json.getJSONArray("data");

                    // Each element must carry all five fields. getString throws on a missing one,
                    // which jumps to the handler and keeps only the entries added before it.
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject c = products.getJSONObject(i);

                        // Storing each json item in variable
                        String id = c.getString("feedback_id");
                        String name = c
                                .getString("feedback_username");
                        String feedb = c
                                .getString("feedback_content");
                        String date = c.getString("feedback_date");
                        String status = c.getString("feedback_status");

                        // Reverses the URL encoding applied when feedback is posted, e.g.
                        // "Great+app%21" becomes "Great app!".
                        try {
                            result = URLDecoder.decode(feedb, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key =>
                        // value
                        map.put(FEEDBACK_ID, id);

                        map.put(TAG_FEEDBAC_USERNAME, name);

                        map.put(TAG_FEEDBACKCONTENT, result);

                        map.put(TAG_FEEDBACK_DATE, date);

                        map.put(TAG_FEEDBACK_STATUS, status);

                        //add HashList to ArrayList
                        UserList.add(map);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                }

            } catch (Exception e) {
                // Any failure, such as a network error or malformed JSON, is only logged. The
                // method still returns, so onPostExecute runs and binds the rows collected so far.
                Log.e("Feedback:error", "" + e);
                // Dismiss the progress dialog before populating the list
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog and show the data in UI
         * **
         */
        protected void onPostExecute(String file_url) {
            // Dismiss the progress dialog after getting all feedback
            if (pDialog.isShowing()) {
                pDialog.dismiss();

            }
            setProgressBarIndeterminateVisibility(false);


            runOnUiThread(new Runnable() {
                public void run() {
                    /**
                     * Updating parsed JSON data into ListView
                     * **/
                    SimpleAdapter adapter = new SimpleAdapter(Feedback_UserList.this, UserList,

                            R.layout.activity_feedback_list_item, new String[]{TAG_FEEDBAC_USERNAME,
                            TAG_FEEDBACKCONTENT, TAG_FEEDBACK_DATE},
                            new int[]{R.id.TV_Username,
                                    R.id.TV_Feedback, R.id.TV_Date});
                    // updating listview
                    lv_Userlist.setAdapter(adapter);

                }
            });

        }

    }
}
