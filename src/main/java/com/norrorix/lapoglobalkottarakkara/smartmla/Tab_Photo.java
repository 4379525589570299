/*
 * A gallery tab that fetches the photo entries of an MLA and lists them. onCreateView inflates the
 * shared list layout. onActivityCreated then looks up the ListView and either starts
 * GalleryPhotoLoader, when a connection is reported, or shows an alert whose OK button closes the
 * host activity. The loader reads the JSON "data" array into two parallel lists, one for mlaid
 * values and one for image URLs. onPostExecute turns both lists into arrays for
 * Gallery_Photo_Adapter. Both getString calls for an object run before either add, so the two
 * lists always have the same length and index i in each refers to the same entry.
 */
package com.norrorix.lapoglobalkottarakkara.smartmla;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.Gallery_Photo_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_Photo extends Fragment {
    // JSON parser class
    JSONParser jParser = new JSONParser();
    /**
     * Image URLs from the "gimage" field, kept in step with imageidList.
     */
    ArrayList<String> imageList = new ArrayList<String>();
    /**
     * The "mlaid" value of each entry, at the same index as its URL in imageList.
     */
    ArrayList<String> imageidList = new ArrayList<String>();

    // ListView
    ListView list;
    // Progress Dialog
    ProgressDialog pDialog;
    Constants cons = new Constants();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same activity_list layout as the other list screens, so the ListView below has
        // the id lv_list.
        return inflater.inflate(R.layout.activity_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is not null here because onCreateView has already returned the inflated
        // layout.
        list = (ListView) getView().findViewById(R.id.lv_list);

        if (ConnectionStatus.isNetworkConnectionAvailable(getActivity()))
        {
            // calling background Async task to load the gallery images
            // fetching the images from internet using JSON
            new GalleryPhotoLoader().execute();
        }
        else
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()).
                    setTitle("No internet connection").setCancelable(false).setMessage("You are offline. Please check your internet connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // This finishes the whole host activity, not just this tab.
                            getActivity().finish();

                        }
                    }).setIcon(R.drawable.internet);

            alertDialog.show();
        }
    }

    /**
     * Background Async Task to load the gallery images by making http request
     * */
    class GalleryPhotoLoader extends AsyncTask<String, String, String>
    {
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
            pDialog.setMessage("Loading images...");
            // A non-cancelable dialog blocks interaction until the load ends in the catch block or
            // in onPostExecute.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {


            try {
                // The mlaid sent here comes from Constants.getMlaid(), not from an intent extra.
                String image_url = Constants.URL+"getmlagalleryimage.php?mlaid="+Constants.getMlaid()+"&appid="+Constants.APP_ID;
                // For example, mlaid "12" gives Constants.URL +
                // "getmlagalleryimage.php?mlaid=12&appid=" + Constants.APP_ID.
                Log.e("Mlaimages:url", image_url);


                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

                // The request uses GET with an empty parameter list, so everything the server
                // needs is in the query string.
                JSONObject json = jParser.makeHttpRequest(image_url, "GET", params);
                Log.e("Mlaimages:resp", json + "");
                // Only 1 counts as success. Any other value shows a toast and leaves both lists
                // empty, and a missing key throws into the catch block.
                int success = json.getInt("success");
                if (success == 1) {

                    JSONArray array = json.getJSONArray("data");
                    for(int i=0;i<array.length();i++){
                        JSONObject object = array.getJSONObject(i);
                        // The local named title holds the entry's "mlaid" field, which ends up in
                        // imageidList.
                        String title = object.getString("mlaid");
                        String url = object.getString("gimage");
                        imageList.add(url);
                        imageidList.add(title);
                    }

                }else {
                    // The toast is posted to the main thread because this code runs on the worker
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(),"Nothing To Display",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                Log.e("Mla images ", json.toString());

            } catch (Exception e) {
                // Entries added before the exception stay in the lists, and onPostExecute still
                // builds the adapter from them.
                Log.e("Mla images error", e + "");
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // dismiss the dialog after getting all images
            if (pDialog.isShowing())
                pDialog.dismiss();

            // toArray with an array sized to the list fills that array directly; empty lists give
            // zero-length arrays and an empty ListView.
            Gallery_Photo_Adapter adapter=new Gallery_Photo_Adapter(getActivity(),imageidList.toArray(new String[imageidList.size()]),imageList.toArray(new String[imageList.size()]));

            list.setAdapter(adapter);

        }

    }

}
