/*
 * Fetches the list of MLAs from the server and shows it through Category_Adapter; tapping a row
 * opens MlaCategory_List for that MLA. onCreate wires the click listener first and then starts
 * LoadMla if a network is reported, otherwise showing a dialog whose OK button closes the screen.
 * LoadMla turns each JSON item into a HashMap under keys such as Cat_Id and Cat_Name, and
 * onPostExecute sets the adapter over those maps. The click handler reads the id, name and
 * description back from the tapped row's views, not from mla_list_array.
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
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.Category_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MlaList extends Activity {
    ListView mlalist;
    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();
    Constants cons = new Constants();
    ProgressDialog pDialog;
    JSONArray mla_list = null;
    /**
     * Filled on the background thread in doInBackground and read only afterwards, by the adapter
     * set in onPostExecute.
     */
    ArrayList<HashMap<String, String>> mla_list_array = new ArrayList<HashMap<String, String>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mlalist = (ListView) findViewById(R.id.lv_list);
        // Set before any data loads; the list has no rows to tap until onPostExecute sets the
        // adapter.
        mlalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The values come from the row's own views, so every row layout must contain these
                // three ids; a missing one makes findViewById return null and getText throw.
                TextView mlaid = (TextView) view.findViewById(R.id.tv_category_catid);
                TextView mladesp = (TextView) view.findViewById(R.id.tv_mla_des);
                TextView mlaname = (TextView) view.findViewById(R.id.tv_categoryname);

                String id = mlaid.getText().toString();
                String desc = mladesp.getText().toString();
                String name = mlaname.getText().toString();

                Constants c = new Constants();
                // The id is shared through Constants instead of an intent extra; MlaCategory_List
                // reads it back with getMlaid().
                c.setMlaid(id);

                // Name and description travel as extras that MlaCategory_List reads under the same
                // keys, "mladname" and "mlades".
                Intent i1 = new Intent(getApplicationContext(),MlaCategory_List.class);
                i1.putExtra("mlades",desc);
                i1.putExtra("mladname",name);
                startActivity(i1);

            }
        });



        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            new LoadMla().execute();
        }

        else
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(MlaList.this);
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
    class LoadMla extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(MlaList.this,
                        android.R.style.Theme_Holo_Light_Dialog));
            } else {

                pDialog = new ProgressDialog(MlaList.this);
            }
            pDialog.setMessage("Loading ...");
            pDialog.setCancelable(false);
            pDialog.show();

        }


        /**
         * getting mla from url
         * */
        protected String doInBackground(String... params) {

            // APP_ID is the only input, so the answer does not depend on anything chosen on this
            // screen.
            String url = Constants.URL+"getmla.php?appid="+Constants.APP_ID;
            Log.e("mla:url", "" + url);

            List<NameValuePair> rsp = new ArrayList<>();
            JSONObject jsonObject;
            try
            {

                jsonObject = jsonParser.makeHttpRequest(url, "GET", rsp);

                // Concatenating with "" turns a null response into the text "null" here instead of
                // throwing; the getInt call below then throws and the catch handles it.
                Log.e("mla:response", "" + jsonObject);

                if(jsonObject.getInt("success")==1)
                {
                    String mlaid,mlaname,mlaphone,mlaimage,mlacatid,mladsctiption;
                    mla_list = jsonObject.getJSONArray("data");
                    // Some server keys are renamed: mid becomes Cat_Id, mla_name Cat_Name and
                    // mla_image Cat_Icon, while the other three keep their names; an item with mid
                    // 7 gives a map whose Cat_Id is "7", since getString also returns numbers as
                    // text.
                    for (int j = 0; j < mla_list.length(); j++) {
                        JSONObject jsonobject = mla_list.getJSONObject(j);

                        mlaid = jsonobject.getString("mid");
                        mlaname = jsonobject.getString("mla_name");
                        mlaphone = jsonobject.getString("mla_phone");
                        mlaimage = jsonobject.getString("mla_image");
                        mlacatid = jsonobject.getString("mla_cat_id");
                        mladsctiption = jsonobject.getString("mla_description");

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Cat_Id", mlaid);
                        map.put("Cat_Name", mlaname);
                        map.put("mla_phone", mlaphone);
                        map.put("Cat_Icon", mlaimage);
                        map.put("mla_cat_id", mlacatid);
                        map.put("mla_description", mladsctiption);
                        // Adding HashList to ArrayList
                        mla_list_array.add(map);


                    }
                }
                else
                {
                    // Any success value other than 1 replaces this screen with Empty_Class; the
                    // toast and activity calls need the UI thread, hence runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Nothing To Display",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), Empty_Class.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }

            } catch (Exception e) {
                // Errors, including a missing key in any item, are only logged; maps added before
                // the error stay in mla_list_array and are still shown.
                Log.e("mla:error", "" + e);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            return null;

        } // end of doinbackground


        /**
         * Runs on the UI thread whatever the outcome; the isShowing check covers a dialog already
         * hidden in the catch block.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // updating Values from Background Thread
            MlaList.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The whole list is shown, empty when the request failed; the adapter is given
                    // the application context, not this activity.
                    mlalist.setAdapter(new Category_Adapter(getApplicationContext(),mla_list_array));



                }
            });
        }

    }
}
