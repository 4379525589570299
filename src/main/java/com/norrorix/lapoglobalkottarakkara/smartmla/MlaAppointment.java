/*
 * Collects an appointment request for the MLA whose id arrives as the "mlaid" intent extra, stamps
 * it with the date and time at which the screen opened, and sends it to the server. The send
 * button's listener copies the four inputs into activity fields and checks them in a fixed order.
 * Only when every check passes and a network is reported does it start InsertAppointment. That
 * task reads the same fields on its background thread, sends them as a GET request and reports the
 * outcome with a toast, closing the screen on success. The progress dialog is shown in
 * onPreExecute and hidden in onPostExecute.
 */
package com.norrorix.lapoglobalkottarakkara.smartmla;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MlaAppointment extends Activity {

    EditText et_Place,et_Purpose,et_Name,et_Phone;
    TextView tv_Date,tv_Time;
    Button bt_Send;
    JSONParser jsonParser = new JSONParser();
    ProgressDialog pDialog;
    String url_appointment;
    String mlaid;
    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    /**
     * Shared between the click listener and InsertAppointment: data and TIME are set once in
     * onCreate, and PLACE, PURPOSE, NAME and PHONE are written by the listener just before the
     * task starts.
     */
    String data,PLACE,PURPOSE,NAME,PHONE ,TIME;

    /**
     * String.matches needs the whole text to match, so exactly ten digits pass; "9876543210" is
     * accepted, while "+919876543210" or "98765 43210" are rejected.
     */
    String MobilePattern = "[0-9]{10}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mla_appointment_manager);

        // getStringExtra gives null when the caller sets no such extra; the value is appended
        // unchanged to the request URL.
        mlaid =  getIntent().getStringExtra("mlaid");

        tv_Date = (TextView) findViewById(R.id.TV_Appoinment_DATE);

        tv_Time = (TextView) findViewById(R.id.TV_Appoinment_TIME);

        et_Place = (EditText) findViewById(R.id.ET_Appoinment_PLACE);
        et_Purpose = (EditText) findViewById(R.id.ET_Appoinment_PURPOSE);
        et_Name = (EditText) findViewById(R.id.ET_Appoinment_NAME);
        et_Phone = (EditText) findViewById(R.id.ET_Appoinment_PHONE);

        bt_Send = (Button) findViewById(R.id.BT_Appoinment_SEND);

        // The pattern has a space before and after, so the shown and sent date is a space, the
        // two-digit day and month and four-digit year separated by slashes, then a space.
        SimpleDateFormat sdf = new SimpleDateFormat(" dd/MM/yyyy ");
        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
        data=currentDateandTime;
        tv_Date.setText(data);

        // Uses the default locale's time style, so the exact text depends on the device; the value
        // is taken here once and not refreshed when the user presses send.
        TIME=DateFormat.getTimeInstance().format(Calendar.getInstance().getTime());
        tv_Time.setText(TIME);

        bt_Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Re-shows the values captured in onCreate, so the date and time sent are those
                // from when the screen opened.
                tv_Date.setText(data);
                tv_Time.setText(TIME);

                PLACE =  et_Place.getText().toString();
                PURPOSE =  et_Purpose.getText().toString();
                NAME =  et_Name.getText().toString();
                PHONE =  et_Phone.getText().toString();

                // Checks stop at the first failing field, so only one error shows at a time; text
                // made only of spaces counts as filled because isEmpty does not trim.
                if (et_Place.getText().toString().isEmpty()) {
                    et_Place.setError("Field is empty");
                    et_Place.requestFocus();
                } else if (et_Purpose.getText().toString().isEmpty()) {
                    et_Purpose.setError("Field is empty");
                    et_Purpose.requestFocus();
                }  else if (et_Name.getText().toString().isEmpty()) {
                    et_Name.setError("Field is empty");
                    et_Name.requestFocus();
                } else if(et_Phone.length() < 10||!et_Phone.getText().toString().matches(MobilePattern)) {
                    et_Phone.requestFocus();
                    et_Phone.setError("Invalid Phone Number");
                }else {
                    // Without a connection a non-cancelable dialog appears, and its OK button
                    // closes the screen, discarding the typed values.
                    if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
                        new InsertAppointment().execute();
                    }
                    else
                    {
                        AlertDialog.Builder adb = new AlertDialog.Builder(MlaAppointment.this);
                        adb.setTitle("No internet connection").setCancelable(false);

                        adb.setMessage("You are offline. Please check your internet connection");
                        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        adb.setIcon(R.drawable.internet);
                        adb.show();
                    }

                }
            }
        });

    }

    /**
     * Takes no parameters and returns nothing useful; all inputs come from the activity's fields,
     * which must be set before execute is called.
     */
    class InsertAppointment extends AsyncTask<String, String, String>{

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // On API 11 and later the dialog is themed Holo Light through a
                // ContextThemeWrapper; older versions use the activity's own context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    pDialog = new ProgressDialog(new ContextThemeWrapper(MlaAppointment.this,
                            android.R.style.Theme_Holo_Light_Dialog));
                } else {

                    pDialog = new ProgressDialog(MlaAppointment.this);
                }
                pDialog.setMessage("Requesting appointment..");
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // The same six values go into this list under the Appointment* keys and into the
                // query string below under shorter names, and both are passed to makeHttpRequest.
                List<NameValuePair> arrayList = new ArrayList<NameValuePair>();
                arrayList.add(new BasicNameValuePair("AppointmentDate",data));
                arrayList.add(new BasicNameValuePair("AppointmentTime",TIME));
                arrayList.add(new BasicNameValuePair("AppointmentPlace",PLACE));
                arrayList.add(new BasicNameValuePair("AppointmentPurpose",PURPOSE));
                arrayList.add(new BasicNameValuePair("AppointmentName",NAME));
                arrayList.add(new BasicNameValuePair("AppointmentMobile",PHONE));

                // URLEncoder.encode without a charset uses the platform default; date, time,
                // place, purpose and name are encoded, while PHONE, APP_ID and mlaid are appended
                // as they are, and PHONE holds only digits after the check above.
                url_appointment =Constants.URL+"addmlaappointments.php?apdate="+ URLEncoder.encode(data)+"&aptime="+URLEncoder.encode(TIME)+"&applace="+URLEncoder.encode(PLACE)+"&appurpose="+URLEncoder.encode(PURPOSE)+"&apname="+URLEncoder.encode(NAME)+"&apcontact="+PHONE+"&appid="+Constants.APP_ID+"&status=1&mlaid="+mlaid;
                Log.e("Appointment:url", url_appointment);

                try {
                    // A null or unparsable response, or a missing "success" key, throws and lands
                    // in the catch below, which logs it and hides the dialog without any toast.
                    JSONObject jsonObject = jsonParser.makeHttpRequest(url_appointment, "GET", arrayList);

                    Log.e("Appointment:response ", jsonObject.toString());
                    // Only a value of exactly 1 closes the screen; any other number keeps the form
                    // filled so the user can send again.
                    if(jsonObject.getInt(TAG_SUCCESS) == 1){

                        // Toasts and finish need the UI thread, and this method runs on a
                        // background thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Appointment submitted successfully..", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                    else {

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Oops..Something went wrong", Toast.LENGTH_SHORT).show();

                            }
                        });
                    }

                } catch (Exception ex) {
                    Log.e("Registration error",""+ex);
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
                return null;

    }


        /**
         * Runs on the UI thread after doInBackground whatever the outcome; the isShowing check
         * covers a dialog already hidden by the catch block.
         */
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once the request is done
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

        }

    }



}
