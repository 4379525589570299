/*
 * Lists the shops of one category, whose id arrives as the "subcategory" extra. onCreate reads the
 * extras, checks connectivity, and either runs LoadShoppingCategory or shows an offline dialog
 * whose OK button closes the screen. The task fetches getshopping.php for that id on a background
 * thread and turns each element into a map of name, place, phone, image and status, plus the
 * category name from the Intent. It then binds the rows with ShoppingCategory_SubCat_Adapter. A
 * response without success opens Empty_Class and finishes this activity instead.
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
import android.widget.ListView;

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.ShoppingCategory_SubCat_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Shopping_Details extends Activity {
	String shopping_subcategory;
	String subcategoryname;
	JSONParser jsonParser = new JSONParser();
	/**
	 * pDialog is created in onPreExecute and read on both the background and main threads.
	 */
	private ProgressDialog pDialog;
	JSONArray category_list = null;
	ListView lv_shopping;
	/**
	 * Rows are appended by doInBackground and handed to the adapter in onPostExecute.
	 */
	ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();
	private static String TAG_CATEGORIES = "data";
	/**
	 * These per-shop keys are public, so other code can refer to them.
	 */
	public static String TAG_NAME = "sname";
	public static String TAG_PLACE = "splace";
	public static String TAG_PHONE = "sphone";
	public static String TAG_STATUS = "status";
	public static String TAG_IMAGE = "simage";
	private static String TAG_SUCCESS = "success";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		Intent intent = getIntent();
		// A missing extra is null and appears as the text "null" in the request URL.
		shopping_subcategory = intent.getStringExtra("subcategory");
		subcategoryname = intent.getStringExtra("subcategoryname");
		// The lookup must come after setContentView, or there is no lv_list view to find.
		lv_shopping=(ListView)findViewById(R.id.lv_list);
		boolean network_ok;
		network_ok = ConnectionStatus
				.isNetworkConnectionAvailable(getApplicationContext());
		// When the device is offline, no request is made, and the screen stays only until OK is
		// pressed.
		if (network_ok) {
			new LoadShoppingCategory().execute();
		} else {
			new AlertDialog.Builder(Shopping_Details.this)
					.setTitle("No internet connection").setCancelable(false)
					.setMessage("You are offline. Please check your internet connection")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setIcon(R.drawable.internet)
					.show();
		}
		
	}
	
	  class LoadShoppingCategory extends AsyncTask<String, String, String> 
	  {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					pDialog = new ProgressDialog(new ContextThemeWrapper(Shopping_Details.this,
							android.R.style.Theme_Holo_Light_Dialog));
				} else {
					pDialog = new ProgressDialog(Shopping_Details.this);
				}
				pDialog.setMessage("Loading details....");
				pDialog.setCancelable(false);
				pDialog.show();

			}

			protected String doInBackground(String... args) {
				// For id "7", the request becomes Constants.URL + "getshopping.php?catid=7".
				// Unlike the shop request in Shopping_CategorySub, no appid parameter is added.
				String uri = Constants.URL + "getshopping.php?" + "catid="+ shopping_subcategory;
					  

				Log.e("shopping:url", uri);	
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

				try {
					JSONObject json = jsonParser
							.makeHttpRequest(uri, "GET", params);
					Log.e("shopping:resp", uri);	

					// An exception, such as a missing "success" key, only dismisses the dialog;
					// onPostExecute still attaches an adapter over whatever rows were parsed.
					int success = json.getInt(TAG_SUCCESS);
					if (success == 1) {
						category_list = json.getJSONArray(TAG_CATEGORIES);
						// If any of the five keys is missing in an element, getString throws, and
						// only the rows added before it are shown.
						for (int i = 0; i < category_list.length(); i++) 
						{
							JSONObject category_obj = category_list.getJSONObject(i);
							String categoryname = category_obj.getString(TAG_NAME);
							String phone = category_obj.getString(TAG_PHONE);
							String place = category_obj.getString(TAG_PLACE);
							String store_url = category_obj.getString(TAG_IMAGE);
							String status = category_obj.getString(TAG_STATUS);

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", categoryname);
							map.put("place", place);
							map.put("phone", phone);
							map.put("image", store_url);
							map.put("status", status);
							
							// The category name from the Intent is copied into every row alongside
							// the shop fields.
							map.put("subcategoryname", subcategoryname);
							category_array.add(map);
						}

					} else {
						// onPostExecute still runs after this and binds whatever rows exist to the
						// finishing activity.
						runOnUiThread(new Runnable() {
							public void run() {
								Intent in = new Intent(getApplicationContext(),Empty_Class.class);
								startActivity(in);
								finish();
						
						
							}
						});
					}
				} catch (Exception e) {
					// Rows parsed before the exception remain in category_array for onPostExecute.
					Log.e("Shoppingdetails: error", e + "");
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
				}

				// The return value is unused, so onPostExecute gets null.
				return null;
			}

			@Override
			protected void onPostExecute(String json) {
				// dismiss the dialog after getting all products

				super.onPostExecute(json);
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// This already runs on the main thread, so the adapter is set immediately.
				runOnUiThread(new Runnable() {
							public void run() {

								lv_shopping.setAdapter(new ShoppingCategory_SubCat_Adapter(getApplicationContext(),category_array));
				}
							
						});
			}

		}

}
