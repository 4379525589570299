package com.norrorix.lapoglobalkottarakkara.bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.lapoglobalkottarakkara.R;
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
 * Screen for choosing a departure and a destination place, then listing the buses between them.
 * Places are fetched from the server in a chain: the from-list first, then the to-list, and a
 * search only when the user presses the button.
 */
public class Activity_BusSearch extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * The dialog field of the two place tasks; each onPreExecute replaces it. GetToPlace is only
     * started after GetFromPlace has dismissed its dialog, so the chain never shows two at once.
     * Searchbus keeps its own, since a search can start while the places still load.
     */
    private ProgressDialog pDialog;
    //JSONParser
    JSONParser jsonParser = new JSONParser();

    //JSONArray
    JSONArray products = null;

    //UI declaration
    Spinner sp_busfrom, sp_busto;
    /**
     * Place ids sent to the search URL. They stay null until a spinner fires onItemSelected, so a
     * search before that sends the text "null" for the id.
     */
    String BUSFROM, BUSTO;
    ListView lv_buslist;
    Button bt_searchbus;
    TextView emptyView;

    //Url declaration
    String url_placesearch, url_bussearch;

    //ArrayList
    ArrayList<HashMap<String, String>> Busfromlist = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> Bustolist = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> BusList_LIST = new ArrayList<HashMap<String, String>>();

    // JSON Node names
    private static final String TAG_SEARCH_BUSNAME = "bus_name";
    private static final String TAG_SEARCH_BUSARRIVAL = "bus_arrival_time";
    private static final String TAG_SUCCESS = "success";

    //Json bus search variables
    String BUSNAME, BUSARRIVALTIME;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bussearch);

        sp_busfrom = (Spinner) findViewById(R.id.SP_BusFROM);
        sp_busto = (Spinner) findViewById(R.id.SP_BusTO);
        bt_searchbus = (Button) findViewById(R.id.BT_BusSEARCH);
        lv_buslist = (ListView) findViewById(R.id.LV_BusLIST);
        lv_buslist.setVisibility(View.GONE);
        emptyView = (TextView) findViewById(android.R.id.empty);

        sp_busfrom.setOnItemSelectedListener(this);
        sp_busto.setOnItemSelectedListener(this);

        // The place loads run only when a connection is available. Otherwise the non-cancelable
        // dialog forces the user to leave, since the spinners would stay empty.
        if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
            //Executing AsyncTasks
            new GetFromPlace().execute();

        } else {
            // Setting cancelable to false leaves OK, which finishes the activity, as the only way
            // out.
            AlertDialog.Builder build = new AlertDialog.Builder(Activity_BusSearch.this).setTitle("No internet connection")
                    .setMessage("You are offline. Please check your internet connection")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            finish();
                        }
                    }).setIcon(R.drawable.internet);
            build.show();
        }

        bt_searchbus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
                    //Executing AsyncTasks
                    new Searchbus().execute();

                } else {
                    // Unlike the startup dialog, this one can be cancelled, so the user may stay
                    // on the screen and try again.
                    AlertDialog.Builder build = new AlertDialog.Builder(Activity_BusSearch.this).setTitle("No internet connection")
                            .setMessage("You are offline. Please check your internet connection")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    finish();
                                }
                            }).setIcon(R.drawable.internet);
                    build.show();
                }
            }
        });

    }/**End of onCreate**/

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Remember the id of the place selected in the matching spinner
        if (parent.getId() == R.id.SP_BusFROM) {
            // The spinner position indexes Busfromlist directly, so the adapter list must be built
            // from Busfromlist in the same order, one entry per map. Otherwise the wrong "bid" is
            // picked.
            BUSFROM = Busfromlist.get(pos).get("bid");
        } else if (parent.getId() == R.id.SP_BusTO) {
            // Same rule for the destination spinner: position pos must match Bustolist entry pos.
            BUSTO = Bustolist.get(pos).get("bid");
        }
    }

    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Async task class to get from place from server
     */
    class GetFromPlace extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Activity_BusSearch.this, android.R.style.Theme_Holo_Light_Dialog));
            } else
                pDialog = new ProgressDialog(Activity_BusSearch.this);
            pDialog.setMessage("Loading places...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Getting place details from url
         */
        protected String doInBackground(String... args) {

            //Define url to get place details
            url_placesearch = Constants.URL + "getbusplacesfrom.php?appid=" + Constants.APP_ID;
            Log.e("Busplaces:url", url_placesearch);

            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                //getting json response of url from server
                JSONObject json = jsonParser.makeHttpRequest(url_placesearch,
                        "POST", params);

                //response log
                Log.e("Busplaces:response ", json.toString());


                int success = json.getInt("success");

                // The list is cleared before the success check, so a failed reply leaves the
                // from-spinner empty instead of showing stale places.
                Busfromlist.clear();

                // Any value other than 1 counts as "no places". The search button is disabled
                // because no valid from-id can be chosen.
                if (success == 1) {
                    // places found get data as an JSONArray
                    products = json.getJSONArray("data");

                    /**Getting data from the JSONArray**/
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject c = products.getJSONObject(i);

                        // To get data as string
                        String bid = c.getString("bid");
                        String bplace = c.getString("bplace");

                        // Hashmap for the spinner
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put("bplace", bplace);
                        map.put("bid", bid);

                        // adding HashList to ArrayList
                        Busfromlist.add(map);
                    }

                } else {
                    // Toasts and view changes must run on the UI thread, and doInBackground runs
                    // on a worker thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Nothing to display", Toast.LENGTH_SHORT).show();
                            bt_searchbus.setEnabled(false);
                        }
                    });
                }
            } catch (Exception e) {
                // A reply missing "success", "data", "bid" or "bplace" ends up here. Places parsed
                // before the error stay in Busfromlist.
                Log.e("Busplaces:error", "" + e);
                // Dismiss the progress dialog on error
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog after getting all places
         */
        @Override
        protected void onPostExecute(String file_url) {
            // GetToPlace is started only here, after the from-list has been filled. The two
            // requests never overlap, so they never share the pDialog field at the same time.
            super.onPostExecute(file_url);
            // dismiss the dialog after getting all places
            if (pDialog.isShowing())

                pDialog.dismiss();
            //ToPlaceSpinner
            new GetToPlace().execute();
            //FromPlaceSpinner
            BusFromSpinner();
        }

    }

    /**
     * Async task class to get To place from server
     */
    class GetToPlace extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(Activity_BusSearch.this, android.R.style.Theme_Holo_Light_Dialog));
            } else
                pDialog = new ProgressDialog(Activity_BusSearch.this);
            pDialog.setMessage("Loading places...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Getting place details in background thread
         */
        protected String doInBackground(String... args) {

            //Define url to get place details
            url_placesearch = Constants.URL + "getbusplacesto.php?appid=" + Constants.APP_ID;
            Log.e("Busplaces:url", url_placesearch);
            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                //getting json response of url from server
                JSONObject json = jsonParser.makeHttpRequest(url_placesearch,
                        "POST", params);

                //response log
                Log.e("Busplaces:response ", json.toString());


                int success = json.getInt("success");

                // Same rule as the from-list: clear first, so a failed reply leaves the to-spinner
                // empty.
                Bustolist.clear();

                if (success == 1) {
                    // places found get data as an JSONArray
                    products = json.getJSONArray("data");

                    for (int i = 0; i < products.length(); i++) {
                        JSONObject c = products.getJSONObject(i);

                        // To get data as string
                        String bid = c.getString("bid");
                        String bplace = c.getString("bplace");

                        // Hashmap for the spinner
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put("bplace", bplace);
                        map.put("bid", bid);

                        // adding HashList to ArrayList
                        Bustolist.add(map);
                    }

                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Nothing to display", Toast.LENGTH_SHORT).show();
                            // Disabled for the same reason as in GetFromPlace: with no
                            // destinations, no search can be made.
                            bt_searchbus.setEnabled(false);
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("Busplaces:error", "" + e);
                // Dismiss the progress dialog on error
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog after getting all places
         */
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // dismiss the dialog after getting all places
            if (pDialog.isShowing())
                pDialog.dismiss();
            //ToPlaceSpinner
            BusToSpinner();
        }

    }

    /**
     * Async task class to get bus details from server
     */
    class Searchbus extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Activity_BusSearch.this);
            pDialog.setMessage("Searching available buses...");
            pDialog.setCancelable(true);
            pDialog.show();

        }

        /**
         * Getting bus details in background thread
         */
        protected String doInBackground(String... params1) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            //Define url to get Bus details
            url_bussearch = Constants.URL + "getbustiming.php?appid=" + Constants.APP_ID + "&fromid=" + BUSFROM + "&toid=" + BUSTO;
            Log.e("Bussearch:url", url_bussearch);

            try {
                JSONObject json = jsonParser.makeHttpRequest(url_bussearch, "POST", params);

                Log.e("Bussearch:response", json.toString());


                int success = json.getInt(TAG_SUCCESS);


                if (success == 1) {
                    // Bus with this place found
                    // Getting Array of Bus
                    products = json.getJSONArray("data");
                    // On success the rows go into a new list, since the list view's adapter still
                    // reads the old one; onPostExecute shows the new one. The failure branch below
                    // clears the shown list on the UI thread.
                    BusList_LIST = new ArrayList<HashMap<String, String>>();

                    // looping through All Bus
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject c = products.getJSONObject(i);

                        // Both fields must be present in every element, or getString throws and
                        // the rest of the array is skipped.
                        BUSNAME = c.getString(TAG_SEARCH_BUSNAME);
                        BUSARRIVALTIME = c.getString(TAG_SEARCH_BUSARRIVAL);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_SEARCH_BUSNAME, toTitleCase(BUSNAME));
                        map.put(TAG_SEARCH_BUSARRIVAL, toTitleCase(BUSARRIVALTIME));

                        // adding HashList to ArrayList
                        BusList_LIST.add(map);
                    }


                } else {

                    // no bus found
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // The list is emptied and hidden, so results from an earlier search
                            // are not left showing.
                            BusList_LIST.clear();
                            lv_buslist.setVisibility(View.GONE);

                            Toast.makeText(Activity_BusSearch.this
                                    .getApplicationContext(),
                                    "Nothing to display", Toast.LENGTH_SHORT)
                                    .show();

                        }
                    });
                }
            } catch (Exception e) {
                Log.e("Bussearch:error", "" + e);
                // After a parse error, onPostExecute still runs and shows whatever BusList_LIST
                // holds at that point.
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }

            return null;
        }

        /**
         * After completing background task
         **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once got all details
            if (pDialog.isShowing())
                pDialog.dismiss();
            // updating ui from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    // This always runs, even after a "no bus found" reply. It makes the list
                    // visible again, showing an empty list over the GONE set in the failure
                    // branch.
                    lv_buslist.setVisibility(View.VISIBLE);
                    /**
                     * Updating parsed JSON data into ListView*/

                    //Creating the adapter
                    SimpleAdapter adapter = new SimpleAdapter(
                            Activity_BusSearch.this, BusList_LIST,
                            R.layout.activity_buslistitem, new String[]{TAG_SEARCH_BUSNAME,
                            TAG_SEARCH_BUSARRIVAL},
                            new int[]{R.id.TV_Bus_NAME, R.id.TV_Busarrival_TIME});

                    //Setting adapter to the listview
                    lv_buslist.setAdapter(adapter);
                }
            });

        }
    }



    /*Bus From Spinner*/
    private void BusFromSpinner() {
        // The order matches Busfromlist, so spinner positions line up with the "bid" lookups in
        // onItemSelected.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < Busfromlist.size(); i++) {
            HashMap<String, String> placename = Busfromlist.get(i);
            list.add(placename.get("bplace"));
            Log.e("placename", placename.toString());
        }
        // Setting the adapter makes the spinner select position 0, which fires onItemSelected and
        // sets BUSFROM. If the list is empty, nothing is selected and BUSFROM stays unset.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        sp_busfrom.setAdapter(dataAdapter);
    }

    /*Bus To Spinner*/
    private void BusToSpinner() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < Bustolist.size(); i++) {
            HashMap<String, String> placename = Bustolist.get(i);
            list.add(placename.get("bplace"));
            Log.e("placename", placename.toString());
        }
        // As with the from-spinner, setting the adapter selects the first place and fills BUSTO.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        sp_busto.setAdapter(dataAdapter);
    }

    /**
     * Capitalises the first character after each space character and leaves the others as they
     * are. For example, "fast passenger" becomes "Fast Passenger", and "10:30 am" becomes "10:30
     * Am". A null str throws NullPointerException, and an empty str returns "".
     */
    public static String toTitleCase(String str) {

        StringBuilder sb = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : str.toCharArray()) {
            // Only space characters start a new word; punctuation such as '-' does not, so "x-ray"
            // becomes "X-ray".
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            sb.append(c);
        }

        return sb.toString();
    }


}
