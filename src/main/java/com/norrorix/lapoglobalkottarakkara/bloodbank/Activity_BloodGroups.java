/*
 * Shows eight blood-group buttons, a quote line and an ad slider, and sends the user on to the
 * donor list or donor registration. When the network is up, onCreate starts LoadImages, which
 * fetches ad entries in the background and sorts their URLs by type. Its onPostExecute then starts
 * LoadQuotes and a Timer, whose ticks are posted through mHandler to AnimateandSlideShow on the
 * main thread. Both tasks assign their progress dialog to the shared pDialog, so it refers to
 * whichever dialog was made last. onDestroy cancels LoadImages and the timer and dismisses
 * whatever dialog pDialog holds.
 */
package com.norrorix.lapoglobalkottarakkara.bloodbank;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.Viewpager_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_BloodGroups extends AppCompatActivity {

	Button btn_apos,btn_bpos,btn_abpos,btn_opos,btn_aneg,btn_bneg,btn_abneg,btn_oneg,bt_donate;
	ViewPager slidingimage;
	
	ProgressDialog pDialog;
	TextView quotes;
	URL url;
	Bitmap bmp;
	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();
	/**
	 * LoadImages fills this with URLs whose adv_type contains "1". For each one, bm_images gets
	 * the decoded bitmap, which is null when BitmapFactory cannot decode the stream.
	 */
	ArrayList<String> url_adimages = new ArrayList<String>();
	/**
	 * LoadImages fills this with URLs whose adv_type contains "2" but not "1"; this is the list
	 * the slider adapter shows.
	 */
	ArrayList<String> url_adimages_slider = new ArrayList<String>();
	/**
	 * LoadQuotes fills this with quote texts, and one of them is picked at random for the quotes
	 * view.
	 */
	ArrayList<String> url_quotes = new ArrayList<String>();
	ArrayList<Bitmap> bm_images = new ArrayList<Bitmap>();
	/**
	 * Holds the id of the last tapped group button; setcolor uses it to choose which button to
	 * highlight.
	 */
	int choose_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_bank);
		
		/* Check the Network Connection availability*/
		if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
			// loadImages is created when the activity is constructed, so it already exists here.
			// An AsyncTask can run only once, so the ads are fetched once for each instance of
			// this screen.
			loadImages.execute();
		} else {
			// When offline, no task or timer starts. The dialog cannot be dismissed by back or an
			// outside touch, and its OK button closes this screen.
			new AlertDialog.Builder(this).setTitle("No internet connection")
					.setMessage("You are offline. Please check your internet connection")
					.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setIcon(R.drawable.internet).show();
		}
		
		//...........Initialize the screen fields...........//
		btn_apos = (Button) findViewById(R.id.BT_BG_Apos);
		btn_bpos = (Button) findViewById(R.id.BT_BG_Bpos);
		btn_abpos = (Button) findViewById(R.id.BT_BG_ABpos);
		btn_opos = (Button) findViewById(R.id.BT_BG_Opos);
		
		btn_aneg = (Button) findViewById(R.id.BT_BG_Aneg);
		btn_bneg = (Button) findViewById(R.id.BT_BG_Bneg);
		btn_abneg = (Button) findViewById(R.id.BT_BG_ABneg);
		btn_oneg = (Button) findViewById(R.id.BT_BG_Oneg);
		bt_donate = (Button) findViewById(R.id.bt_donate);
		quotes = (TextView) findViewById(R.id.tv_quotes);
		
		/*Click on blood group A+*/
		btn_apos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Each group button highlights itself, passes its group as the "bloodgroup" extra
				// and finishes this screen. Activity_DonorList starts this screen again when back
				// is pressed there.
				choose_button = v.getId();
				setcolor(choose_button);
				Intent intent = new Intent(getApplicationContext(), Activity_DonorList.class);
				// The "bloodgroup" extra is sent URL-encoded as the bgroup query parameter by
				// Activity_DonorList.
				intent.putExtra("bloodgroup", "A+");
				startActivity(intent);
				finish();
			}
		});
		
		/*Click on blood group B+*/
		btn_bpos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				choose_button = v.getId();
				setcolor(choose_button);
				Intent intent = new Intent(getApplicationContext(), Activity_DonorList.class);
				intent.putExtra("bloodgroup", "B+");
				startActivity(intent);
				finish();
			}
		});
		
		/*Click on blood group AB+*/
		btn_abpos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				choose_button = v.getId();
				setcolor(choose_button);
				Intent intent = new Intent(getApplicationContext(), Activity_DonorList.class);
				intent.putExtra("bloodgroup", "AB+");
				startActivity(intent);
				finish();
			}
		});
		
		/*Click on blood group O+*/
		btn_opos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				choose_button = v.getId();
				setcolor(choose_button);
				Intent intent = new Intent(getApplicationContext(), Activity_DonorList.class);
				intent.putExtra("bloodgroup", "O+");
				startActivity(intent);
				finish();
			}
		});
		/*Click on blood group A-*/
		btn_aneg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				choose_button = v.getId();
				setcolor(choose_button);
				Intent intent = new Intent(getApplicationContext(), Activity_DonorList.class);
				intent.putExtra("bloodgroup", "A-");
				startActivity(intent);
				finish();
			}
		});
		/*Click on blood group B-*/
		btn_bneg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				choose_button = v.getId();
				setcolor(choose_button);
				Intent intent = new Intent(getApplicationContext(), Activity_DonorList.class);
				intent.putExtra("bloodgroup", "B-");
				startActivity(intent);
				finish();
			}
		});
		/*Click on blood group AB-*/
		btn_abneg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				choose_button = v.getId();
				setcolor(choose_button);
				Intent intent = new Intent(getApplicationContext(), Activity_DonorList.class);
				intent.putExtra("bloodgroup", "AB-");
				startActivity(intent);
				finish();
			}
		});
		/*Click on blood group O-*/
		btn_oneg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				choose_button = v.getId();
				setcolor(choose_button);
				Intent intent = new Intent(getApplicationContext(), Activity_DonorList.class);
				intent.putExtra("bloodgroup", "O-");
				startActivity(intent);
				finish();
			}
		});
		
		//..................................................................//
		bt_donate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The donate button also finishes this screen after opening
				// Activity_DonorRegistration.
				Intent intent = new Intent(getApplicationContext(), Activity_DonorRegistration.class);
				startActivity(intent);
				finish();
			}
		});

	}

	//......................Animation Starts........................................//
	int page = 0;
	public int currentimageindex = 0;
	int delay = 800; // Delay for 800 msec.
	int period = 1000; // Repeat every 1000 msec.
	/**
	 * Built without a looper argument, so it posts to the looper of the thread that constructs the
	 * activity, which is the main thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * There is one Timer per activity, and once cancelled in onDestroy it can take no new tasks.
	 */
	Timer timer = new Timer();
	LoadImages loadImages = new LoadImages();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A closed screen stops its ad task and slide show, and its dialog goes with its window.
		loadImages.cancel(true);
		timer.cancel();
		// pDialog is still null when the screen opened offline, because no task ever ran; hence
		// the check.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}

	/**
	 * Runs on each timer tick. It binds a new Viewpager_Adapter over url_adimages_slider and then
	 * moves one page forward, wrapping around. With no slides, size is 0, so page >= -1 holds and
	 * page stays 0.
	 */
	private void AnimateandSlideShow() {

		// Auto start of viewpager
		slidingimage = (ViewPager) findViewById(R.id.blood_advt);
		Viewpager_Adapter adapter = new Viewpager_Adapter(getApplicationContext(), url_adimages_slider);
		
		slidingimage.setAdapter(adapter);
		
		 final PagerAdapter adapter1 = slidingimage.getAdapter();
         final int size = adapter1.getCount();

		// page runs up to the last page before wrapping, e.g. with 3 slides it goes 1, 2, 0.
		if (page >= size - 1) {
            page = 0;
        } else {
            page++;
        }
		slidingimage.setCurrentItem(page, true);
		
	}
	
//**************************************Animation Ends**************************************************//	
	
	//set colors for the blood group
	public void setcolor(int choose_button){
			// All eight buttons are first reset to a white background with #ad1c1c text. The
			// switch then reverses those colours on the tapped button only. An id that matches no
			// case leaves all eight in the reset state.
			btn_apos.setBackgroundResource(R.color.white);
			btn_apos.setTextColor(Color.parseColor("#ad1c1c"));
			btn_aneg.setBackgroundResource(R.color.white);
			btn_aneg.setTextColor(Color.parseColor("#ad1c1c"));
			btn_bpos.setBackgroundResource(R.color.white);
			btn_bpos.setTextColor(Color.parseColor("#ad1c1c"));
			btn_bneg.setBackgroundResource(R.color.white);
			btn_bneg.setTextColor(Color.parseColor("#ad1c1c"));
			btn_abpos.setBackgroundResource(R.color.white);
			btn_abpos.setTextColor(Color.parseColor("#ad1c1c"));
			btn_abneg.setBackgroundResource(R.color.white);
			btn_abneg.setTextColor(Color.parseColor("#ad1c1c"));
			btn_opos.setBackgroundResource(R.color.white);
			btn_opos.setTextColor(Color.parseColor("#ad1c1c"));
			btn_oneg.setBackgroundResource(R.color.white);
			btn_oneg.setTextColor(Color.parseColor("#ad1c1c"));
			
			
			switch(choose_button){
			
			case R.id.BT_BG_ABneg:
				btn_abneg.setBackgroundColor(Color.parseColor("#ad1c1c"));	
				btn_abneg.setTextColor(Color.parseColor("#ffffff"));	
				break;
			case R.id.BT_BG_ABpos:
					btn_abpos.setBackgroundColor(Color.parseColor("#ad1c1c"));
					btn_abpos.setTextColor(Color.parseColor("#ffffff"));
					break;
			case R.id.BT_BG_Aneg:
					btn_aneg.setBackgroundColor(Color.parseColor("#ad1c1c"));
					btn_aneg.setTextColor(Color.parseColor("#ffffff"));
					break;
			case R.id.BT_BG_Apos:
					btn_apos.setBackgroundColor(Color.parseColor("#ad1c1c"));
					btn_apos.setTextColor(Color.parseColor("#ffffff"));
					break;
			case R.id.BT_BG_Bneg:
					btn_bneg.setBackgroundColor(Color.parseColor("#ad1c1c"));
					btn_bneg.setTextColor(Color.parseColor("#ffffff"));
					break;
			case R.id.BT_BG_Bpos:
					btn_bpos.setBackgroundColor(Color.parseColor("#ad1c1c"));	
					btn_bpos.setTextColor(Color.parseColor("#ffffff"));	
					break;
			case R.id.BT_BG_Oneg:
					btn_oneg.setBackgroundColor(Color.parseColor("#ad1c1c"));
					btn_oneg.setTextColor(Color.parseColor("#ffffff"));
					break;
			case R.id.BT_BG_Opos:
					btn_opos.setBackgroundColor(Color.parseColor("#ad1c1c"));
					btn_opos.setTextColor(Color.parseColor("#ffffff"));
					break;
				
			}
		}
		
	//.........................Class to load quotes on the layout....................................//
	public class LoadQuotes extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This replaces the shared pDialog. LoadImages dismisses its own dialog before
			// starting this task, so the old dialog is not lost while still showing.
			pDialog = new ProgressDialog(Activity_BloodGroups.this);
			pDialog.setMessage("Loading quotes...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			try {
				
				String url_bloodquotes= Constants.URL +"getbloodquote.php?";
				Log.e("bloodquotes:url", url_bloodquotes);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				JSONObject response = jParser.makeHttpRequest(url_bloodquotes, "POST", params);
				Log.e("bloodquotes:response", response.toString());
				// Only a reply whose success field is 1 adds quotes. Any other value leaves
				// url_quotes empty, and the fixed line is shown.
				if (response.getInt("success") == 1) {
					JSONArray products = response.getJSONArray("data");
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);
						
						// Storing each json item in variable
						String quote = c.getString("quotetext");
						Log.e("Blood Quote", quote);
						url_quotes.add(quote);
						
					}		
				}

			} catch (Exception e) {
				// Any exception, from the request or a malformed reply, ends the loop. Quotes read
				// before it stay in the list, and onPostExecute still runs because the exception
				// is caught here.
				Log.e("bloodquotes:error", "" + e);
				if (pDialog.isShowing())
					pDialog.dismiss();
				

			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (pDialog.isShowing())
				pDialog.dismiss();
			
				// nextInt(size) gives an index from 0 to size-1; for example, 4 quotes give 0 to
				// 3. The chosen text is then wrapped in quotation marks.
				if (url_quotes.size() == 0) {
					quotes.setText("Give blood, Give life");
				}else {
					Random rand = new Random();
					int randomNum = rand.nextInt(url_quotes.size());
					String a = url_quotes.get(randomNum);
					quotes.setText(" \"" + a + "\" ");
				}
		}
	}
	
	//.........................Class to load images on the layout....................................//
	public class LoadImages extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Activity_BloodGroups.this);
			pDialog.setMessage("Loading ads...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			try {
				
				// The category and app id are sent in the query string, and the params list passed
				// with the request is empty.
				String url_advertisements = Constants.URL + "getadvertisements.php?catid=2&appid=" + Constants.APP_ID;
				Log.e("bloodads:url", url_advertisements);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				JSONObject response = jParser.makeHttpRequest(url_advertisements, "POST", params);
				Log.e("bloodads:response", response.toString());
				if (response.getInt("success") == 1) {
					JSONArray products = response.getJSONArray("data");
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);

						// Storing each json item in variable
						String adv_url = c.getString("adv_url");
						String adv_type = c.getString("adv_type");
						// contains is used, not equals, so a type such as "12" takes this first
						// branch, and the "2" branch only catches types without a "1". Type-1
						// images are downloaded here on the background thread, one at a time.
						if (adv_type.contains("1")){
						url_adimages.add(adv_url);
						url = new URL(adv_url);
						// try-with-resources closes the stream even if decoding throws.
						try (InputStream in = url.openConnection().getInputStream()) {
							bmp = BitmapFactory.decodeStream(in);
						}
						bm_images.add(bmp);
						}
						else if (adv_type.contains("2")){
						url_adimages_slider.add(adv_url);
						}
					}

				}
			} catch (Exception e) {
				// One failure ends the whole loop but keeps the entries already added. The
				// exception is caught, so onPostExecute still starts the quotes task and the
				// slider with whatever was collected.
				Log.e("bloodads:error", "" + e);
				if (pDialog.isShowing())
					pDialog.dismiss();

			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// Dismissing must come first. Starting LoadQuotes runs its onPreExecute at once on
			// this thread, and that replaces pDialog with a new dialog.
			if (pDialog.isShowing())
				pDialog.dismiss();
			
			//........Call LoadQuotes class....//
			new LoadQuotes().execute();			

			// The task is scheduled at a fixed rate: the first run comes delay (800 ms) after
			// scheduling, then one every period (1000 ms).
			Runnable mUpdateResults = new Runnable() {
				public void run() {
					AnimateandSlideShow();
				}
			};
			// Advance the slider periodically on the UI thread
			timer.scheduleAtFixedRate(new TimerTask() {

				public void run() {
					// TimerTask runs on the Timer's own thread, so it only posts the Runnable. The
					// ViewPager is then touched on the main thread.
					mHandler.post(mUpdateResults);

				}

			}, delay, period);

		}
	}
}
