/*
 * Shows one level of a shopping category tree as a list, loaded from the server for the id passed
 * in the launching Intent. onCreate reads the "subcategory" and "subcategoryname" extras, checks
 * connectivity, and either starts LoadShoppingCategory or shows an offline dialog whose OK button
 * closes the screen. LoadShoppingCategory fetches the child categories into category_array and
 * binds them with Category_Adapter. Tapping a row reopens this same activity with that row's id
 * and name, so each tap goes one level deeper. When the category response does not report success,
 * the task starts LoadShopping, which lists the shops for the current id, or opens Empty_Class and
 * closes this screen if that response also fails.
 */
package com.norrorix.lapoglobalkottarakkara.shopping;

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

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.Category_Adapter;
import com.norrorix.lapoglobalkottarakkara.adapter.ShoppingCategory_SubCat_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Shopping_CategorySub extends Activity {
	String Shoopping_subcategory;
	String subcategoryname;
	/**
	 * Both tasks use this one parser, and both write the activity's category_list field.
	 * LoadShopping starts only on the branch where the outer loop never ran, so their writes never
	 * overlap.
	 */
	JSONParser jsonParser = new JSONParser();
	private ProgressDialog pDialog;
	JSONArray category_list = null;
	ListView lv_category;
	/**
	 * Rows are added on the background thread and only ever appended, never cleared.
	 * Category_Adapter reads them only after onPostExecute.
	 */
	ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();
	/**
	 * These are keys of the getcategory.php response: the success flag, the "data" array, and each
	 * item's category, catimage and id.
	 */
	private static String TAG_CATEGORIES = "data";
	private static String TAG_NAME = "category";
	private static String TAG_ICON = "catimage";
	private static String TAG_SUBCATID = "id";
	/**
	 * These are the per-shop keys of the getshopping.php response, read by LoadShopping.
	 */
	public static String TAG_NAMES = "sname";
	public static String TAG_PLACE = "splace";
	public static String TAG_PHONE = "sphone";
	public static String TAG_STATUS = "status";
	public static String TAG_IMAGE = "simage";
	private static String TAG_SUCCESS = "success";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		lv_category = (ListView) findViewById(R.id.lv_list);
		// The extras are read before the load task that sends the id starts.
		Intent intent = getIntent();
		// If an extra is absent it is null, and string concatenation then sends the text "null" as
		// the id in the query.
		Shoopping_subcategory = intent.getStringExtra("subcategory");
		subcategoryname = intent.getStringExtra("subcategoryname");
		boolean network_ok;
		network_ok = ConnectionStatus
				.isNetworkConnectionAvailable(getApplicationContext());
		// Connectivity is checked only once. If the device is offline, no request is made and the
		// list stays empty.
		if (network_ok) {
			new LoadShoppingCategory().execute();
		} else {
			new AlertDialog.Builder(Shopping_CategorySub.this)
					.setTitle("No internet connection")
					.setMessage(
							"You are offline. Please check your internet connection")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
										finish();
									}
							}).setIcon(R.drawable.internet)
					.show();
		}

		// The listener is attached whether or not the load started, and it fires only for rows an
		// adapter has created.
		lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// The id and name are read from the tapped row's views, not from
						// category_array. This relies on the row layout containing
						// tv_category_catid and tv_categoryname.
						String CAT_ID = ((TextView) view
								.findViewById(R.id.tv_category_catid)).getText()
								.toString();

						String CAT_Name = ((TextView) view
								.findViewById(R.id.tv_categoryname)).getText()
								.toString();

						// This starts a new instance of the same activity on top of the current
						// one, so Back returns to the parent level.
						Intent in = new Intent(getApplicationContext(),
								Shopping_CategorySub.class);
						in.putExtra("subcategory", CAT_ID);
						in.putExtra("subcategoryname", CAT_Name);
						startActivity(in);

					}
				});

	}

	class LoadShoppingCategory extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// API 11 and later get a Holo light dialog theme; older versions get the default
			// ProgressDialog.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				pDialog = new ProgressDialog(new ContextThemeWrapper(Shopping_CategorySub.this,
						android.R.style.Theme_Holo_Light_Dialog));
			} else {
				pDialog = new ProgressDialog(Shopping_CategorySub.this);
			}
			pDialog.setMessage("Loading Shopping subcategories...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		protected String doInBackground(String... args) {
			// For id "5", the request becomes Constants.URL + "getcategory.php?id=5&appid=" +
			// Constants.APP_ID.
			String uri = Constants.URL + "getcategory.php?" + "id="
					+ Shoopping_subcategory + "&appid=" + Constants.APP_ID;
			Log.e("Shoppingsubcate:url", uri);
			// The list stays empty because every argument travels in the query string.
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

			try {
				JSONObject json = jsonParser.makeHttpRequest(uri, "GET", params);
				Log.e("Shoppingsubcate:resp", json + "");
				// If the key is missing or json is null, an exception is thrown and caught below,
				// skipping both the rows and the shop fallback.
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					category_list = json.getJSONArray(TAG_CATEGORIES);
					// Each element needs all three keys. If getString fails, the loop stops but
					// the rows already added are kept.
					for (int i = 0; i < category_list.length(); i++) {
						JSONObject category_obj = category_list.getJSONObject(i);
						String categoryname = category_obj.getString(TAG_NAME);
						String store_url = category_obj.getString(TAG_ICON);
						String subcat_ID = category_obj.getString(TAG_SUBCATID);

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Cat_Name", categoryname);
						map.put("Cat_Icon", store_url);
						map.put("Cat_Id", subcat_ID);
						category_array.add(map);
					}

				} else {
					// no subcategories: load the shops of this category instead
					runOnUiThread(new Runnable() {
						// AsyncTask.execute must be called on the main thread, which is why the
						// fallback is posted there. This task's onPostExecute still runs
						// afterwards.
						public void run() {
							if (pDialog.isShowing()) {
								pDialog.dismiss();
							}
							
							new 
							LoadShopping().execute();

							
						}
					});
				}
			} catch (Exception e) {
				// Any rows parsed before the failure stay in category_array, and onPostExecute
				// still binds them.
				Log.e("Shoppingsubcate:error", e + "");
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}

			// The result is not used, so onPostExecute receives null.
			return null;
		}

		@Override
		protected void onPostExecute(String json) {
			// dismiss the dialog after getting all products

			super.onPostExecute(json);
			// Runs even after the fallback above, so it can show an empty Category_Adapter that
			// LoadShopping then replaces with the shop adapter over its own rows.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// onPostExecute already runs on the main thread, so runOnUiThread executes this at
			// once.
			runOnUiThread(new Runnable() {
						public void run() {

							lv_category
									.setAdapter(new Category_Adapter(
											getApplicationContext(),
											category_array));
						}
					});
		}
		
		 /**
		  * Shop list for the current category, for which the subcategory response had no success.
		  */
		 class LoadShopping extends AsyncTask<String, String, String> {
		 	// Its own dialog and rows: the subcategory task's onPostExecute, which can run after this
		 	// task has started, closes only its own dialog and binds only its own list.
		 	private ProgressDialog pDialog;
		 	ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						pDialog = new ProgressDialog(new ContextThemeWrapper(Shopping_CategorySub.this,
								android.R.style.Theme_Holo_Light_Dialog));
					} else {
						pDialog = new ProgressDialog(Shopping_CategorySub.this);
					}
					pDialog.setMessage("Loading details....");
					pDialog.setCancelable(false);
					pDialog.show();

				}

				/**
				 * For id "5", the request becomes Constants.URL + "getshopping.php?catid=5&appid="
				 * + Constants.APP_ID, using the same id the category request just used.
				 */
				protected String doInBackground(String... args) {
					String uri = Constants.URL + "getshopping.php?" + "catid="
							+ Shoopping_subcategory+"&appid="+Constants.APP_ID;
							Log.e("Shoppingdetail:url", uri);
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

					try {
						JSONObject json = jsonParser
								.makeHttpRequest(uri, "GET", params);
						Log.e("Shoppingdetail:resp", json + "");
						int success = json.getInt(TAG_SUCCESS);
						if (success == 1) {
							category_list = json.getJSONArray(TAG_CATEGORIES);
							for (int i = 0; i < category_list.length(); i++) {
								JSONObject category_obj = category_list.getJSONObject(i);
								// All five shop keys must be present, or getString throws and
								// parsing stops.
								String categoryname = category_obj.getString(TAG_NAMES);
								String phone = category_obj.getString(TAG_PHONE);
								String place = category_obj.getString(TAG_PLACE);
								String status = category_obj.getString(TAG_STATUS);
								String store_url = category_obj.getString(TAG_IMAGE);
								

								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", categoryname);
								map.put("place", place);
								map.put("phone", phone);
								map.put("status", status);
								map.put("image", store_url);
								
								// Every row carries the same category name, taken from the
								// launching Intent.
								map.put("subcategoryname", subcategoryname);
								category_array.add(map);
							}

						} else {
							// When shops also fail, this screen is replaced by Empty_Class.
							// onPostExecute still binds an empty list to the finishing activity.
							runOnUiThread(new Runnable() {
								public void run() {
									Intent in = new Intent(getApplicationContext(),Empty_Class.class);
									startActivity(in);
									finish();
							
							
								}
							});
						}
					} catch (Exception e) {
						Log.e("Shoppingdetail:error", e + "");
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
					}

					return null;
				}

				@Override
				protected void onPostExecute(String json) {
					// dismiss the dialog after getting all products

					super.onPostExecute(json);
					// This pDialog is the task's own field, not the activity's, which the outer
					// task has already closed.
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
					runOnUiThread(new Runnable() {
								public void run() {

									// This replaces the empty Category_Adapter that the outer
									// task's onPostExecute may have bound.
									lv_category
											.setAdapter(new ShoppingCategory_SubCat_Adapter(
													getApplicationContext(),
													category_array));
								}
							});
				}

			}

	}
}
