/*
 * Signs a user in against a remote JSON web service and, on success, opens VehiclesListActivity
 * with the returned vehicle data. The sign-in click saves or clears the stored credentials, builds
 * two JSON request bodies and starts AuthenticationTask. That task posts to AuthenticateUser and,
 * only if it succeeds, sends the returned key as UserKey to GetVehiclesByLogin. handleResponse
 * turns each reply into a Reason, and the last Reason decides between starting the next screen and
 * showing a toast. While the task runs, the sign-in button is unclickable and a progress dialog
 * shows; completion, cancellation and onPause all reset them.
 */
package pk.com.zalroto.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;

import java.io.IOException;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Toast;
import org.json.JSONException;
import org.json.JSONObject;

import pk.com.zalroto.android.utils.CustomHttpUrlConnection;
import pk.com.zalroto.android.utils.Reason;

public class SignInActivity extends Activity implements
		ProgressFragment.OnProgressCancellation {

	/**
	 * Reads the service.base.url system property, falling back to a fixed default; web method
	 * names are appended to it directly, so it must end with a slash.
	 */
	public static final String BASE_URL = System.getProperty("service.base.url", "http://203.0.113.10/testmatrixservice/service.asmx/");
	private DialogFragment progress;
	private AuthenticationTask authenticationTask;
	public CheckBox rememberLoginCheckBox;

	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;

	/**
	 * Set on the background thread once AuthenticateUser succeeds and read in onPostExecute to
	 * pass on to the next screen.
	 */
	public String AUTH_USER_KEY = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);

		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);

		// Must run before recallSignUpEditTexts and before either click listener, since they use
		// sharedPref and editor.
		intializeSharedPref();
		recallSignUpEditTexts(username, password);

		rememberLoginCheckBox = (CheckBox) findViewById(R.id.checkbox_staysigned);
		rememberLoginCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!rememberLoginCheckBox.isChecked()) {
					// clear() removes every key in this preference file, not only the two
					// credential entries.
					editor.clear();
					editor.commit();
				}
			}
		});
		final Button signInButton = (Button) findViewById(R.id.button_signin);
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Runs before the empty-field check, so blank fields are still saved when the box
				// is checked.
				rememberSignUp();

				String username_text = username.getText().toString();
				String password_text = password.getText().toString();

				if (username_text.length() > 0 && password_text.length() > 0) {
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					// Used when there is no telephony service or either value is null; otherwise
					// an id "123" with version "01" gives "123_01".
					String deviceInfo = "HOLO";
					if (telephonyManager != null
							&& telephonyManager.getDeviceId() != null
							&& telephonyManager.getDeviceSoftwareVersion() != null) {
						deviceInfo = telephonyManager.getDeviceId()
								+ "_"
								+ telephonyManager.getDeviceSoftwareVersion();
					}
					try {
						setSignInButtonClickable(false);

						JSONObject paramAuthenticateUser = new JSONObject();
						paramAuthenticateUser.put("UserName", username_text);
						paramAuthenticateUser.put("Password", password_text);
						paramAuthenticateUser.put("DeviceInfo", deviceInfo);

						// Left empty here; doInBackground adds UserKey only after authentication
						// succeeds.
						JSONObject paramVehiclesByLogin = new JSONObject();

						// Argument order matters: doInBackground casts by position, expecting URL,
						// body, URL, body at indices 0 to 3.
						authenticationTask = (AuthenticationTask) new AuthenticationTask()
								.execute(
										SignInActivity.BASE_URL
												+ "AuthenticateUser",
										paramAuthenticateUser,
										SignInActivity.BASE_URL
												+ "GetVehiclesByLogin",
										paramVehiclesByLogin);

					} catch (JSONException e) {
						e.printStackTrace();
						setSignInButtonClickable(true);
					}
				} else {
					// Any empty field gives this message without contacting the server.
					toast("The username or password you entered is incorrect.");
					setSignInButtonClickable(true);
				}
			}
		});
	}

	public void intializeSharedPref() {
		sharedPref = getSharedPreferences(getResources().getString(
				R.string.sharedpref_filekey), Context.MODE_PRIVATE);
		editor = sharedPref.edit();
	}

	public void recallSignUpEditTexts(EditText username, EditText password) {

		username.setText(sharedPref.getString("UserName", ""));
		password.setText(sharedPref.getString("Password", ""));
		// The checkbox is ticked only when a non-empty username was stored.
		if (sharedPref.getString("UserName", "").length() > 0) {

			((CheckBox) findViewById(R.id.checkbox_staysigned)).setChecked(true);
		}

	}

	public void rememberSignUp() {
		EditText username = (EditText) findViewById(R.id.username);
		EditText password = (EditText) findViewById(R.id.password);
		
		if (rememberLoginCheckBox.isChecked()) {
			editor.putString("UserName", username.getText().toString());
			editor.putString("Password", password.getText().toString());
			editor.commit();
		} else {
			editor.clear();
			editor.commit();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onPause() {
		if (authenticationTask != null) {
			// cancel(true) leads to onCancelled, which dismisses the dialog and re-enables the
			// button.
			authenticationTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	public void onPostProgress(boolean b) {
		// Callback from ProgressFragment; passing true also cancels a running task through
		// setSignInButtonClickable.
		setSignInButtonClickable(b);
	}

	public void setSignInButtonClickable(boolean b) {
		// Re-enabling the button always cancels any task still held, so true doubles as a cancel
		// signal.
		if(authenticationTask != null && b){
			authenticationTask.cancel(true);
		}
		Button signInButton = (Button) findViewById(R.id.button_signin);
		if(signInButton!=null)signInButton.setClickable(b);
	}

	private void showDialog() {
		progress = new ProgressFragment();
		progress.show(getSupportFragmentManager());
	}

	private void dismissDialog() {
		if (progress != null) {
			// Allowing state loss avoids an exception when this runs after the activity has saved
			// its state.
			progress.dismissAllowingStateLoss();
		}
	}

	/**
	 * Expects a reply shaped {"d": {"Data": ..., "Reason": n}}, where n is used as an index into
	 * Reason.values().
	 */
	private Reason handleResponse(JSONObject result) {
		Reason reason = null;
		JSONObject response;
		try {
			response = result.getJSONObject("d");
			String data = response.getString("Data");
			int reasonId = response.getInt("Reason");
			reason = Reason.values()[reasonId];
			switch (reason) {
			case SUCCESS:
				// Only SUCCESS carries Data; other reasons return without it.
				reason.putData(data);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing key or wrongly typed value in the reply ends up here.
			reason = Reason.JSON_EXCEPTION;
		}
		return reason;
	}

	private void toast(String toast) {
		Toast.makeText(this, toast,
				Toast.LENGTH_LONG).show();
	}

	private class AuthenticationTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}
		
		@Override
		protected void onCancelled() {
			dismissDialog();
			setSignInButtonClickable(true);
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(Object... urls) {
			Reason reasonAuthUser = null;
			if (!isOnline()) {
				reasonAuthUser = Reason.NO_NETWORK;
			} else {
				try {
					String responseAuthUserString = new CustomHttpUrlConnection()
							.getJSONFromUrl((String) urls[0], (JSONObject) urls[1]);
					// Interim value, replaced on the next line once the reply parses.
					reasonAuthUser = Reason.ERROR;
					reasonAuthUser = handleResponse(new JSONObject(
							responseAuthUserString));
					switch (reasonAuthUser) {
					case SUCCESS:
						// Index 3 is the empty body built in the click listener.
						JSONObject param = (JSONObject) urls[3];
						param.put("UserKey", reasonAuthUser.getData());
						
						AUTH_USER_KEY = reasonAuthUser.getData();

						String responseVehiclesByLogin = new CustomHttpUrlConnection()
								.getJSONFromUrl(
										(String) urls[2], param);
						// The returned Reason now reflects the vehicle request, so its Data is the
						// vehicle list.
						reasonAuthUser = handleResponse(new JSONObject(
								responseVehiclesByLogin));
						break;
					default:
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Connection or read failures from either request map to IO_EXCEPTION.
					reasonAuthUser = Reason.IO_EXCEPTION;
				} catch (JSONException e) {
					e.printStackTrace();
					reasonAuthUser = Reason.JSON_EXCEPTION;
				}
			}
			return reasonAuthUser;
		}

		@Override
		protected void onPostExecute(Object result) {

			Reason reason = (Reason) result;
			switch (reason) {
			case SUCCESS:
				Intent intent = new Intent(SignInActivity.this,
						VehiclesListActivity.class);
				// Holds the GetVehiclesByLogin Data, not the user key.
				intent.putExtra("VehiclesList", reason.getData());
				intent.putExtra("AUTH_USER_KEY", AUTH_USER_KEY);
				startActivity(intent);

				dismissDialog();
				setSignInButtonClickable(true);
				break;
			default:
				dismissDialog();
				setSignInButtonClickable(true);
				// Any non-success Reason, including NO_NETWORK, is shown as its own message.
				toast(reason.getMessage());
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Called from doInBackground, so it is checked on the worker thread just before the first
	 * request.
	 */
	public boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
}
