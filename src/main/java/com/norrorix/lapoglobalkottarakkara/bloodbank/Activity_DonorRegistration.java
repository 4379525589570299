/*
 * Collects donor details from three text fields and a blood-group spinner, checks them on the UI
 * thread, and posts them to adddonors.php with RegisterDonor. The click handler copies the inputs
 * into NAME, PHONE, PLACE and GROUP before starting the task, and doInBackground reads those
 * fields. The values sent are therefore the ones present at the moment of the tap. A success flag
 * of 1 shows a thank-you toast, opens Activity_BloodGroups and closes this screen. Any other
 * answer leaves the form open with an error toast.
 */
package com.norrorix.lapoglobalkottarakkara.bloodbank;

import android.app.Activity;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registers a blood donor: name, phone, place and blood group are sent to the server, then the
 * group picker opens again.
 */
public class Activity_DonorRegistration extends Activity {
	EditText et_name, et_phone, et_place;
	Spinner sp_group;
	Button bt_register;
	ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	/**
	 * Written by the click handler just before the task starts, and read by doInBackground on the
	 * worker thread.
	 */
	String NAME, PHONE, PLACE, GROUP;
	/**
	 * These are the spinner's choices; the value sent as bgroup is the chosen string itself, for
	 * example "AB-".
	 */
	String[] blood_groups = {"A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donor_registration);
		et_name = (EditText) findViewById(R.id.et_donor_name);
		et_phone = (EditText) findViewById(R.id.et_donor_phone);
		et_place = (EditText) findViewById(R.id.et_donor_place);
		sp_group = (Spinner) findViewById(R.id.sp_donor_group);
		bt_register = (Button) findViewById(R.id.bt_donor_register);
		// With eight entries the spinner always has a selection, so getSelectedItem in the click
		// handler does not return null.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, blood_groups);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_group.setAdapter(dataAdapter);

		bt_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NAME = et_name.getText().toString();
				PHONE = et_phone.getText().toString();
				PLACE = et_place.getText().toString();
				GROUP = sp_group.getSelectedItem().toString();
				// The fields are checked in the order name, phone, place. Only the first empty one
				// gets an error and focus, and nothing is sent. isEmpty does not trim, so a field
				// holding only spaces passes.
				if (NAME.isEmpty()) {
					et_name.setError("Field is empty");
					et_name.requestFocus();
				} else if (PHONE.isEmpty()) {
					et_phone.setError("Field is empty");
					et_phone.requestFocus();
				} else if (PLACE.isEmpty()) {
					et_place.setError("Field is empty");
					et_place.requestFocus();
				} else if (ConnectionStatus.isNetworkConnectionAvailable(getApplicationContext())) {
					new RegisterDonor().execute();
				} else {
					new AlertDialog.Builder(Activity_DonorRegistration.this).setTitle("No internet connection")
							.setMessage("You are offline. Please check your internet connection")
							.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Pressing OK on the offline alert ends the whole registration
									// screen, not just the dialog.
									finish();
								}
							}).setIcon(R.drawable.internet).show();
				}
			}
		});
	}

	/**
	 * Posts the donor; on success the group picker opens again.
	 */
	class RegisterDonor extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// On Honeycomb and later the dialog is wrapped in the Holo light dialog theme; older
			// versions use the activity's own theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				pDialog = new ProgressDialog(new ContextThemeWrapper(Activity_DonorRegistration.this, android.R.style.Theme_Holo_Light_Dialog));
			} else {
				pDialog = new ProgressDialog(Activity_DonorRegistration.this);
			}
			pDialog.setMessage("Registering donor...");
			// The dialog is not cancelable, so the user cannot dismiss it or tap register again
			// until onPostExecute closes it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// The request is a plain POST: JSONParser sends the five pairs form-encoded in the
			// body, so a value such as "A & B" reaches the server intact.
			String url = Constants.URL + "adddonors.php";
			Log.e("donorregistration:url", url);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("dname", NAME));
			params.add(new BasicNameValuePair("dphone", PHONE));
			params.add(new BasicNameValuePair("dplace", PLACE));
			params.add(new BasicNameValuePair("bgroup", GROUP));
			params.add(new BasicNameValuePair("appid", Constants.APP_ID));
			try {
				// makeHttpRequest returns null on any network or parse failure. json.getInt then
				// throws, and control lands in the catch below, which only logs the error and
				// closes the dialog.
				JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
				Log.e("donorregistration:resp", "" + json);
				// UI work is posted with runOnUiThread because doInBackground runs on a worker
				// thread.
				if (json.getInt("success") == 1) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Registered as a donor. Thank you!", Toast.LENGTH_SHORT).show();
							// The group picker is started before finish, so the user lands on it
							// rather than on whatever screen lies beneath this one.
							startActivity(new Intent(getApplicationContext(), Activity_BloodGroups.class));
							finish();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Oops..Something went wrong", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				Log.e("donorregistration:error", "" + e);
				if (pDialog.isShowing())
					pDialog.dismiss();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// onPostExecute runs after doInBackground returns, including after the catch path, so
			// the dialog is closed whatever the outcome.
			if (pDialog.isShowing())
				pDialog.dismiss();
		}
	}
}
