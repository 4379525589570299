/*
 * Registration screen that takes a name and mobile number, skipped once the login flag is stored.
 * The flag lives in the "login_details" preferences under the key held by firstuse. Only the value
 * "YES" sends onCreate straight to MainActivity; otherwise the form is shown, and its button
 * validates both fields before starting Register. Register posts the details and, on success,
 * resets the preferences to the name plus the flag and opens MainActivity. FbUserExist looks up a
 * user by email and stores the returned profile. It then opens MainActivity or restarts Login, or
 * falls back to Register when success is not 1.
 */
package com.norrorix.lapoglobalkottarakkara.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrorix.lapoglobalkottarakkara.MainActivity;
import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.classes.ConnectionStatus;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends Activity {
	/**
	 * Preferences file "login_details": holds the login flag and the profile values written by the
	 * two tasks.
	 */
	SharedPreferences shared;
	String firstlogin, fbemail, fbid, fbgender, fbname;
	Button btn_login, btn_signup, btn_FbLogin;

	ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	String url_user_login, url_user_exist;
	String token;
	String username, password, phone, phne;

	EditText et_username, et_mobile;
	TextView tv_forgotpassword;
	private SharedPreferences mPrefs;

	private BroadcastReceiver mRegistrationBroadcastReceiver;
	JSONObject jsonObject = null;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_REGID = "regid";
	JSONArray userdetails = null;
	private static final String TAG_NAME = "name";
	private static final String TAG_IMAGE = "image_url";
	private static final String TAG_GENDER = "gender";
	private static final String TAG_DATEOFBIRTH = "dob";
	private static final String TAG_PHONE = "phone";
	private static final String TAG_EMAIL = "email";
	String encodedImage;

	/**
	 * Serves as the preference key of the login flag, and FbUserExist also writes it as the flag's
	 * value.
	 */
	String firstuse = "YES";
	String FILENAME = "AndroidSSO_data";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shared = getSharedPreferences("login_details", Context.MODE_PRIVATE);
		// With no stored flag the default "0" fails the check below, so a first launch shows the
		// form.
		firstlogin = shared.getString(firstuse, "0");
		if (firstlogin.equals("YES")) {
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so back from MainActivity does
			// not return here.
			finish();
		} else {
			setContentView(R.layout.activity_login);
			shared = getSharedPreferences("login_details", Context.MODE_PRIVATE);
			et_username = (EditText) findViewById(R.id.et_login_username);
			// The field bound to the password id holds the mobile number, sent to the server as
			// "mobile".
			et_mobile = (EditText) findViewById(R.id.et_login_password);

			btn_login = (Button) findViewById(R.id.btn_login_login);
			btn_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					username = et_username.getText().toString();
					phone = et_mobile.getText().toString();
					// Name is checked before mobile, so only the first empty field gets an error;
					// Register starts only when both are filled and the network is up.
					if (et_username.length() == 0) {
						et_username.setError("Enter your Name");
						et_username.requestFocus();
					} else if (et_mobile.length() == 0) {
						et_mobile.setError("Enter your Mobile Number");
						et_mobile.requestFocus();
					} else {
						if (ConnectionStatus.isNetworkConnectionAvailable(Login.this)) {
							new Register().execute();
						} else {
							new AlertDialog.Builder(Login.this)
									.setTitle("No internet connection")
									.setMessage(
											"You are offline. Please check your internet connection")
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// Offline, OK closes this screen.
													finish();
												}
											})
									.setIcon(R.drawable.internet).show();
						}

					}

				}
			});
		}
		// Runs after either branch above, including right after the redirect. Only
		// READ_EXTERNAL_STORAGE is checked; when it is already granted, none of the listed
		// permissions are requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_NETWORK_STATE,
						Manifest.permission.CALL_PHONE,
						Manifest.permission.INTERNET }, 0);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.w("MainActivity", "onResume");

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.w("MainActivity", "onPause");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mRegistrationBroadcastReceiver);
	}

	/**
	 * Background Async Task to register the user
	 * */
	class Register extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				pDialog = new ProgressDialog(new ContextThemeWrapper(Login.this,
						android.R.style.Theme_Holo_Light_Dialog));
			} else {
				pDialog = new ProgressDialog(Login.this);
			}
			pDialog.setMessage("Registering.Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Registering the user
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			String url = Constants.URL + "userlogin1.php?";

			Log.e("RegOTP:register:url", url);
			// Sent as POST form fields; the URL itself carries no query values.
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", username));
			params.add(new BasicNameValuePair("mobile", phone));
			params.add(new BasicNameValuePair("gcmid", token));
			params.add(new BasicNameValuePair("appid", Constants.APP_ID));
			try {
				// getting JSON Object
				JSONObject jsonObject = jsonParser.makeHttpRequest(url, "POST",
						params);

				// check log cat fro response
				Log.e("RegOTP:register:respon", jsonObject.toString());

				// check for success tag
				int success = jsonObject.getInt("success");

				// Only success 1 counts as registered; any other value shows the failure toast and
				// leaves the form in place.
				if (success == 1) {
					// successfully registered
					if (pDialog.isShowing())
						pDialog.dismiss();
					// Clearing first drops profile values left by an earlier lookup, so afterwards
					// only the name and the flag remain.
					shared.edit().clear().commit();
					SharedPreferences.Editor editor = shared.edit();
					editor.putString("name", username);
					// Key "YES" with value "YES" is exactly what onCreate reads through firstuse,
					// so later launches skip the form.
					editor.putString("YES", "YES");
					editor.commit();
					// doInBackground runs off the main thread, so starting the next screen and the
					// toast are posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {

							Intent intent = new Intent(getApplicationContext(),
									MainActivity.class);
							startActivity(intent);
							finish();
							// The toast uses the application context, so it still appears after
							// this activity finishes.
							Toast.makeText(getApplicationContext(),
									"Successfully registered",
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					// registration failed
					if (pDialog.isShowing())
						pDialog.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Oops..Something went wrong",
									Toast.LENGTH_SHORT).show();
							// The null check lets this run when no such button was bound.
							if (btn_FbLogin != null)
								btn_FbLogin.setEnabled(true);

						}
					});
				}
			} catch (Exception e) {
				// Network errors and a missing "success" key end here: the error is logged, the
				// dialog closed and the user stays on the form.
				Log.e("Registration error", "" + e);

				if (pDialog.isShowing())
					pDialog.dismiss();
			}

			return null;
		}

	}

	/**
	 * Background Async Task to check whether the Facebook user already exists
	 * */
	class FbUserExist extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				pDialog = new ProgressDialog(new ContextThemeWrapper(Login.this,
						android.R.style.Theme_Holo_Light_Dialog));
			} else {
				pDialog = new ProgressDialog(Login.this);
			}
			pDialog.setMessage("Validating user. Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Looking up the user in background thread
		 * */
		protected String doInBackground(String... args) {

			// The email, app id and mode go in the query string, so the GET sends an empty params
			// list.
			url_user_exist = Constants.URL + "userexist.php?" + "&userna="
					+ fbemail + "&appid=" + Constants.APP_ID + "&mode=1";

			Log.e("Reg:fbuserexist:url", url_user_exist);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			try {
				// getting user details by making HTTP GET request
				JSONObject json = jsonParser.makeHttpRequest(url_user_exist,
						"GET", params);

				Log.e("Reg:fbuserexist:respons", json.toString());

				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					// Preferences are cleared before the returned profile is written, so no values
					// from an earlier account remain.
					shared.edit().clear().commit();

					// successfully received user details
					userdetails = json.getJSONArray("data");
					// get first user object from JSON Array
					jsonObject = userdetails.getJSONObject(0);

					String image_url = jsonObject.getString("up_img");
					String name = jsonObject.getString("up_name");
					String gender = jsonObject.getString("up_gender");
					String user_id = jsonObject.getString("up_id");
					phne = jsonObject.getString("up_phone");
					String dob = jsonObject.getString("up_dob");
					String user_level = jsonObject.getString("up_ulevel");
					Log.e("up_ulevel",user_level);

					SharedPreferences.Editor editor = shared.edit();
					// firstuse is written as both key and value, so the flag already reads "YES"
					// here; the UI branch below may overwrite it.
					editor.putString(firstuse, firstuse);
					editor.putString("image_name", fbid);
					editor.putString("image_url", image_url);
					editor.putString("name", name);
					editor.putString("gender", gender);
					editor.putString("dob", dob);
					// An empty phone marks the account as "fb", any other value as "app".
					if (phne.isEmpty() || phne == null) {
						editor.putString("user_login", "fb");
					} else {
						editor.putString("user_login", "app");
					}
					editor.putString("userid", user_id);
					editor.putString("phone0", phne);
					editor.putString("user_level",user_level);
					editor.commit();
					// dismiss the dialog once got all details
					if (pDialog.isShowing())
						pDialog.dismiss();
					// The same phone test picks the screen: empty keeps the flag "YES" and opens
					// MainActivity; otherwise the flag becomes "NO" and Login restarts.
					runOnUiThread(new Runnable() {
						public void run() {
							// registered already
							if (phne.isEmpty() || phne == null) {
								SharedPreferences.Editor editor = shared.edit();
								editor.putString(firstuse, "YES");
								editor.commit();
								Intent intent = new Intent(
										getApplicationContext(),
										MainActivity.class);
								startActivity(intent);
								finish();

							} else {
								// Already on the UI thread here, so runOnUiThread runs this at
								// once.
								runOnUiThread(new Runnable() {
									public void run() {
										SharedPreferences.Editor editor = shared
												.edit();
										editor.putString(firstuse, "NO");
										editor.commit();
										Toast.makeText(Login.this,
												"User already exist",
												Toast.LENGTH_LONG).show();
										Intent intent = new Intent(
												getApplicationContext(),
												Login.class);
										// The restarted Login reads the flag "NO", which is not
										// "YES", so it shows the form.
										startActivity(intent);
										finish();
									}
								});
							}
						}
					});
				} else {
					if (pDialog.isShowing())
						pDialog.dismiss();
					// Any success other than 1 is treated as an unknown user and falls back to
					// Register, which sends the current username and phone fields.
					runOnUiThread(new Runnable() {
						public void run() {
							if (ConnectionStatus
									.isNetworkConnectionAvailable(Login.this)) {
								new Register().execute();
							} else {
								new AlertDialog.Builder(Login.this)
										.setTitle("No internet connection")
										.setCancelable(false)
										.setMessage(
												"You are offline. Please check your internet connection")
										.setPositiveButton("OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														finish();
													}
												})
										.setIcon(R.drawable.internet).show();
							}

						}
					});
				}
			} catch (Exception e) {
				// Errors are only logged; the dialog is closed and the screen stays as it was.
				Log.e("Reg:userexist:error", "" + e);
				if (pDialog.isShowing())
					pDialog.dismiss();
			}
			return null;
		}

	}

}
