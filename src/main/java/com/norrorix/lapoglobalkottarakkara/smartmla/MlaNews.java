/*
 * Shows a list of news items for the MLA whose id arrives in the "mlaid" intent extra, fetched
 * from the server's getmlanews.php endpoint. onCreate checks connectivity, starts NewsLister and
 * sets the list's click listener. NewsLister fills the shared newsList on a worker thread and
 * binds it to the ListView through News_Adapter in onPostExecute. Tapping a row copies that row's
 * fields into extras and opens MlaNewsDescription. When the server reports no success, the
 * activity opens Empty_Class and finishes instead.
 */
package com.norrorix.lapoglobalkottarakkara.smartmla;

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
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.News_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MlaNews extends FragmentActivity
{

	ListView list;
	String mlaid;
	ArrayList<String> url_adimages = new ArrayList<String>();
	ArrayList<String> url_advideos = new ArrayList<String>();
	/**
	 * Written by NewsLister's worker thread and read by the click listener by row position; each
	 * map holds news_id, news_title, news_desc, news_thumb and a news_date that is always empty.
	 */
	ArrayList<HashMap<String, String>> newsList = new ArrayList<HashMap<String, String>>();
	public int currentimageindex = 0;
	/**
	 * Shared by onPreExecute, which creates it, and by the catch block and onPostExecute, which
	 * both dismiss it only if it is still showing.
	 */
	ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		// If the extra is absent this is null, and string concatenation later puts the text "null"
		// into the request URL.
		mlaid=getIntent().getStringExtra("mlaid");


		// When offline, no fetch starts; the dialog's OK button finishes the activity.
		if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext()))
		{

			new NewsLister().execute();
		}
		else
		{
			AlertDialog.Builder builder1 = new AlertDialog.Builder(MlaNews.this);
			builder1.setTitle("No internet connection");
			builder1.setMessage("You are offline. Please check your internet connection");
			builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					MlaNews.this.finish();
					}
			}).setIcon(R.drawable.internet).show();}

		// The listener is set even when offline. Row positions index newsList directly, which
		// matches the adapter because the adapter is built from the same list.
		list = (ListView) findViewById(R.id.lv_newslist);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{

				// Start new list activity
				Intent i = new Intent(getApplicationContext(),
						MlaNewsDescription.class);
				// sending news details to next activity
				i.putExtra("news_id", newsList.get(position).get("news_id"));
				i.putExtra("news_title", newsList.get(position).get("news_title"));
				i.putExtra("news_desc", newsList.get(position).get("news_desc"));
				// The thumbnail URL is sent under the key "news_image", which is the key
				// MlaNewsDescription reads for its image.
				i.putExtra("news_image", newsList.get(position).get("news_thumb"));

				// starting new activity
				startActivity(i);
			}
		});

	}

	/**
	 * The three generic String types are not used for data: no arguments are passed in, and the
	 * result is always null.
	 */
	class NewsLister extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// On API 11 and above the dialog gets a Holo light theme through a
			// ContextThemeWrapper; older versions use the activity's own theme.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				pDialog = new ProgressDialog(new ContextThemeWrapper(MlaNews.this, android.R.style.Theme_Holo_Light_Dialog));
			} else {
				pDialog = new ProgressDialog(MlaNews.this);
			}
			// showing progress dialog
			pDialog.setMessage("Loading news...");
			// Because the dialog can't be cancelled, the user can't interact until onPostExecute
			// dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();}

		protected String doInBackground(String... args)
		{
			try
			{
				String url_images = Constants.URL+"getmlanews.php?mlaid="+mlaid+"&appid="+Constants.APP_ID;
				// getting JSON string from URL
				Log.e("News:url ", url_images);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// The params list is empty, so mlaid and the app id reach the server only through
				// the URL query.
				JSONObject json = jParser.makeHttpRequest(url_images, "GET", params);

				// If the request yields no object, toString throws and the catch below handles it
				// like any other failure.
				Log.e("News:json ", json.toString());
				// A missing "success" key throws. Any value other than 1 is treated as an empty
				// result.
				int success = json.getInt("success");
				if (success == 1)
				{
					JSONArray products = json.getJSONArray("data");
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);
						// getString throws if any of the four keys is missing. That ends the loop,
						// but rows added before the bad element stay in newsList and are still
						// shown.
						String id = c.getString("nid");
						String title = c.getString("newstitle");
						String desc = c.getString("newsdesc");
						String thumb = c.getString("newsimage");
						HashMap<String, String> news = new HashMap<String, String>();

						news.put("news_id", id);
						news.put("news_title", title);
						news.put("news_desc", desc);
						news.put("news_thumb", thumb);
						news.put("news_date", "");
						newsList.add(news);
					}

				}
				else{
					// Toasts and activity changes must happen on the UI thread, so this is posted
					// there rather than run on the worker thread.
					runOnUiThread(new Runnable()
					{
						public void run() {
							Toast.makeText(getApplicationContext(), "Nothing To Display", Toast.LENGTH_SHORT).show();
							final Intent i = new Intent(getApplicationContext(), Empty_Class.class);
							// starting new activity
							MlaNews.this.startActivity(i);
							MlaNews.this.finish();

						}});}}
			catch (Exception e)
			{
				// After a failure, onPostExecute still runs and binds whatever rows were
				// collected, possibly none.
				Log.e("News:error", "" + e);
				if (pDialog.isShowing())
				{
					pDialog.dismiss();
				}
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// The adapter is built even when newsList is empty or the activity is already
			// finishing after the no-data branch.
			News_Adapter adapter = new News_Adapter(MlaNews.this, newsList);

			list.setAdapter(adapter);

		}

	}

}
