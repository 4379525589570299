/*
 * Loads the development initiatives of the MLA given by the "mlaid" extra and lists them. onCreate
 * starts the TodaysProgramList task when a network is reported, and otherwise shows a dialog whose
 * OK button closes the screen. The task posts the request in the background and copies each item's
 * title, description and image into DevelopmentList as a map keyed by the three public constants.
 * onPostExecute then hands that list to Development_BaseAdapter. A success value other than 1
 * replaces this screen with Empty_Class.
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
import android.widget.ListView;
import android.widget.Toast;

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.Development_BaseAdapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MlaDevelopmentInitiative extends Activity {
    ListView lv_development;
    JSONParser jsonParser = new JSONParser();
    ProgressDialog pDialog;
    String url_devlop;
    /**
     * Holds the "data" array of the last response; it is only read inside doInBackground.
     */
    JSONArray products = null;
    String mlaid;
    /**
     * Used both to read each JSON item and as keys in the DevelopmentList maps; being public,
     * other classes can read the maps by the same names.
     */
    public static final String DEVELOPMENT_TITLE = "title";
    public static final String DEVELOPMENT_DESCRIPTION = "description";
    public static final String DEVELOPMENT_IMAGE = "image";
    //List to Store JSON Values
    ArrayList<HashMap<String, String>> DevelopmentList = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        mlaid =  getIntent().getStringExtra("mlaid");
        lv_development = (ListView)findViewById(R.id.lv_list);

        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            // The task runs once per onCreate, and DevelopmentList is an instance field, so each
            // new instance of this screen starts from an empty list.
            new TodaysProgramList().execute();
        }

        else
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(MlaDevelopmentInitiative.this);
            adb.setTitle("No internet connection").setCancelable(false);

            adb.setMessage("You are offline. Please check your internet connection");
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            adb.setIcon(R.drawable.internet);
            adb.show();
        }
    }

    class TodaysProgramList extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                pDialog = new ProgressDialog(new ContextThemeWrapper(MlaDevelopmentInitiative.this,
                        android.R.style.Theme_Holo_Light_Dialog));
            }
            else{
                pDialog = new ProgressDialog(MlaDevelopmentInitiative.this);
            }
            pDialog.setMessage("Loading programs..");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // mlaid is appended without encoding; the request is a POST with an empty parameter
            // list, so the query string carries all inputs.
            url_devlop =Constants.URL+"getmladevelop.php?mlaid="+mlaid+"&appid="+Constants.APP_ID;
            Log.e("TodayProgramList:url",url_devlop);
            List<NameValuePair> rsp = new ArrayList<>();
            try {
                JSONObject jsonObject = jsonParser.makeHttpRequest(url_devlop, "POST", rsp);
                Log.e("TodayProgramList:respon", jsonObject.toString());
                // Only a value of exactly 1 fills the list; getString throws if an item lacks any
                // of the three keys, which jumps to the catch and leaves the items read so far in
                // the list to be shown.
                if(jsonObject.getInt("success") == 1){
                    HashMap<String, String> map;
                    products = jsonObject.getJSONArray("data");
                    // A data array of three objects gives three maps in the same order, and so
                    // three rows.
                    for (int j = 0; j < products.length(); j++) {
                        JSONObject objResult = products.getJSONObject(j);
                        String title = objResult.getString(DEVELOPMENT_TITLE);
                        String description = objResult.getString(DEVELOPMENT_DESCRIPTION);
                        String image = objResult.getString(DEVELOPMENT_IMAGE);
                        // Set JSON Data in Hashmap
                        map = new HashMap<String, String>();
                        map.put(DEVELOPMENT_TITLE, title);
                        map.put(DEVELOPMENT_DESCRIPTION, description);
                        map.put(DEVELOPMENT_IMAGE, image);
                        // Adding HashList to ArrayList
                        DevelopmentList.add(map);
                    }
                }

                else
                {
                    // onPostExecute still runs after this, setting an adapter over the empty list
                    // while Empty_Class opens.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Nothing to display", Toast.LENGTH_SHORT).show();
                            Intent in = new Intent(getApplicationContext(),Empty_Class.class);
                            startActivity(in);
                            finish();
                        }
                    });

                }

            } catch (Exception e) {
                // Errors are only logged; no toast is shown, and the screen stays open with
                // whatever rows were read.
                Log.e("TodayProgramList:error",""+ e);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            return null;

        }


        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // updating listview
            MlaDevelopmentInitiative.this.runOnUiThread(new Runnable() {
                public void run() {
                    // A new adapter is built over the whole list each time; after a failed request
                    // it shows an empty list.
                    lv_development.setAdapter(new Development_BaseAdapter
                            (MlaDevelopmentInitiative.this, DevelopmentList));
                }
            });


        }

    }
}
