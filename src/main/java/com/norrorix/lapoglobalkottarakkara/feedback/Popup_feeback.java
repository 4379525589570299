/*
 * Shows a dialog with a text box where the logged-in user types feedback and posts it to the
 * server. Pressing the button URL-encodes the text into FEED_BACK, rejects an empty box with a
 * toast, checks connectivity and then starts insertfeedback. The task sends the stored user name,
 * the encoded text, the app id and a status of 1, then reports the outcome with a toast. On
 * success it closes the dialog, starts a new Feedback_UserList and finishes the host activity, so
 * the list reloads with the new entry.
 */
package com.norrorix.lapoglobalkottarakkara.feedback;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Popup_feeback  extends DialogFragment {
    ProgressDialog pDialog;
    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();
    EditText comment;
    /**
     * Holds the URL-encoded comment text. It is written on the UI thread in the click handler and
     * read by doInBackground, so it is set before the task starts.
     */
    String FEED_BACK;

    SharedPreferences shared;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.popup_feedback, container, false);

        // Login data is stored under "login_details"; its "name" entry becomes the posted user
        // name.
        shared =getActivity().getSharedPreferences("login_details", Context.MODE_PRIVATE);
        getDialog().setTitle("Comment");


        comment = (EditText) view.findViewById(R.id.comment_edittext);
        Button post=(Button)view.findViewById(R.id.btn_comment);

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FEED_BACK = comment.getText().toString();

                try {
                    // This encoding pairs with the URLDecoder call in Feedback_UserList, e.g.
                    // "Great app!" is sent as "Great+app%21".
                    FEED_BACK = URLEncoder.encode(FEED_BACK, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The empty check reads the EditText itself, not the encoded string. Only a field
                // with no characters is rejected, and whitespace-only text is posted.
                if (comment.length() == 0) {
                    Toast.makeText(getActivity(), "Type Something", Toast.LENGTH_SHORT).show();
                } else {
                    if (ConnectionStatus.isNetworkConnectionAvailable(getActivity())) {
                        new insertfeedback().execute();
                    } else {
                        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                        adb.setTitle("No internet connection");
                        adb.setMessage("You are offline. Please check your internet connection");
                        adb.setCancelable(false);
                        adb.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface di, int i) {
                                        // Pressing OK closes the host activity, not just this
                                        // dialog.
                                        getActivity().finish();
                                    }
                                });

                        adb.setIcon(R.drawable.internet);
                        adb.show();
                    }

                }


            }
        });


        return view;
    }

    /**
     * Posts the comment. UI work triggered from doInBackground goes through runOnUiThread, because
     * the toasts, dialog dismissal and activity switch must run on the UI thread.
     */
    class insertfeedback extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * *
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
            } else {
                pDialog = new ProgressDialog(getActivity());
            }
            pDialog.setMessage("Adding comment...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Submitting the feedback
         * *
         */
        protected String doInBackground(String... args) {
            // Building Parameters

            // get current time
            Calendar c = Calendar.getInstance();

            List<NameValuePair> params = new ArrayList<NameValuePair>();


            // The user name defaults to null when no name was saved under "name".
            params.add(new BasicNameValuePair("fuser", shared.getString("name", null)));

            params.add(new BasicNameValuePair("fcontent", FEED_BACK));

            params.add(new BasicNameValuePair("appid", Constants.APP_ID));
            // New entries are always posted with status 1.
            params.add(new BasicNameValuePair("status", "1"));


            // All fields travel in params; the URL ends with "?" and carries no query.
            String url_fb = Constants.URL + "addfeedbacks.php?";

            Log.e("Feedbackadd:url", url_fb);


            try {
                // Getting JSON from URL
                JSONObject json = jsonParser.makeHttpRequest(url_fb,
                        "POST", params);


                Log.e("Feedbackadd:response", json + "");

                // Only a success value of 1 counts. Any other value shows the error toast and
                // leaves the comment dialog open, so the user can press the button again.
                if (json.getInt("success") ==1) {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(
                                    getActivity(),
                                    "Feedback submitted successfully..", Toast
                                            .LENGTH_SHORT).show();

                            getDialog().dismiss();


                            // Starting a fresh Feedback_UserList and finishing the current
                            // activity reloads the list, so the new entry appears.
                            Intent i=new Intent(getActivity(),Feedback_UserList.class);
                            startActivity(i);
                            getActivity().finish();


                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(
                                    getActivity(),
                                    "Oops..Something went wrong", Toast
                                            .LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (Exception e) {

                // A missing response or unreadable JSON is only logged, and no toast is shown.
                Log.e("Feedbackadd:error", "" + e);
                // Dismiss the progress dialog
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **
         */
        protected void onPostExecute(String file_url) {
            // Dismiss the progress dialog after submitting
            if (pDialog.isShowing()) {
                // The dialog may already have been dismissed by the exception handler, so it is
                // checked before being dismissed again.
                pDialog.dismiss();
            }

        }
    }

}
