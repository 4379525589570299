/*
 * Fetches the recipe list from the server and shows it as a two-column grid; tapping a cell opens
 * KitchenDescription with that recipe's map. onActivityCreated wires the RecyclerView and adapter.
 * It then starts KitchenData when the network is available, or shows a dialog that closes the host
 * activity. KitchenData appends each returned record to three parallel lists in the background,
 * then builds grid items from the image and title lists on the UI thread. Click positions index
 * kitchen_list, which was filled in the same order as those items.
 */
package com.norrorix.lapoglobalkottarakkara.kitchen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrorix.lapoglobalkottarakkara.Empty_Class;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.Kitchen_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.GridMarginDecoration;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;
import com.norrorix.lapoglobalkottarakkara.classes.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class KitchenSingle extends Fragment implements
		Kitchen_Adapter.OnGridItemSelectedListener {
	public static KitchenSingle newInstance() {
		return new KitchenSingle();
	}

	JSONParser jParser = new JSONParser();
	ProgressDialog pDialog;
	/**
	 * Parallel lists: entry i of each describes the same recipe, because all three are appended
	 * together per record. They are never cleared, so each KitchenData run adds to them.
	 */
	ArrayList<String> kitchen_images = new ArrayList<String>();
	ArrayList<String> kitchen_titles = new ArrayList<String>();
	ArrayList<HashMap<String, String>> kitchen_list = new ArrayList<HashMap<String, String>>();
	// RecyclerView, Adapter, GridLayoutManager
	private RecyclerView lvSingle;
	private Kitchen_Adapter singleListAdapter;
	private GridLayoutManager gridLayoutManager;
	// Context
	private Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for onActivityCreated, which runs after attach and needs it for the layout manager
		// and item decoration.
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.kitchen_recycler, container,
				false);
		lvSingle = (RecyclerView) rootView.findViewById(R.id.lvSingle);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Adapter
		singleListAdapter = new Kitchen_Adapter(this,getActivity());
		// GridLayoutManager
		gridLayoutManager = new GridLayoutManager(context, 2);
		// Setting Properties to the RecyclerView
		lvSingle.setLayoutManager(gridLayoutManager);
		lvSingle.addItemDecoration(new GridMarginDecoration(context, 2, 2, 2,
				2));
		lvSingle.setAdapter(singleListAdapter);
		// Preparing the list of items
		if (ConnectionStatus.isNetworkConnectionAvailable(getActivity())) {
			new KitchenData().execute();
		} else {
			new AlertDialog.Builder(getActivity())
					.setTitle("No internet connection")
					.setMessage(
							"You are offline. Please check your internet connection")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Finishing the host activity leaves the screen, since there is
							// nothing to show offline; the dialog is not cancelable, so OK is the
							// only way out.
							getActivity().finish();
						}
					}).setIcon(R.drawable.internet).show();
		}
	}

	@Override
	public void onGridItemClick(View view, int position) {
		Intent intent = new Intent(getActivity(), KitchenDescription.class);
		HashMap<String, String> item = kitchen_list.get(position);
		// HashMap is Serializable, so the whole record travels as the "data" extra that
		// KitchenDescription reads back.
		intent.putExtra("data", item);
		startActivity(intent);
	}

	class KitchenData extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				pDialog = new ProgressDialog(
						new ContextThemeWrapper(getActivity(),
								android.R.style.Theme_Holo_Light_Dialog));
			} else {
				pDialog = new ProgressDialog(getActivity());
			}

			pDialog.setMessage("Loading");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			try {
				// The app id travels in the query string; the params list sent with the POST stays
				// empty.
				String requestURL = Constants.URL
						+ "getkitchendetails.php?appid=" + Constants.APP_ID;
				Log.e("kitchen:url", requestURL);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// getting JSON string from URL
				JSONObject json = jParser.makeHttpRequest(requestURL, "POST",
						params);
				Log.e("kitchen:response", json + "");

				// A response without "success" makes getInt throw, which lands in the catch below
				// and leaves the lists empty.
				int success = json.getInt("success");

				if (success == 1) {
					JSONArray data = json.getJSONArray("data");

					// getString throws on a record missing any of the four keys, but records added
					// before it stay in the lists. Example: a bad third record leaves a grid of
					// two items.
					for (int i = 0; i < data.length(); i++) {
						JSONObject jsonData = data.getJSONObject(i);

						// Storing each json item in variable
						String recipeid = jsonData.getString("recipeid");
						String title = jsonData.getString("title");
						String image = jsonData.getString("image");
						String description = jsonData
								.getString("description");

						kitchen_images.add(image);
						kitchen_titles.add(title);

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("recipeid", recipeid);
						map.put("title", title);
						map.put("image", image);
						map.put("description", description);
						kitchen_list.add(map);

					}
				} else {
					// doInBackground runs off the main thread, so starting the empty screen is
					// posted to the UI thread; any success value other than 1 lands here.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Intent intent = new Intent(getActivity(),
									Empty_Class.class);
							startActivity(intent);
							getActivity().finish();
						}
					});
				}

			} catch (Exception e) {
				Log.e("kitchen:error", e + "");
				// onPostExecute still runs after this and checks isShowing again, so the dialog is
				// not dismissed twice.
				if (pDialog.isShowing())
					pDialog.dismiss();
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, including after a failure, and builds items
		 * from whatever the lists hold.
		 */
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after loading the recipes
			super.onPostExecute(file_url);

			if (pDialog.isShowing())
				pDialog.dismiss();

			List<Single> singles = new ArrayList<Single>();
			// kitchen_titles has the same length as kitchen_images because both grow by one per
			// record.
			for (int i = 0; i < kitchen_images.size(); i++) {
				Single single = new Single();
				single.setImg(kitchen_images.get(i));
				single.setTitle(kitchen_titles.get(i));
				singles.add(single);
			}
			singleListAdapter.addAll(singles);
		}
	}
}
