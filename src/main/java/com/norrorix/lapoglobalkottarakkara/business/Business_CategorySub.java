package com.norrorix.lapoglobalkottarakkara.business;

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

/**
 * One screen level of the category tree. Tapping a row opens another instance of this same
 * activity with the chosen id. Levels keep nesting until the server reports no subcategories; that
 * level then lists businesses instead.
 */
public class Business_CategorySub extends Activity
{
	JSONParser jsonParser = new JSONParser();
	JSONArray category_list = null;
	ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String,String>>();
	private ProgressDialog pDialog;
	private static String TAG_CATEGORIES = "data";
	private static String TAG_SUCCESS = "success",TAG_ICON ="catimage",TAG_NAME ="category",TAG_SUBCATID = "id";
	String business_subcategory,subcategoryname;
	/**
	 * JSON field names for business rows, used only by LoadBusiness.
	 */
	public static String TAG_STATUS = "status",TAG_NAMES = "business_name",TAG_PHONE = "contact_phone",TAG_PLACE = "business_place",TAG_IMAGE = "business_icon";
	ListView lv_category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		lv_category=(ListView)findViewById(R.id.lv_list);
		// "subcategory" is the id for this level and "subcategoryname" its name; both are read
		// before the task that sends the id starts.
		Intent in =getIntent();
		business_subcategory = in.getStringExtra("subcategory");
		subcategoryname = in.getStringExtra("subcategoryname");

		if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
			new LoadBusinessCategory().execute();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(
					Business_CategorySub.this).create();

			// Setting Dialog Title
			alertDialog.setTitle("No internet connection");

			// Setting Dialog Message
			alertDialog
					.setMessage("You are offline. Please check your internet connection");

			// Setting Icon to Dialog
			alertDialog.setIcon(R.drawable.internet);
			alertDialog.setCancelable(false);

			// Setting OK Button
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();

				}
			});

			// Showing Alert Message
			alertDialog.show();
		}
		lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The id and name are read from the tapped row's views and passed to the next
				// level.
				String catid = ((TextView) view.findViewById(R.id.tv_category_catid)).getText().toString();
				String subcategoryname = ((TextView) view.findViewById(R.id.tv_categoryname)).getText().toString();
				Intent in = new Intent(getApplicationContext(), Business_CategorySub.class);
				in.putExtra("subcategory",catid);
				in.putExtra("subcategoryname",subcategoryname);
				startActivity(in);
			}
		});
	}

	/**
         * Background Async Task to Load the subcategories by making HTTP Request
         * */
        class LoadBusinessCategory extends AsyncTask<String, String, String> {

            /**
             * Before starting background thread Show Progress Dialog
             * */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    pDialog = new ProgressDialog(new ContextThemeWrapper(Business_CategorySub.this,
                            android.R.style.Theme_Holo_Light_Dialog));
                else
                    pDialog = new ProgressDialog(Business_CategorySub.this);
                pDialog.setMessage("Loading business subcategories...");
                pDialog.setCancelable(false);
                pDialog.show();
            }

            /**
             * getting All subcategories from url
             * */
            protected String doInBackground(String... args) {
                try {
                // The id and appid are placed in the query string, so params stays empty.
                String url = Constants.URL +"getcategory.php?id="+business_subcategory+"&appid=" + Constants.APP_ID;
                Log.e("businesssubcate:url",url);
				// Building Parameters
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

                // getting JSON string from URL
                JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
                    Log.e("businesssubcate:resp", ""+json);

                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                // Only the success == 1 branch adds rows. When the fallback runs, category_array
                // stays empty, and LoadBusiness fills a list of its own.
                if (success == 1) {

                    category_list = json.getJSONArray(TAG_CATEGORIES);

                    for (int i = 0; i < category_list.length(); i++) {
                        JSONObject c = category_list.getJSONObject(i);

                        // Storing each json item values in variable
						String name = c.getString(TAG_NAME);
						String icon = c.getString(TAG_ICON);
						String catid = c.getString(TAG_SUBCATID);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put("Cat_Name", name);
						map.put("Cat_Icon", icon);
						map.put("Cat_Id", catid);

                        // adding HashList to ArrayList
                        category_array.add(map);
                    }
                } else {
                    // no subcategories found, load the businesses of this category instead
					runOnUiThread(new Runnable() {
						public void run() {
							if (pDialog.isShowing())
								pDialog.dismiss();
							new LoadBusiness().execute();
						}
					});

                }
                } catch (Exception e) {
                    Log.e("businesssubcate:error", ""+e);
                    if (pDialog.isShowing())
                        pDialog.dismiss();

                }

                return null;
            }

            /**
             * After completing background task Dismiss the progress dialog
             * **/
            protected void onPostExecute(String file_url) {
                // dismiss the dialog after getting all subcategories
                super.onPostExecute(file_url);
                // This still runs on the fallback path and sets an empty Category_Adapter.
                // LoadBusiness later replaces that adapter with its own business list.
                if (pDialog.isShowing())
                    pDialog.dismiss();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Updating parsed JSON data into ListView
						lv_category.setAdapter(new Category_Adapter(getApplicationContext(), category_array));

                    }
                });

            }

			/**
			 * Lists the businesses of business_subcategory. It reuses category_list from the
			 * enclosing screen.
			 */
			class LoadBusiness extends AsyncTask<String, String, String> {
				// Its own dialog and rows: the subcategory task's onPostExecute, which can run after this
				// task has started, closes only its own dialog and binds only its own list.
				private ProgressDialog pDialog;
				ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String, String>>();

				/**
				 * Before starting background thread Show Progress Dialog
				 * */
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						pDialog = new ProgressDialog(new ContextThemeWrapper(Business_CategorySub.this,
								android.R.style.Theme_Holo_Light_Dialog));
					else
						pDialog = new ProgressDialog(Business_CategorySub.this);
					pDialog.setMessage("Loading details....");
					pDialog.setCancelable(false);
					pDialog.show();
				}

				/**
				 * getting the business details from url
				 * */
				protected String doInBackground(String... args) {
					try {
						// The business list is keyed by catid, using the same id that was sent to
						// getcategory.php.
						String url = Constants.URL +"getbusinessdetails.php?catid="+business_subcategory+"&appid=" + Constants.APP_ID;
						Log.e("businessdetail:url", url);
						// Building Parameters
						ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

						// getting JSON string from URL
						JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
						Log.e("businessdetail:resp", ""+json);

						// Checking for SUCCESS TAG
						int success = json.getInt(TAG_SUCCESS);

						if (success == 1) {

							category_list = json.getJSONArray(TAG_CATEGORIES);

							for (int i = 0; i < category_list.length(); i++) {
								JSONObject c = category_list.getJSONObject(i);

								// Storing each json item values in variable
								String name = c.getString(TAG_NAMES);
								String phone = c.getString(TAG_PHONE);
								String place = c.getString(TAG_PLACE);
								String status = c.getString(TAG_STATUS);
								String image = c.getString(TAG_IMAGE);

								// creating new HashMap
								HashMap<String, String> map = new HashMap<String, String>();

								// adding each child node to HashMap key => value
								map.put("name", name);
								map.put("place", place);
								map.put("phone", phone);
								map.put("status", status);
								map.put("image",image);
								// The level's name is copied into every business row so the row
								// adapter can show it.
								map.put("subcategoryname",subcategoryname);



								// adding HashList to ArrayList
								category_array.add(map);
							}
						} else {
							// no businesses found
							runOnUiThread(new Runnable() {
								public void run() {
									// No businesses and no subcategories at this level, so the
									// Empty_Class screen opens and this level closes.
									Intent in = new Intent(getApplicationContext(), Empty_Class.class);
									startActivity(in);
									finish();
								}
							});

						}
					} catch (Exception e) {
						Log.e("businessdetail:error", ""+e);
						if (pDialog.isShowing())
							pDialog.dismiss();

					}

					return null;
				}

				/**
				 * After completing background task Dismiss the progress dialog
				 * **/
				protected void onPostExecute(String file_url) {
					// dismiss the dialog after getting the business details
					super.onPostExecute(file_url);
					if (pDialog.isShowing())
						pDialog.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							// Updating parsed JSON data into ListView
							lv_category.setAdapter(new ShoppingCategory_SubCat_Adapter(getApplicationContext(), category_array));

						}
					});

				}

        }
    }
}
