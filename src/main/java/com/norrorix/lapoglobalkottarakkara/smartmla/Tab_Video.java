/*
 * A gallery tab that fetches the video entries of an MLA, lists their thumbnails, and plays the
 * tapped video. onActivityCreated attaches a click listener, then starts GalleryVideoLoader when a
 * connection is reported or shows an alert that closes the host activity. For each JSON object the
 * loader adds one entry to each of three lists: the thumbnail URL to imageList, the mlaid to
 * imageidList, and a map of all four fields to videoList. onPostExecute builds
 * Gallery_Video_Adapter from the first two lists. The click listener reads videoList at the tapped
 * position, so it relies on all three lists keeping the same order.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.Gallery_Video_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;
import com.norrorix.lapoglobalkottarakkara.classes.VideoActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_Video extends Fragment {
    // JSON parser class
    JSONParser jParser = new JSONParser();
    /**
     * Thumbnail URLs taken from "gallery_thumbnail", passed to the adapter as its image array.
     */
    ArrayList<String> imageList = new ArrayList<String>();
    /**
     * The "mlaid" value of each video, at the same index as its thumbnail.
     */
    ArrayList<String> imageidList = new ArrayList<String>();
    /**
     * One map per video with the keys gid, mlaid, gallery_thumbnail and gallery_video_url; only
     * gallery_video_url is read back, by the click listener.
     */
    ArrayList<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();

    // ListView
    ListView list;

    // Progress Dialog
    ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        list = (ListView) getView().findViewById(R.id.lv_list);
        // Set before the load starts, but no rows exist to tap until onPostExecute sets the
        // adapter, and by then videoList is complete.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                // The position is used as an index into videoList, which lines up with the adapter
                // rows because all the lists are filled in the same loop.
                intent.putExtra("video_url", videoList.get(position).get("gallery_video_url"));
                startActivity(intent);
            }
        });

        // Without a connection the loader never runs, so the lists and the ListView stay empty
        // behind the alert.
        if (ConnectionStatus.isNetworkConnectionAvailable(getActivity()))
        {

            new GalleryVideoLoader().execute();
        }
        else
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()).
                    setTitle("No internet connection").setCancelable(false).setMessage("You are offline. Please check your internet connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Closes the host activity, not just this tab.
                            getActivity().finish();
                        }
                    }).setIcon(R.drawable.internet);

            alertDialog.show();
        }


    }


    /**
     * Background Async Task to load the gallery videos by making http request
     * */
    class GalleryVideoLoader extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On API 11 and later the dialog uses the Holo light dialog theme; on older versions
            // it uses the activity's own theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(),  android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(getActivity());
            }
            pDialog.setMessage("Loading videos...");
            pDialog.setCancelable(false);
            pDialog.show();


        }

        @Override
        protected String doInBackground(String... args) {


            try {
                // The mlaid sent here comes from Constants.getMlaid(), as in Tab_Photo.
                String image_url = Constants.URL + "getmlagalleryvideos.php?mlaid=" + Constants.getMlaid() + "&appid=" + Constants.APP_ID;
                // For example, mlaid "12" gives Constants.URL +
                // "getmlagalleryvideos.php?mlaid=12&appid=" + Constants.APP_ID.
                Log.e("Mla images url", image_url);


                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

                // The request uses GET with an empty parameter list, so the query string carries
                // all the parameters.
                JSONObject json = jParser.makeHttpRequest(image_url, "GET", params);
                Log.e("Mla images response", json + "");
                // Only 1 counts as success. Any other value shows a toast with all lists empty,
                // and a missing key throws into the catch block.
                int success = json.getInt("success");
                if (success == 1) {

                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String gid = object.getString("gid");
                        String mlaid = object.getString("mlaid");
                        String gallery_thumbnail = object.getString("gallery_thumbnail");
                        // All four getString calls run before any list is changed, so if a field
                        // is missing, this object is left out of all three lists and they stay the
                        // same length.
                        String gallery_video_url = object.getString("gallery_video_url");

                        HashMap<String, String> video = new HashMap<>();
                        video.put("gid", gid);
                        video.put("mlaid", mlaid);
                        video.put("gallery_thumbnail", gallery_thumbnail);
                        video.put("gallery_video_url", gallery_video_url);


                        // These three adds keep index i the same across imageList, imageidList and
                        // videoList.
                        imageList.add(gallery_thumbnail);
                        imageidList.add(mlaid);

                        videoList.add(video);


                    }

                }else {

                    // The toast is posted to the main thread because doInBackground runs on a
                    // worker thread.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(),"Nothing To Display",Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                Log.e("Mla images ", json.toString());

            } catch (Exception e) {
                // Videos parsed before the exception remain, and onPostExecute still shows them
                // and can play them.
                Log.e("Mla images error", e + "");
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // dismiss the dialog after getting all videos
            if (pDialog.isShowing())
                pDialog.dismiss();
            // The adapter gets arrays copied from the lists at this moment; an empty response
            // gives zero-length arrays and an empty ListView.
            Gallery_Video_Adapter adapter=new Gallery_Video_Adapter(getActivity(),imageidList.toArray(new String[imageidList.size()]),imageList.toArray(new String[imageList.size()]));
            list.setAdapter(adapter);

        }

    }

}
