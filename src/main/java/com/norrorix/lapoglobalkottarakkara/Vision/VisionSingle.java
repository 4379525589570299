/*
 * A fragment that loads vision entries from the server into a two-column grid and opens
 * VisionDescription for a tapped cell. onActivityCreated gives the RecyclerView an empty
 * Kitchen_Adapter, then starts the KitchenData task if a network is available. The task fills
 * three parallel lists: images, titles and full maps. onPostExecute turns the first two into
 * Single cells for the adapter, and a click reads the map at the same index. A success flag other
 * than 1 opens Empty_Class and finishes the host activity.
 */
package com.norrorix.lapoglobalkottarakkara.Vision;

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

public class VisionSingle extends Fragment implements Kitchen_Adapter.OnGridItemSelectedListener {


    /**
     * Set in onAttach, which runs before onActivityCreated, so it is available for the layout
     * manager and decoration.
     */
    private Context context;
    private RecyclerView lvSingle;
    private GridLayoutManager gridLayoutManager;
    private Kitchen_Adapter singleListAdapter;
    JSONParser jParser = new JSONParser();
    /**
     * The three lists are appended in the same loop iteration, so index i in each refers to the
     * same JSON entry.
     */
    ArrayList<String> kitchen_images = new ArrayList<>();
    ArrayList<String> kitchen_titles = new ArrayList<>();
    ArrayList<HashMap<String, String>> kitchen_list = new ArrayList<>();
    ProgressDialog pDialog;

    /**
     * The fragment takes no arguments; all its data comes from the network.
     */
    public static VisionSingle newInstance() {
        return new VisionSingle();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.kitchen_recycler, container, false);
        lvSingle = v.findViewById(R.id.lvSingle);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing this as the listener routes grid taps to onGridItemClick.
        singleListAdapter = new Kitchen_Adapter(this,getActivity());
        // Two columns, so four entries fill two rows.
        gridLayoutManager = new GridLayoutManager(context, 2);
        lvSingle.setLayoutManager(gridLayoutManager);
        lvSingle.addItemDecoration(new GridMarginDecoration(context, 2, 2, 2, 2));
        lvSingle.setAdapter(singleListAdapter);

        // When offline, OK on the dialog finishes the host activity, not just this fragment.
        if (ConnectionStatus.isNetworkConnectionAvailable(getActivity())) {
            new KitchenData().execute();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("No internet connection")
                    .setMessage("You are offline. Please check your internet connection")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    })
                    .setIcon(R.drawable.internet)
                    .show();
        }


    }


    @Override
    public void onGridItemClick(View v, int position) {
        Intent i = new Intent(getActivity(), VisionDescription.class);
        // The position indexes kitchen_list directly because the adapter cells were built in the
        // same order; HashMap is Serializable, so it travels as an extra.
        i.putExtra("data", kitchen_list.get(position));
        startActivity(i);
    }

    class KitchenData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(getActivity());
            }
            pDialog.setMessage("Loading");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The params list is empty, so the app id travels only in the query string.
                String url = Constants.URL + "get_vision.php?appid=" + Constants.APP_ID;
                Log.e("kitchen:url", url);
                List<NameValuePair> params = new ArrayList<>();
                JSONObject json = jParser.makeHttpRequest(url, "POST", params);
                // Concatenating json logs "null" rather than throwing; a null json then fails at
                // getInt and goes to the catch block.
                Log.e("kitchen:response", "" + json);
                int success = json.getInt("success");
                if (success == 1) {

                    JSONArray jsonArray = json.getJSONArray("data");
                    // A missing field throws and stops the loop, leaving the entries added so far
                    // in all three lists; with three entries where the second lacks "image", only
                    // the first survives.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject vision = jsonArray.getJSONObject(i);
                        String id = vision.getString("visionid");
                        String title = vision.getString("title");
                        String image = vision.getString("image");
                        String description = vision.getString("description");
                        kitchen_images.add(image);
                        kitchen_titles.add(title);
                        HashMap<String, String> map = new HashMap<>();
                        // The id is stored under "recipeid"; the other keys are what
                        // VisionDescription reads.
                        map.put("recipeid", id);
                        map.put("title", title);
                        map.put("image", image);
                        map.put("description", description);
                        kitchen_list.add(map);
                    }
                } else {
                    // no visions found
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Intent i = new Intent(getActivity(), Empty_Class.class);
                            startActivity(i);
                            getActivity().finish();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("kitchen:error", "" + e);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // One Single per image/title pair; both lists have the same size because they are
            // filled together, so five entries give five cells.
            List<Single> singles = new ArrayList<>();
            for (int i = 0; i < kitchen_images.size(); i++) {
                Single single = new Single();
                single.setImg(kitchen_images.get(i));
                single.setTitle(kitchen_titles.get(i));
                singles.add(single);
            }
            // The adapter receives whatever was parsed, even after a partial failure.
            singleListAdapter.addAll(singles);
        }
    }
}
