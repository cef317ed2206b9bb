/*
 * Shows a list of vehicles parsed from a JSON array passed in the starting intent, lets the user
 * filter it by alias through a search box that can be shown or hidden, and runs two background
 * tasks to reload the list or open one vehicle's details. Both tasks post a JSON body carrying the
 * stored user key to a URL built from SignInActivity.BASE_URL. handleResponse turns the reply's
 * "d" object into a Reason value, which carries the "Data" string on success. The refresh task
 * rebuilds masterVehicleList and the adapter, while the details task starts VehiclesMapActivity
 * with the returned data. onPause cancels both tasks, and their onCancelled closes the progress
 * dialog.
 */
package pk.com.zalroto.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.holoeverywhere.app.ListActivity;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pk.com.zalroto.android.utils.CustomHttpUrlConnection;
import pk.com.zalroto.android.utils.CustomListAdapter;
import pk.com.zalroto.android.utils.Reason;
import pk.com.zalroto.android.utils.Vehicle;

public class VehiclesListActivity extends ListActivity implements
		ProgressFragment.OnProgressCancellation {

	/**
	 * Replaced by a new adapter on every filter change and refresh, so it always backs whichever
	 * list is currently shown.
	 */
	CustomListAdapter mAdapter;
	EditText searchBoxView;
	// Holds the original vehicle list without filter
	ArrayList<Vehicle> masterVehicleList = new ArrayList<Vehicle>();
	private ProgressFragment progress;
	/**
	 * Read from the intent extras in onCreate, sent as "UserKey" in every service request, and
	 * forwarded to the map screen.
	 */
	public String AUTH_USER_KEY = "";
	/**
	 * Kept only so onPause can cancel it; holds just the most recently started details request.
	 */
	private GetVehicleDetailsTask vehicleDetailsTask;
	private RefreshVehiclesListTask refreshVehiclesListTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicleslist);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Fetching reference to search box
		searchBoxView = (EditText) findViewById(R.id.search_box);
		// Must follow the findViewById above, because the listener is attached only when
		// searchBoxView is non-null.
		searchBoxChangeListener();

		String vehiclesString = getIntent().getExtras().getString(
				"VehiclesList");
		AUTH_USER_KEY = getIntent().getExtras().getString("AUTH_USER_KEY");
		masterVehicleList.clear();
		try {
			// If any element fails to parse, no adapter is set, so the list stays empty and a
			// toast shows the JSON error message.
			JSONArray data = new JSONArray(vehiclesString);
			for (int i = 0; i < data.length(); i++) {
				masterVehicleList.add(new Vehicle(data.getJSONObject(i)));
			}
			mAdapter = new CustomListAdapter(this, masterVehicleList);
			setListAdapter(mAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
			toast(Reason.JSON_EXCEPTION.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_vehicles, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case R.id.action_search:
			// Toggles the visibility of search box
			if (searchBoxView != null) {
				// Hiding clears the text first, which fires onTextChanged with an empty keyword
				// and restores the full list before the box disappears.
				if (searchBoxView.getVisibility() == View.GONE) {
					searchBoxView.setVisibility(View.VISIBLE);
				} else {
					searchBoxView.setText("");
					searchBoxView.setVisibility(View.GONE);
				}
			}
			flag = true;
			break;
		case R.id.action_refresh:
			try {
				JSONObject accountParam = new JSONObject();
				accountParam.put("UserKey", AUTH_USER_KEY);
				// execute returns at once and the result arrives later in onPostExecute. If
				// building the body fails, the item falls back to the default menu handling.
				refreshVehiclesListTask = (RefreshVehiclesListTask) new RefreshVehiclesListTask()
						.execute(SignInActivity.BASE_URL + "GetVehiclesByLogin",
								accountParam);
				flag = true;
			} catch (JSONException e) {
				e.printStackTrace();
				flag = super.onOptionsItemSelected(item);
			}
			break;
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	public void searchBoxChangeListener() {
		if (searchBoxView != null) {
			searchBoxView.addTextChangedListener(new TextWatcher() {

				@SuppressLint("DefaultLocale")
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					final String keyword = searchBoxView.getText().toString();
					ArrayList<Vehicle> filteredVehicleList = new ArrayList<Vehicle>();

					// Adding all the vehicles containing the string
					// in their alias to the list which after reloading
					// the adapter will be displayed
					if (keyword.length() == 0) {
						// An empty keyword shows the master list itself rather than a copy.
						// Otherwise both sides are lowercased, so the keyword "tr" matches the
						// aliases "Truck 7" and "TRAILER".
						filteredVehicleList = masterVehicleList;
					} else {
						for (int i = 0; i < masterVehicleList.size(); i++) {
							String vehicleName = masterVehicleList.get(i)
									.getAlias();
							if (vehicleName.toLowerCase().contains(
									keyword.toLowerCase())) {
								filteredVehicleList.add(masterVehicleList
										.get(i));
							}
						}
					}
					// A fresh adapter is built on every keystroke rather than filtering the
					// existing one in place.
					mAdapter = new CustomListAdapter(VehiclesListActivity.this,
							filteredVehicleList);
					setListAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Reference to the clicked item
		Vehicle vehicle = (Vehicle) getListAdapter().getItem(position);

		JSONObject detailsParam = new JSONObject();
		try {
			detailsParam.put("UnitID", vehicle.getUnitMasterID());
			detailsParam.put("UserKey", AUTH_USER_KEY);
			// The vehicle is passed as a third parameter, but doInBackground reads only the URL
			// and the JSON body.
			vehicleDetailsTask = (GetVehicleDetailsTask) new GetVehicleDetailsTask()
					.execute(SignInActivity.BASE_URL + "GetVehicleDetailsByUnitID",
							detailsParam, vehicle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPostProgress(boolean completed) {

	}

	@Override
	protected void onPause() {
		// A cancelled task runs onCancelled instead of onPostExecute, which dismisses the progress
		// dialog so it does not outlive the visible screen.
		if (vehicleDetailsTask != null) {
			vehicleDetailsTask.cancel(true);
		}
		if (refreshVehiclesListTask != null) {
			refreshVehiclesListTask.cancel(true);
		}
		super.onPause();
	}

	private void showDialog() {
		progress = new ProgressFragment();
		progress.show(getSupportFragmentManager());
	}

	private void dismissDialog() {
		if (progress != null) {
			// dismissAllowingStateLoss lets the dialog close even after the activity has saved its
			// state, which can happen when a task ends around onPause.
			progress.dismissAllowingStateLoss();
		}
	}

	// Reads the reason code from the service response and attaches the data on success
	private Reason handleResponse(JSONObject response) {
		Reason reason;
		try {
			// Expects a reply shaped as {"d":{"Data":...,"Reason":n}}, where n is an index into
			// Reason's declaration order. Missing keys or a malformed reply give JSON_EXCEPTION.
			JSONObject result = response.getJSONObject("d");
			String data = result.getString("Data");
			int type = result.getInt("Reason");
			reason = Reason.values()[type];
			switch (reason) {
			case SUCCESS:
				// Data is stored on the enum constant itself, so onPostExecute reads it back from
				// the same SUCCESS value on the UI thread.
				reason.putData(data);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			reason = Reason.JSON_EXCEPTION;
		}

		return reason;
	}

	private void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	private class RefreshVehiclesListTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			dismissDialog();
			onPostProgress(true);
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(Object... params) {
			Reason reason;
			// Checked on the background thread before any request; with no connection, no request
			// is made and NO_NETWORK is returned.
			if (!isOnline()) {
				reason = Reason.NO_NETWORK;
			} else {
				reason = Reason.ERROR;
				try {
					String httpResponse = "";
					httpResponse = new CustomHttpUrlConnection()
							.getJSONFromUrl((String) params[0],
									(JSONObject) params[1]);
					JSONObject jsonResponse = new JSONObject(httpResponse);
					reason = handleResponse(jsonResponse);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					reason = Reason.CLIENT_PROTOCOL_EXCEPTION;
				} catch (IOException e) {
					e.printStackTrace();
					reason = Reason.IO_EXCEPTION;
				} catch (JSONException e) {
					e.printStackTrace();
					reason = Reason.JSON_EXCEPTION;
				}
			}
			return reason;
		}

		@Override
		protected void onPostExecute(Object result) {
			Reason reason = (Reason) result;
			switch (reason) {
			case SUCCESS:
				// The master list is emptied before parsing. On a parse error, the vehicles read
				// so far stay in it, and the toast reports the JSON message.
				masterVehicleList.clear();
				try {
					JSONArray data = new JSONArray(reason.getData());
					for (int i = 0; i < data.length(); i++) {
						// Logs progress as index over last index, e.g. "0/4" through "4/4" for
						// five vehicles.
						System.out.println(String.valueOf(i) + "/" + String.valueOf(data.length()-1));
						masterVehicleList.add(new Vehicle(data.getJSONObject(i)));
					}
					if (searchBoxView != null) {
						// Clearing the text runs the filter with an empty keyword; the adapter is
						// then set again below from the new master list.
						searchBoxView.setText("");
						if (searchBoxView.getVisibility() == View.VISIBLE) {
							searchBoxView.setVisibility(View.GONE);
						}						
					}
					mAdapter = new CustomListAdapter(VehiclesListActivity.this, masterVehicleList);
					setListAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					toast(Reason.JSON_EXCEPTION.getMessage());
				}
				// The dialog is dismissed in every branch, both success and failure.
				dismissDialog();
				onPostProgress(true);	
				break;
			default:
				dismissDialog();
				onPostProgress(true);
				toast(reason.getMessage());
				super.onPostExecute(result);
			}
		}
	}

	private class GetVehicleDetailsTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			dismissDialog();
			onPostProgress(true);
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(Object... params) {
			Reason reason;
			if (!isOnline()) {
				reason = Reason.NO_NETWORK;
			} else {
				try {
					String httpResponse = "";
					httpResponse = new CustomHttpUrlConnection()
							.getJSONFromUrl((String) params[0],
									(JSONObject) params[1]);
					reason = Reason.ERROR;
					JSONObject jsonResponse = new JSONObject(httpResponse);
					reason = handleResponse(jsonResponse);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					reason = Reason.CLIENT_PROTOCOL_EXCEPTION;
				} catch (IOException e) {
					e.printStackTrace();
					reason = Reason.IO_EXCEPTION;
				} catch (JSONException e) {
					e.printStackTrace();
					reason = Reason.JSON_EXCEPTION;
				}
			}
			return reason;
		}

		@Override
		protected void onPostExecute(Object result) {
			Reason reason = (Reason) result;
			switch (reason) {
			case SUCCESS:
				Intent intent = new Intent(VehiclesListActivity.this,
						VehiclesMapActivity.class);
				// The raw Data string is handed over unparsed under "vehicle", together with the
				// user key the map screen needs for further requests.
				intent.putExtra("vehicle", reason.getData());
				intent.putExtra("AUTH_USER_KEY", AUTH_USER_KEY);
				startActivity(intent);
				dismissDialog();
				onPostProgress(true);
				break;
			default:
				dismissDialog();
				onPostProgress(true);
				toast(reason.getMessage());
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself connected; both tasks
	 * call it from doInBackground.
	 */
	public boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
