/*
 * Collects a suggestion (name, phone, place and text) for the MLA given by the "mlaid" extra and
 * submits it to the server's addmlasuggestions.php endpoint. The send button checks the fields in
 * order and stops at the first bad one. It then checks connectivity and starts InsertSuggestion.
 * InsertSuggestion shows a blocking progress dialog and sends a GET request whose query holds the
 * URL-encoded field values. On a success value of 1 it closes the activity with a toast; otherwise
 * it shows an error toast and leaves the form open.
 */
package com.norrorix.lapoglobalkottarakkara.smartmla;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Form for sending a suggestion about the MLA given in the "mlaid" extra. Name, a 10-digit phone
 * number, place and the suggestion text are required.
 */
public class MlaSuggestion extends Activity {

    ProgressDialog pDialog;
    /**
     * matches() must match the whole string, so only exactly ten ASCII digits pass. For example,
     * "98470 12345" fails because of the space.
     */
    String MobilePattern = "[0-9]{10}";
    JSONParser jsonParser = new JSONParser();


    /**
     * Set by the click handler and set again inside doInBackground's UI-thread runnable;
     * InsertSuggestion builds its URL from these fields.
     */
    String SUG_NAME,SUG_PHONE,SUG_PLACE,SUG_SUGGESTION,mlaid;

    private static final String TAG_SUCCESS = "success";

    Button BT_SugSEND;
    EditText ET_SugNAME,ET_SugPHONE,ET_SugPLACE,ET_SugSUGGESTION;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mla_suggestions);
        mlaid=getIntent().getStringExtra("mlaid");
        ET_SugNAME = (EditText) findViewById(R.id.et_suggestion_NAME);
        ET_SugPHONE = (EditText) findViewById(R.id.et_suggestion_PHONE);
        ET_SugPLACE = (EditText) findViewById(R.id.et_suggestion_PLACE);
        ET_SugSUGGESTION = (EditText) findViewById(R.id.et_suggestion_SUGGESTION);

        BT_SugSEND = (Button) findViewById(R.id.bt_suggestion_SEND);

        BT_SugSEND.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SUG_NAME = ET_SugNAME.getText().toString();
                SUG_PHONE = ET_SugPHONE.getText().toString();
                SUG_PLACE = ET_SugPLACE.getText().toString();
                SUG_SUGGESTION = ET_SugSUGGESTION.getText().toString();

                // Only the first failing field gets the error and focus. With an empty name and a
                // short phone, only the name is flagged; the phone is flagged on the next press.
                if (ET_SugNAME.getText().toString().isEmpty()){
                    ET_SugNAME.setError("FIELD IS EMPTY");
                    ET_SugNAME.requestFocus();
                }else if (ET_SugPHONE.length() < 10 || !ET_SugPHONE.getText().toString().matches(MobilePattern)){
                    ET_SugPHONE.setError("FIELD IS EMPTY");
                    ET_SugPHONE.requestFocus();}
                else if (ET_SugPLACE.getText().toString().isEmpty()){
                    ET_SugPLACE.setError("FIELD IS EMPTY");
                    ET_SugPLACE.requestFocus();

                }else if (ET_SugSUGGESTION.getText().toString().isEmpty()){
                    ET_SugSUGGESTION.setError("FIELD IS EMPTY");
                    ET_SugSUGGESTION.requestFocus();
                }else if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
                    new InsertSuggestion().execute();}else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(MlaSuggestion.this);
                    builder1.setTitle("No internet connection");
                    builder1.setCancelable(false);
                    builder1.setMessage("You are offline. Please check your internet connection");
                    builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            MlaSuggestion.this.finish();
                        }
                    }).setIcon(R.drawable.internet).show();
                }
            }
        });
    }
    class InsertSuggestion extends AsyncTask<String, String, String> {

        // url for adding the suggestion
        String url_suggestion;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // showing progress dialog
            pDialog = new ProgressDialog(MlaSuggestion.this);
            pDialog.setMessage("Adding suggestion...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        // URL-encodes a user-entered query value
        private String encode(String value)
        {
            try
            {
                // Spaces become '+' and other reserved characters are percent-encoded, e.g.
                // "Kollam, Kerala" becomes "Kollam%2C+Kerala". UTF-8 is always supported, so the
                // fallback is not expected to run.
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return value;
            }
        }

        //  getting data from user and give to URL
        @Override
        protected String doInBackground(String... args)
        {
            // doInBackground doesn't wait for this runnable. The URL below uses whatever the
            // fields hold at that moment: the click handler's copies, or the same texts reread if
            // the runnable has already run.
            runOnUiThread(new Runnable() {
                public void run() {
                    SUG_NAME = ET_SugNAME.getText().toString();
                    SUG_PHONE = ET_SugPHONE.getText().toString();
                    SUG_PLACE = ET_SugPLACE.getText().toString();
                    SUG_SUGGESTION = ET_SugSUGGESTION.getText().toString();

                }
            });

            // status=1 and the app id are fixed, and mlaid is appended as it is.
            url_suggestion = Constants.URL+"addmlasuggestions.php?sname="+encode(SUG_NAME)+"&smobile="+encode(SUG_PHONE)+"&splace="+encode(SUG_PLACE)+"&sdesc="+encode(SUG_SUGGESTION)+"&appid="+Constants.APP_ID+"&status=1&mlaid="+mlaid;

            Log.e("suggestion:url", url_suggestion);
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The same four values are also passed as named pairs alongside the URL query.
            params.add(new BasicNameValuePair("SuggestionName", SUG_NAME)); // Username
            params.add(new BasicNameValuePair("SuggestionPhone", SUG_PHONE)); // Phone
            params.add(new BasicNameValuePair("SuggestionPlace", SUG_PLACE)); // Place
            params.add(new BasicNameValuePair("SuggestionSuggestion", SUG_SUGGESTION)); // Suggestion
            try
            {
                JSONObject json = jsonParser.makeHttpRequest(url_suggestion,"GET",params);

                Log.e("suggestion:resp", ""+json);
                // A null response or a missing key throws, and the catch logs it and closes the
                // dialog without showing any toast.
                int success = json.getInt(TAG_SUCCESS);
                if (success == 1)
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // The toast uses the application context, so it still shows after the
                            // activity finishes.
                            finish();
                            Toast.makeText(getApplicationContext(), "Suggestion submitted successfully..", Toast.LENGTH_SHORT).show();
                            finish();
                        }});}


                else {
                    runOnUiThread(new Runnable()
                    {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Oops..Something went wrong", Toast.LENGTH_SHORT).show();
                        }});
                }
            } catch (Exception e) {
                Log.e("Registration error", ""+e);
                // The dialog may be dismissed here and again in onPostExecute; the isShowing
                // checks keep the second dismiss from running on an already closed dialog.
                if (pDialog.isShowing())
                {
                    pDialog.dismiss();
                }}
            return null;
        }
        /**
         * Runs on the UI thread after doInBackground returns, including after a caught exception,
         * so the dialog is always closed here.
         */
        protected void onPostExecute(String file_url)
        {
            // dismiss the dialog once done
            if (pDialog.isShowing())
            {
                pDialog.dismiss();
            }}}}
