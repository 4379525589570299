package com.norrorix.lapoglobalkottarakkara.bloodbank;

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

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.Activity_DonorList_BaseAdapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists donors of the group passed in the "bloodgroup" extra, fetched from the server.
 */
public class Activity_DonorList extends Activity {

	// Progress Dialog
	private ProgressDialog pDialog;
	
	// products JSONArray
	JSONArray products = null;

	String url_donorlist;

	// All static variables
	private static final String TAG_SUCCESS= "success";
	private static final String DONOR_ID= "donor_id";
	private static final String TAG_DONOR_PHONE = "donor_phone";
	private static final String TAG_DONOR_PLACE= "donor_place";

	
	ArrayList<HashMap<String, String>> DonorList = new ArrayList<HashMap<String, String>>();
	
	// Creating JSON Parser object
	JSONParser jsonParser = new JSONParser();
	
	ListView lv_Donorlist;
	String blood_group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		
		Intent i = getIntent();
		// May be null if the extra is absent; it is still concatenated into the URL as "null".
		blood_group = i.getStringExtra("bloodgroup");
		lv_Donorlist = (ListView) findViewById(R.id.lv_list);
		
		// Check the Network Connection
		if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
			new donorlist().execute();
		} else {
			new AlertDialog.Builder(this).setTitle("No internet connection")
					.setMessage("You are offline. Please check your internet connection")
					.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setIcon(R.drawable.internet).show();
		}
	}
    @Override
    public void onBackPressed() {
        // Back returns to the group picker by starting it again, since that screen finished itself
        // when opening this one.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), Activity_BloodGroups.class);
		startActivity(intent);
		finish();
        
    }
	
	//......**************| get Donorlist json response |****************//
		class donorlist extends AsyncTask<String, String, String> {

			/**
			 * Before starting background thread Show Progress Dialog
			 * */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// From API 11 the dialog uses a Holo light theme wrapper; older versions use the
				// activity theme.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					pDialog = new ProgressDialog(new ContextThemeWrapper(Activity_DonorList.this,android.R.style.Theme_Holo_Light_Dialog));
				} else {
					pDialog = new ProgressDialog(Activity_DonorList.this);
				}
				pDialog.setMessage("Loading blood donors...");
				pDialog.setCancelable(false);
				pDialog.show();

			}

			/**
			 * getting Donor list
			 * */
			@Override
			protected String doInBackground(String... args) {

				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// The group is URL-encoded, so the "+" in values like "A+" reaches the service.
				url_donorlist = Constants.URL + "getbgrouplist.php?bgroup="+ URLEncoder.encode(blood_group) +"&appid="+Constants.APP_ID;
				Log.e("Blooddonor:url", url_donorlist);

				try {
					// getting JSON string from URL
					JSONObject json = jsonParser.makeHttpRequest(url_donorlist, "GET", params);

					Log.e("Blooddonor:response ", json.toString());

					// Checking for SUCCESS TAG
					int success = json.getInt(TAG_SUCCESS);

					// Any success value other than 1 leaves for Empty_Class and closes this list.
					if (success == 1) {
						// donors found
						// Getting Array of Donorlist
						products = json.getJSONArray("data");

						// looping through all donors
						for (int i = 0; i < products.length(); i++) {
							JSONObject c = products.getJSONObject(i);

							// Storing each json item in variable
							String did = c.getString("did");
							String dname = c.getString("dname");
							String dphone = c.getString("dphone");
							String dplace = c.getString("dplace");
							String bgroup = c.getString("bgroup");

							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();

							// adding each child node to HashMap key => value
					
							map.put(DONOR_ID, did);
							// Map keys here must match what Activity_DonorList_BaseAdapter reads.
							map.put("donor_name", dname);
							map.put(TAG_DONOR_PHONE, dphone);
							map.put(TAG_DONOR_PLACE,dplace);
							map.put("bloodgroup",bgroup);
							// adding HashList to ArrayList
							DonorList.add(map);


						}
						} else
					{
						// Starting activities and finishing must happen on the UI thread, not this
						// worker thread.
						runOnUiThread(new Runnable() {

							public void run() {
								Intent i = new Intent(getApplicationContext(),Empty_Class.class);
								startActivity(i);
								finish();
							}					
						});
					}
					

				} catch (Exception e) {
					// A malformed reply, or a null one from the parser when the request fails.
					Log.e("Blooddonor:error", "" + e);
					if (pDialog.isShowing())
						pDialog.dismiss();
				}

				return null;
			}

			/**
			 * After completing background task Dismiss the progress dialog
			 * **/
			protected void onPostExecute(String file_url) {
				// dismiss the dialog after getting all donors
				if (pDialog.isShowing())
					pDialog.dismiss();
				
				runOnUiThread(new Runnable() {
					public void run() {
						
						// Set even when DonorList is empty, so an error leaves an empty list on
						// screen.
						lv_Donorlist.setAdapter(new Activity_DonorList_BaseAdapter(getApplicationContext(), DonorList));
					}

				});

			}

		}
		
}
