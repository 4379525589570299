package com.norrorix.lapoglobalkottarakkara.business;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.Popup_image;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.Category_Adapter;
import com.norrorix.lapoglobalkottarakkara.adapter.Viewpager_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the ads for one fixed top-level category, then that category's list. Ads load first; the
 * category list is requested only after the ad task has finished, so only one progress dialog is
 * held in pDialog at a time.
 */
public class Business_Category extends AppCompatActivity
{
	ViewPager slidingimage;
	Handler mHandler = new Handler();
	Timer timer = new Timer();
	LoadImages loadImages = new LoadImages();
	int page = 0;
	JSONParser jsonParser = new JSONParser();
	JSONArray category_list = null;
	ArrayList<HashMap<String, String>> category_array = new ArrayList<HashMap<String,String>>();
	ArrayList<String> url_adimages = new ArrayList<String>();
	ArrayList<String> url_adimages_slider = new ArrayList<String>();
	private ProgressDialog pDialog;
	ArrayList<Bitmap> bm_images = new ArrayList<>();
	Bitmap bmp;
	private static String TAG_CATEGORIES = "data";
	private static String TAG_SUCCESS = "success",TAG_ICON ="catimage",TAG_NAME ="category",TAG_SUBCATID = "id";
	String business_category;
	ListView lv_subcategory;
	/**
	 * The top-level category id. It is sent both as catid for the ads and as id for the category
	 * list.
	 */
	int Business_catid = 5;

	public  int currentimageindex = 0;
	/**
	 * The timer's first tick comes 800 ms after the ads finish. Later ticks come every 1000 ms, so
	 * there is one slide per second.
	 */
	int delay = 800; // first slide after 800 ms
	int period = 1000; // slide every 1 sec.

	URL url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		lv_subcategory=(ListView)findViewById(R.id.lv_categorylist);
		business_category = String.valueOf(Business_catid);

		if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
			loadImages.execute();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(Business_Category.this).create();

			// Setting Dialog Title
			alertDialog.setTitle("No internet connection");

			// Setting Dialog Message
			alertDialog.setMessage("You are offline. Please check your internet connection");

			// Setting Icon to Dialog
			alertDialog.setIcon(R.drawable.internet);

			// Setting OK Button
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();

				}
			});

			// Showing Alert Message
			alertDialog.show();
		}
		// Each row keeps its category id in a TextView, and the id is read from there rather than
		// from position. The click opens the subcategory screen for that id.
		lv_subcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String catid = ((TextView) view.findViewById(R.id.tv_category_catid)).getText().toString();
				Intent in = new Intent(getApplicationContext(), Business_CategorySub.class);
				in.putExtra("subcategory",catid);
				in.putExtra("subcategoryname",((TextView) view.findViewById(R.id.tv_categoryname)).getText().toString());
				startActivity(in);
			}
		});



	}

	/**
	 * Downloads the ads before anything else on this screen. An ad whose type contains "1" is a
	 * popup and is decoded into a bitmap here. An ad whose type contains "2" only has its URL kept
	 * for the slider. The checks are substring matches tested in that order, so a type such as
	 * "12" counts as a popup.
	 */
	public class LoadImages extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				pDialog = new ProgressDialog(new ContextThemeWrapper(Business_Category.this,
						android.R.style.Theme_Holo_Light_Dialog));
			else
				pDialog = new ProgressDialog(Business_Category.this);
			pDialog.setMessage("Loading ads...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the advertisements from url
		 * */
		protected String doInBackground(String... args) {
			try {
				String url1 = Constants.URL + "getadvertisements.php?catid=" + business_category + "&appid=" + Constants.APP_ID;
				Log.e("businessad:url",url1);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				JSONObject json = jsonParser.makeHttpRequest(url1,
						"POST", params);
				Log.e("businessad:response", url1);
				int success = json.getInt("success");
				if (success == 1) {

					JSONArray data = json.getJSONArray("data");

					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						String url = c.getString("adv_url");
						String type = c.getString("adv_type");
						if (type.contains("1")) {

							url_adimages.add(url);
							Business_Category.this.url = new URL(url);
							// Popup images are fetched and decoded on the background thread
							// because this is network I/O. A failure here or anywhere in the loop
							// stops the loop and leaves the lists partly filled.
							try (InputStream in = Business_Category.this.url.openConnection().getInputStream()) {
								bmp = BitmapFactory.decodeStream(in);
							}
							// decodeStream answers null for data that is not an image
							if (bmp != null)
								bm_images.add(bmp);

						}
						else if (type.contains("2"))
						{
							url_adimages_slider.add(url);
						}


					}
				}
			} catch (Exception e) {
				// After an exception onPostExecute still runs, so the category load and the slider
				// timer start even when the ads failed.
				Log.e("businessad error", ""+e);
				if (pDialog.isShowing())
					pDialog.dismiss();

			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting the ads
			if (pDialog.isShowing())
				pDialog.dismiss();

			// Chaining here makes sure the category dialog is created only after the ad dialog has
			// been dismissed. Both tasks assign the same pDialog field.
			if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
				new LoadBusinessCategory().execute();
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(Business_Category.this).create();

				// Setting Dialog Title
				alertDialog.setTitle("No internet connection");

				// Setting Dialog Message
				alertDialog.setMessage("You are offline. Please check your internet connection");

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


			final Runnable mUpdateResults = new Runnable() {
				public void run() {
					AnimateandSlideShow();
				}
			};
			// The timer runs on its own thread and cannot touch views. Each tick is therefore
			// posted to mHandler, which belongs to the main thread. The timer starts even when
			// there are no slider URLs.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					mHandler.post(mUpdateResults);
				}
			}, delay, period);

			// This picks one popup at random. nextInt(size) returns 0 to size-1, so with 3 bitmaps
			// the index is 0, 1 or 2.
			if (bm_images.size() > 0) {
				// show one of the downloaded popup ads at random
				Popup_image imageDialog = new Popup_image();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				Random rm = new Random();
				int random = rm.nextInt(bm_images.size());

				bmp = bm_images.get(random);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The bitmap is passed to the fragment as PNG bytes under the key "url". The
				// quality value 100 has no effect for PNG, which is lossless.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				Bundle args = new Bundle();
				args.putByteArray("url",byteArray);
				imageDialog.setArguments(args);
				transaction.add(imageDialog, null);
				// The task can finish after the activity has saved its state.
				// commitAllowingStateLoss avoids the exception a plain commit would throw in that
				// case.
				transaction.commitAllowingStateLoss();
			}

		}



	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A closed screen stops its ad task and slide show, and its dialog goes with its window.
		loadImages.cancel(true);
		timer.cancel();
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}

	/**
	 * Runs on the main thread once per timer tick. It rebuilds the adapter from
	 * url_adimages_slider every time, then moves to the next page. With 3 slides, page goes 1, 2
	 * and then resets to 0.
	 */
	private void AnimateandSlideShow() {
		slidingimage = (ViewPager)findViewById(R.id.iv_category_advt);
		Viewpager_Adapter adapter = new Viewpager_Adapter(getApplicationContext(),url_adimages_slider);
		slidingimage.setAdapter(adapter);
		int total = adapter.getCount();
		if (page >= total - 1) {
			page = 0;
		} else {
			page++;

		}
		slidingimage.setCurrentItem(page, true);
	}
		/**
         * Background Async Task to Load all categories by making HTTP Request
         * */
        class LoadBusinessCategory extends AsyncTask<String, String, String> {

            /**
             * Before starting background thread Show Progress Dialog
             * */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    pDialog = new ProgressDialog(new ContextThemeWrapper(Business_Category.this,
                            android.R.style.Theme_Holo_Light_Dialog));
                else
                    pDialog = new ProgressDialog(Business_Category.this);
                pDialog.setMessage("Loading business categoreis...");
                pDialog.setCancelable(false);
                pDialog.show();
            }

            /**
             * getting All categories from url
             * */
            protected String doInBackground(String... args) {
                try {
                String url = Constants.URL +"getcategory.php";
                Log.e("business:url",url);
				// Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // id and appid go to jsonParser as parameters of a GET request, not in the URL
                // string.
                params.add(new BasicNameValuePair("id", business_category));
                params.add(new BasicNameValuePair("appid", Constants.APP_ID));
                // getting JSON string from URL
                JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
                    Log.e("business:resp", ""+json);

                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                // When success is not 1, the Empty_Class screen opens and this screen closes. That
                // work is posted to the UI thread because doInBackground runs off it.
                if (success == 1) {
                    // categories found
                    category_list = json.getJSONArray(TAG_CATEGORIES);

                    // looping through All Categories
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
						// These keys are what Category_Adapter receives for each row. Cat_Id is
						// the value that later comes back through tv_category_catid.
						map.put("Cat_Icon", icon);
						map.put("Cat_Id", catid);

                        // adding HashList to ArrayList
                        category_array.add(map);
                    }
                } else {
                    // no categories found
					runOnUiThread(new Runnable() {
						public void run() {
							Intent in = new Intent(getApplicationContext(), Empty_Class.class);
							startActivity(in);
							finish();
						}
					});

                }
                } catch (Exception e) {
                    // A malformed or failed reply ends here. The list is still set, with whatever
                    // rows were added before the error.
                    Log.e("business:error", ""+e);
                    if (pDialog.isShowing())
                        pDialog.dismiss();

                }

                return null;
            }

            /**
             * After completing background task Dismiss the progress dialog
             * **/
            protected void onPostExecute(String file_url) {
                // dismiss the dialog after getting all categories
                super.onPostExecute(file_url);
                if (pDialog.isShowing())
                    pDialog.dismiss();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Updating parsed JSON data into ListView
                        lv_subcategory.setAdapter(new Category_Adapter(getApplicationContext(), category_array));

                    }
                });

            }


        }
    }
