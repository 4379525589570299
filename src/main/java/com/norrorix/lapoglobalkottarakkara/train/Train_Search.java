/*
 * Shows a screen where the user picks a departure place and a destination place and then lists the
 * trains between them. After a connectivity check, onCreate starts GetFromplaces, which loads the
 * departure places. Its onPostExecute fills the from spinner and then starts GetToplaces, which
 * fills the to spinner, so the two place requests run one after the other. Spinner selections
 * store each place's tpid in from_id and to_id, and the search button hands these to searchtrains,
 * which binds the returned rows to the list. All three tasks reuse the single pDialog and products
 * fields.
 */
package com.norrorix.lapoglobalkottarakkara.train;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Train_Search extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * One parser instance is used by all three background tasks.
	 */
	JSONParser jsonParser = new JSONParser();

	ListView lv_trainlist;
	/**
	 * Each task's onPreExecute replaces this dialog, so every later dismiss acts on the dialog
	 * made by the task that started most recently.
	 */
	private ProgressDialog pDialog;
	String url_searchplace, url_trainsearch;

	Spinner sp_trainfrom, sp_trainto;
	/**
	 * Holds the latest "data" array from any task and is read only inside that task's parsing
	 * loop.
	 */
	JSONArray products = null;
	/**
	 * These hold the tpid of the current spinner selections and stay 0 until onItemSelected
	 * reports a choice for that spinner.
	 */
	int from_id = 0, to_id = 0;
	// TAGs

	private static final String TAG_TRAINFROM = "place";

	/**
	 * This is the same string as TAG_TRAINFROM, so both place lists store their label under the
	 * "place" key.
	 */
	private static final String TAG_TRAINTO = "place";
	private static final String TAG_SUCCESS = "success";

	private static final String TAG_TRAINNAME = "trainname";
	private static final String TAG_TRAINNUMBER = "trainno";
	private static final String TAG_TRAINFROM_TIME = "fromtime";
	private static final String TAG_TRAINFROM_DATE = "fromdate";
	private static final String TAG_TRAINTO_TIME = "totime";
	private static final String TAG_TRAINTO_DATE = "todate";
	private static final String TAG_TRAINCLASS = "trainclass";

	/**
	 * Parsing holds each row's values here before copying them into a map. TRAIN_FROM and TRAIN_TO
	 * come from the spinner labels on each search and are copied into every row.
	 */
	String TRAIN_NAME, TRAIN_NUMBER, TRAIN_FROM_TIME, TRAIN_TO_TIME,
			TRAIN_FROM, TRAIN_TO, TRAIN_FROM_DATE, TRAIN_TO_DATE, TRAIN_CLASS;

	/**
	 * Row i of this list backs spinner position i, because populateSpinner adds the labels in list
	 * order. onItemSelected relies on that order.
	 */
	ArrayList<HashMap<String, String>> Trainfromlist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> Traintolist = new ArrayList<HashMap<String, String>>();
	/**
	 * searchtrains replaces this list on each successful response, and the list view's adapter
	 * reads it.
	 */
	ArrayList<HashMap<String, String>> Trainlist_new = new ArrayList<HashMap<String, String>>();
	Button bt_searchtrain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_list);
		// The place chain only starts when a connection is available. Otherwise a dialog that
		// cannot be cancelled offers only OK, and OK closes the activity.
		if (ConnectionStatus
				.isNetworkConnectionAvailable(getApplicationContext())) {
			new GetFromplaces().execute();
		} else {
			new AlertDialog.Builder(Train_Search.this)
					.setTitle("No internet connection").setCancelable(false)
					.setMessage("You are offline. Please check your internet connection")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Train_Search.this.finish();

						}

					}).setIcon(R.drawable.internet).show();

		}

		// The spinners are looked up after the task has started, but before its onPostExecute can
		// touch them, because onPostExecute is posted to the main thread, which is still busy in
		// onCreate.
		sp_trainfrom = (Spinner) findViewById(R.id.sp_trainfrom);
		sp_trainto = (Spinner) findViewById(R.id.sp_trainto);
		
		lv_trainlist = (ListView) findViewById(R.id.lv_trainlist);
		// The list stays hidden until the first search finishes.
		lv_trainlist.setVisibility(View.GONE);
		TextView empty = (TextView) findViewById(android.R.id.empty);
		// When the adapter has no rows, ListView shows this text view in place of the list.
		lv_trainlist.setEmptyView(empty);
		bt_searchtrain = (Button) findViewById(R.id.btn_search);
		sp_trainfrom.setOnItemSelectedListener(this);
		sp_trainto.setOnItemSelectedListener(this);

		bt_searchtrain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// With no places loaded there is nothing to search between.
				if (sp_trainfrom.getSelectedItem() == null || sp_trainto.getSelectedItem() == null) {
					// This case happens when a place request failed or returned no rows, leaving a
					// spinner without items.
					Toast.makeText(getApplication(), "No places to display", Toast.LENGTH_SHORT).show();
					return;
				}
				// Both labels are copied into every result row, so they must be read here before
				// the task starts.
				TRAIN_FROM = sp_trainfrom.getSelectedItem().toString();
				TRAIN_TO = sp_trainto.getSelectedItem().toString();
				if (ConnectionStatus
						.isNetworkConnectionAvailable(getApplicationContext())) {
					// The ids travel as strings. For example, from_id 3 and to_id 7 become the
					// args "3" and "7".
					new searchtrains().execute(from_id + "", to_id + "");
				} else {
					new AlertDialog.Builder(Train_Search.this)
							.setTitle("No internet connection").setCancelable(false)
							.setMessage("You are offline. Please check your internet connection")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Train_Search.this.finish();

								}

							}).setIcon(R.drawable.internet).show();

				}
			}

		});
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		if (arg0.getId() == R.id.sp_trainfrom) {
			// arg2 is the spinner position, used to index the list behind the spinner. A tpid that
			// is not numeric throws NumberFormatException here on the main thread.
			from_id = Integer.parseInt(Trainfromlist.get(arg2).get("tpid"));

		} else if (arg0.getId() == R.id.sp_trainto) {
			to_id = Integer.parseInt(Traintolist.get(arg2).get("tpid"));

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Builds the from spinner's labels in the same order as Trainfromlist. An empty list leaves
	 * the spinner with no selectable item.
	 */
	private void populateSpinner() {

		List<String> lables = new ArrayList<String>();

		for (int i = 0; i < Trainfromlist.size(); i++) {

			lables.add(Trainfromlist.get(i).get(TAG_TRAINFROM));

		}

		// Creating adapter for spinner
		ArrayAdapter<String> placefromadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, lables);

		// Drop down layout style - list view with radio button
		placefromadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		sp_trainfrom.setAdapter(placefromadapter);
	}

	/**
	 * This is the same as populateSpinner but for the to spinner and Traintolist.
	 */
	private void populatetoSpinner() {

		List<String> lables = new ArrayList<String>();

		for (int i = 0; i < Traintolist.size(); i++) {

			lables.add(Traintolist.get(i).get(TAG_TRAINTO));

		}

		// Creating adapter for spinner
		ArrayAdapter<String> placetoadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, lables);

		// Drop down layout style - list view with radio button
		placetoadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		sp_trainto.setAdapter(placetoadapter);
	}

	/**
	 * Loads the departure places. Its completion starts the destination load, so the two place
	 * requests never overlap.
	 */
	private class GetFromplaces extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// From Honeycomb onward, the dialog uses a light Holo dialog theme. Older versions use
			// the activity's own context.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				pDialog = new ProgressDialog(new ContextThemeWrapper(
						Train_Search.this,
						android.R.style.Theme_Holo_Light_Dialog));
			} else {
				pDialog = new ProgressDialog(Train_Search.this);
			}
			pDialog.setMessage("Loading places...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		protected Void doInBackground(String... args) {
			url_searchplace = Constants.URL + "gettrainplaces.php";
			Log.e("Trainplaces:url", url_searchplace);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appid", Constants.APP_ID));
			// ptype 1 asks the place service for the list behind the from spinner. GetToplaces
			// sends 2.
			params.add(new BasicNameValuePair("ptype", "1"));
			JSONObject json;
			try {
				json = jsonParser.makeHttpRequest(url_searchplace, "GET", params);
				// check your log for json response
				Log.e("Trainplaces:response", json.toString());
				int success = json.getInt(TAG_SUCCESS);
				// Each row adds one map with "tpid" and "place" to Trainfromlist. The list is
				// appended to and never cleared.
				if (success == 1) {
					products = json.getJSONArray("data");
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);
						// Storing each json item in variable
						String place = c.getString("place");
						String tpid = c.getString("tpid");
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("tpid", tpid);
						map.put(TAG_TRAINFROM, place);

						Trainfromlist.add(map);

					}
				} else {
					// View changes from the background thread are posted to the main thread.
					// Disabling the button blocks searching when there are no places.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// no products found
							bt_searchtrain.setEnabled(false);
							Toast.makeText(getApplication(),
									"No places to display", Toast.LENGTH_SHORT)
									.show();

						}

					});

				}
			} catch (Exception e) {
				// If any step throws, including a missing key or a null response at toString, the
				// list keeps the rows parsed so far, and onPostExecute still runs.
				Log.e("Trainplaces:error", "" + e);
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}

			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 **/

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// The spinner is filled first, and only then is the second request started, so both
			// tasks use pDialog one after the other.
			populateSpinner();
			new GetToplaces().execute();

		}

	}

	/**
	 * This mirrors GetFromplaces with ptype 2, fills Traintolist, and ends the load chain.
	 */
	private class GetToplaces extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				pDialog = new ProgressDialog(new ContextThemeWrapper(
						Train_Search.this,
						android.R.style.Theme_Holo_Light_Dialog));
			} else {
				pDialog = new ProgressDialog(Train_Search.this);
			}
			pDialog.setMessage("Loading places...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		protected Void doInBackground(String... args) {
			url_searchplace = Constants.URL + "gettrainplaces.php";
			Log.e("Trainplaces:url", url_searchplace);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appid", Constants.APP_ID));
			params.add(new BasicNameValuePair("ptype", "2"));
			JSONObject json;
			try {
				json = jsonParser.makeHttpRequest(url_searchplace, "GET", params);
				// check your log for json response
				Log.e("Trainplaces:response", json.toString());
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					products = json.getJSONArray("data");
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);
						// Storing each json item in variable
						String place = c.getString("place");
						String tpid = c.getString("tpid");
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("tpid", tpid);
						map.put(TAG_TRAINTO, place);

						Traintolist.add(map);

					}
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// no products found
							bt_searchtrain.setEnabled(false);
							Toast.makeText(getApplication(),
									"No places to display", Toast.LENGTH_SHORT)
									.show();

						}

					});

				}
			} catch (Exception e) {
				Log.e("Trainplaces:error", "" + e);
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}

			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 **/

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// With no rows, the to spinner stays empty, and the button then shows the "No places"
			// toast.
			populatetoSpinner();
		}

	}

	/**
	 * Fetches the trains between the two selected place ids. args[0] is the from tpid and args[1]
	 * is the to tpid.
	 */
	class searchtrains extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				pDialog = new ProgressDialog(new ContextThemeWrapper(
						Train_Search.this,
						android.R.style.Theme_Holo_Light_Dialog));
			} else {
				pDialog = new ProgressDialog(Train_Search.this);
			}
			pDialog.setMessage("Searching available trains...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// The ids go both in the query string and as params. For args "3" and "7", the path
			// ends in gettraintime.php?fromid=3&toid=7.
			url_trainsearch = Constants.URL + "gettraintime.php" + "?fromid="
					+ args[0] + "&toid=" + args[1];
			Log.e("Trainsearch:url", url_trainsearch);
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("TrainFrom", args[0]));
			params.add(new BasicNameValuePair("TrainTo", args[1]));

			try {
				JSONObject json = jsonParser.makeHttpRequest(url_trainsearch,
						"GET", params);
				// check log cat for response
				Log.e("Trainsearch:response", json.toString());

				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					products = json.getJSONArray("data");
					// The rows go into a new list, so repeated searches do not pile up rows and the
					// list the shown adapter reads is left alone until onPostExecute. The place
					// lists are never cleared and are filled once per task run.
					Trainlist_new = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);

						TRAIN_NAME = c.getString(TAG_TRAINNAME);

						TRAIN_NUMBER = c.getString(TAG_TRAINNUMBER);
						TRAIN_FROM_DATE = c.getString(TAG_TRAINFROM_DATE);
						TRAIN_FROM_TIME = c.getString(TAG_TRAINFROM_TIME);
						TRAIN_TO_DATE = c.getString(TAG_TRAINTO_DATE);
						TRAIN_TO_TIME = c.getString(TAG_TRAINTO_TIME);

						TRAIN_CLASS = c.getString(TAG_TRAINCLASS);

						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TAG_TRAINNAME, TRAIN_NAME);
						map.put(TAG_TRAINNUMBER, TRAIN_NUMBER);

						map.put(TAG_TRAINFROM, TRAIN_FROM);
						map.put(TAG_TRAINFROM_DATE, TRAIN_FROM_DATE);
						map.put(TAG_TRAINFROM_TIME, TRAIN_FROM_TIME);
						map.put(TAG_TRAINTO, TRAIN_TO);
						map.put(TAG_TRAINTO_TIME, TRAIN_TO_TIME);
						map.put(TAG_TRAINTO_DATE, TRAIN_TO_DATE);
						map.put(TAG_TRAINCLASS, TRAIN_CLASS);

						Trainlist_new.add(map);

					}

				} else {
					// On a response without success 1, the rows are cleared and the list is
					// hidden. onPostExecute still runs afterward and binds the now empty list, so
					// the empty view appears.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Trainlist_new.clear();
							lv_trainlist.setVisibility(View.GONE);

						}

					});

				}
			}

			catch (Exception e) {
				// After an exception, Trainlist_new keeps either the previous search's rows or the
				// rows parsed so far, and those are what onPostExecute shows.
				Log.e("Trainplaces:error", "" + e);
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog after getting the trains
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// updating UI
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					lv_trainlist.setVisibility(View.VISIBLE);
					// Only name, number and the two times are mapped to item views. The other keys
					// stay in each row's map but are not shown.
					SimpleAdapter adapter = new SimpleAdapter(
							Train_Search.this,
							Trainlist_new,
							R.layout.activity_train_list_item,
							new String[] { TAG_TRAINNAME, TAG_TRAINNUMBER,
									TAG_TRAINFROM_TIME, TAG_TRAINTO_TIME },
							new int[] { R.id.train_name, R.id.train_no,
									R.id.from_time, R.id.to_time });
					// updating listview
					lv_trainlist.setAdapter(adapter);
				}
			});

		}

	}

}
