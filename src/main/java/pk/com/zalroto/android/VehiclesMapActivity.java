/*
 * Shows one vehicle on a Google map and lets the user browse that vehicle's trips for a chosen
 * day. onCreate parses the vehicle JSON from the intent extras, centres the map on it and draws
 * its marker. A date chosen in the picker starts GetVehicleTripsTask, which fills a trip list;
 * tapping a row starts GetVehicleTripDetailsTask, which plots that trip's steps as markers joined
 * by a polyline. A refresh button runs GetVehicleDetailsOnMapTask to fetch the vehicle again and
 * redraw its marker. The three tasks share one pattern: check connectivity, send JSON parameters
 * through CustomHttpUrlConnection, turn the "d" envelope into a Reason, then update the UI in
 * onPostExecute; onPause cancels each task started so far.
 */
package pk.com.zalroto.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.RadioButton;
import org.holoeverywhere.widget.Toast;
import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pk.com.zalroto.android.utils.CustomHttpUrlConnection;
import pk.com.zalroto.android.utils.CustomInfoWindowAdapter;
import pk.com.zalroto.android.utils.CustomVehicleTripsAdapter;
import pk.com.zalroto.android.utils.Reason;
import pk.com.zalroto.android.utils.Vehicle;
import pk.com.zalroto.android.utils.VehicleTrip;
import pk.com.zalroto.android.utils.VehicleTripStep;

/**
 * Implements the progress-dialog cancellation callback (onPostProgress) and the date-picker
 * callback (onDateSelected), through which the trip workflow begins.
 */
public class VehiclesMapActivity extends Activity implements
		ProgressFragment.OnProgressCancellation,
		DatePickerFragment.OnDatePickerListener
{

	/**
	 * Read from the intent in onCreate and sent as "UserKey" in every request this activity makes.
	 */
	public String 											AUTH_USER_KEY = "";

	private GoogleMap 										googleMap;

	/**
	 * Set in onCreate and replaced by a successful refresh; drawMarkerVehicle and the refresh
	 * request both read it.
	 */
	private Vehicle 										vehicle;
	/**
	 * Set only once in onCreate and never updated by refresh; it stays null if the intent JSON
	 * fails to parse, and then no options menu is shown.
	 */
	private String 											vehicleUnitId;
	/**
	 * The single marker for the vehicle itself; it is removed before each redraw so only one
	 * exists at a time.
	 */
	private Marker 											markerVehicle;

	private CustomVehicleTripsAdapter 						mAdapter;
	private ProgressFragment								progress;

	/**
	 * The latest instance of each task is kept only so onPause can cancel it; starting a task
	 * again overwrites the reference.
	 */
	private GetVehicleTripsTask 							vehicleTripsTask;
	private GetVehicleTripDetailsTask 						vehicleTripDetailsTask;
	private GetVehicleDetailsOnMapTask 						vehicleDetailsOnMapTask;

	/**
	 * Markers of the currently plotted trip steps; a non-empty list tells showTripOnMap that an
	 * earlier trip must be cleared first.
	 */
	private ArrayList<Marker> 								markersList = new ArrayList<Marker>();


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehiclesmap);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Assumes the extras are present; "vehicle" holds a JSON array whose first element
		// describes the vehicle.
		String vehicleString = getIntent().getExtras().getString("vehicle");
		AUTH_USER_KEY = getIntent().getExtras().getString("AUTH_USER_KEY");

		setDateDialogButton();

		// On a JSONException vehicle stays null, the map block below is skipped and googleMap
		// stays null.
		try {
			JSONArray data = new JSONArray(vehicleString);
			vehicle = new Vehicle(data.getJSONObject(0));
			vehicleUnitId = vehicle.getUnitID();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (vehicle != null) {
			//Initialize GoogleMap object
			googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			googleMap.setMyLocationEnabled(true);
			// Centres on the vehicle at zoom level 13 without animation, since the map is just
			// being shown.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(vehicle.getLatLng(), 13));
			googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
			drawMarkerVehicle(vehicle);
		}

		RadioButton mNormalButton = (RadioButton)findViewById(R.id.normal_map);
		mNormalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The null check covers the case where the vehicle JSON did not parse and the map
				// was never initialised.
				if(googleMap != null && googleMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL)
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
		});

		RadioButton mSatelliteButton = (RadioButton)findViewById(R.id.satellite_map);
		mSatelliteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(googleMap != null && googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE)
					googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}
		});
	}

	/**
	 * Each call removes the previous vehicle marker first. The snippet holds the whole vehicle
	 * serialised by Gson rather than display text, and the info window adapter set in onCreate
	 * receives the marker. Icons are 35 px wide and anchored at their centre, so a flat marker
	 * rotates about the vehicle's position.
	 */
	public void drawMarkerVehicle(Vehicle v) {
		if(markerVehicle != null) {
			markerVehicle.remove();
		}

		Gson gson = new Gson();
		String vehicleJSON = gson.toJson(v);

		Bitmap markerBitmap;
		// Icon choice: a positive speed gives the moving icon; otherwise a reason of "Ignition on"
		// (any case) gives the ignition-on icon; anything else gives the ignition-off icon. Only
		// the last one is drawn without rotation.
		if (v.getSpeed() > 0) {
			markerBitmap = getMarkerBitmap(this, "marker_moving", 35);

			markerVehicle =
			googleMap.addMarker(new MarkerOptions()
					.title("Vehicle")
					.snippet(vehicleJSON)
					.flat(true)
					.position(v.getLatLng())
					.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
					.anchor(0.5f, 0.5f)
					.rotation(v.getDirection()));
		} else if(v.getReason().equalsIgnoreCase("Ignition on")) {
			markerBitmap = getMarkerBitmap(this, "marker_ignition_on", 35);

			markerVehicle =
			googleMap.addMarker(new MarkerOptions()
					.title("Vehicle")
					.snippet(vehicleJSON)
					.flat(true)
					.position(v.getLatLng())
					.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
					.anchor(0.5f, 0.5f)
					.rotation(v.getDirection()));
		} else {
			markerBitmap = getMarkerBitmap(this, "marker_ignition_off", 35);

			markerVehicle =
			googleMap.addMarker(new MarkerOptions()
					.title("Vehicle")
					.snippet(vehicleJSON)
					.flat(true)
					.position(v.getLatLng())
					.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
					.anchor(0.5f, 0.5f));
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		// Returning false keeps the menu hidden, so trips cannot be opened when the vehicle id is
		// unknown.
		if(vehicleUnitId == null) {
			toast("No vehicle available..");
		} else {
			getMenuInflater().inflate(R.menu.main, menu);
			result = true;
		}
		return result;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			result = true;
			break;
		case R.id.action_trips:
			// Toggles the trip list overlay; an INVISIBLE overlay matches neither branch and is
			// left unchanged.
			LinearLayout map_overlay = (LinearLayout) findViewById(R.id.map_overlay);
			if (map_overlay.getVisibility() == View.VISIBLE) {
				map_overlay.setVisibility(View.GONE);
			} else if(map_overlay.getVisibility() == View.GONE) {
				map_overlay.setVisibility(View.VISIBLE);
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * The DatePickerFragment reports the chosen day back through onDateSelected, which starts the
	 * trip request.
	 */
	public void setDateDialogButton() {
		Button button = (Button) findViewById(R.id.button_date);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dateFragment = new DatePickerFragment();
				dateFragment.show(getSupportFragmentManager());
			}
		});
	}

	/**
	 * Request body carries the formatted day, the unit id from onCreate and the user key; the JSON
	 * response is handled by GetVehicleTripsTask.onPostExecute.
	 */
	public void callGetVehicleTripsTask(String selectedDate) {
		final String URL = SignInActivity.BASE_URL + "GetVehicleTrips";

		JSONObject param = new JSONObject();
		try {
			param.put("Date", selectedDate);
			param.put("UnitID", vehicleUnitId);
			param.put("UserKey", AUTH_USER_KEY);
			// The cast holds because AsyncTask.execute returns the task instance it was called on.
			vehicleTripsTask = (GetVehicleTripsTask) new GetVehicleTripsTask().execute(URL, param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the steps between the trip's start and end times; the result is plotted by
	 * parseVehicleTripSteps.
	 */
	public void callGetVehicleTripDetailsTask(VehicleTrip vehicleTrip) {
		final String URL = SignInActivity.BASE_URL + "GetVehicleTripDetails";

		JSONObject param = new JSONObject();
		try {
			param.put("StartDate", vehicleTrip.getStartDateString());
			param.put("EndDate", vehicleTrip.getEndDateString());
			param.put("UnitID", vehicleUnitId);
			param.put("UserKey", AUTH_USER_KEY);
			vehicleTripDetailsTask = (GetVehicleTripDetailsTask) new GetVehicleTripDetailsTask().execute(URL, param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A cancelled task gets onCancelled instead of onPostExecute, so its progress dialog is
	 * dismissed there rather than by the normal result path.
	 */
	@Override
	protected void onPause() {
		if(vehicleTripsTask != null)
			vehicleTripsTask.cancel(true);
		if(vehicleTripDetailsTask != null)
			vehicleTripDetailsTask.cancel(true);
		if(vehicleDetailsOnMapTask != null)
			vehicleDetailsOnMapTask.cancel(true);
		super.onPause();
	}

	/**
	 * Each call replaces the reference, so dismissDialog only reaches the most recently shown
	 * dialog.
	 */
	private void showDialog() {
		progress = new ProgressFragment();
		progress.show(getSupportFragmentManager());
	}

	private void dismissDialog() {
		if(progress != null){
			// Allowing state loss lets tasks dismiss the dialog even after the activity has saved
			// its state, for example when a task is cancelled in onPause.
			progress.dismissAllowingStateLoss();
		}
	}

	/**
	 * Callback required by ProgressFragment.OnProgressCancellation; the tasks also call it after
	 * every dismissal, and it currently does nothing.
	 */
	public void onPostProgress(boolean success) {
	}

	/**
	 * Expects a response shaped like {"d": {"Data": ..., "Reason": n}}, where n is used as an
	 * index into Reason.values(). "Data" is read before the reason is checked, so a missing field
	 * yields JSON_EXCEPTION even for error replies. On SUCCESS the payload goes to the enum
	 * constant with putData and is read back with getData in onPostExecute; an enum constant is
	 * one shared instance.
	 */
	private Reason handleResponse(JSONObject result) {
		Reason reason = null;
		try {
			JSONObject response = result.getJSONObject("d");
			String data = response.getString("Data");
			int reasonId = response.getInt("Reason");
			reason = Reason.values()[reasonId];

			switch (reason) {
			case SUCCESS:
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

	/**
	 * data[0] is the success payload string and data[1] the unit id. The payload is an object
	 * holding a "TripData" array and an "AllDayData" object.
	 */
	private boolean parseVehicleTrips(Object... data) {
		boolean result = true;
		ArrayList<VehicleTrip> vehicleTripsList = new ArrayList<VehicleTrip>();
		try {
			String responseStr = (String) data[0];
			String unitID = (String) data[1];

			JSONObject response = new JSONObject(responseStr);
			JSONObject allDayData = response.getJSONObject("AllDayData");
			JSONArray tripData = response.getJSONArray("TripData");

			int jsonArrayLength = tripData.length();
			for (int index = 0; index < jsonArrayLength; index++) {
				vehicleTripsList.add(
						new VehicleTrip(
								unitID,
								tripData.getJSONObject(index)));
			}
			// The all-day summary is appended after the individual trips, so three trips give a
			// list of four rows with the summary last.
			vehicleTripsList.add( new VehicleTrip( unitID, allDayData ) );

			// A fresh adapter and click listener replace the previous ones every time trips load.
			mAdapter = new CustomVehicleTripsAdapter(this, vehicleTripsList);
			ListView mListView = (ListView) findViewById(android.R.id.list);
			mListView.setAdapter(mAdapter);

			// Any row, including the all-day summary, requests details using that row's own start
			// and end dates.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
						AdapterView<?> adapter, View v, int position, long id) {
					VehicleTrip vehicleTrip =
							(VehicleTrip) adapter.getItemAtPosition(position);

					callGetVehicleTripDetailsTask(vehicleTrip);
				}
            });

		} catch (JSONException e) {
			e.printStackTrace();
			toast(Reason.JSON_EXCEPTION.getMessage());

			result = false;
		}
		return result;
	}

	/**
	 * The payload is a JSON array of step objects; each step also receives its position in the
	 * array. All steps are parsed before the map is touched, so a parse error leaves the current
	 * drawing unchanged.
	 */
	private boolean parseVehicleTripSteps(Object... data) {
		boolean result = true;
		ArrayList<VehicleTripStep> vehicleTripStepsList = new ArrayList<VehicleTripStep>();
		try {
			String responseStr = (String) data[0];
			String unitID = (String) data[1];

			JSONArray stepData = new JSONArray(responseStr);
			int jsonArrayLength = stepData.length();
			for (int index = 0; index < jsonArrayLength; index++) {
				vehicleTripStepsList.add(
						new VehicleTripStep(
							unitID,
							stepData.getJSONObject(index), index));
			}
			// Hides the trip list so the plotted trip is visible.
			LinearLayout map_overlay = (LinearLayout) findViewById(R.id.map_overlay);
			if (map_overlay.getVisibility() == View.VISIBLE) {
				map_overlay.setVisibility(View.GONE);
			}
			showTripOnMap(vehicleTripStepsList);

		} catch (JSONException e) {
			e.printStackTrace();
			toast(Reason.JSON_EXCEPTION.getMessage());

			result = false;
		}
		return result;
	}

	/**
	 * Markers, bounds and the polyline are all built from the same ordered step list, so the line
	 * passes through the markers in step order.
	 */
	public void showTripOnMap(ArrayList<VehicleTripStep> vehicleTripStepsList) {
		googleMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();

		ArrayList<LatLng> points = new ArrayList<LatLng>();
		LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();

		/* Clear all map Markers and paths Each time refresh */
		if(markersList.size() > 0) {
			googleMap.clear();
			markersList.clear();
			drawMarkerVehicle(vehicle);
		}

		/* Plot trip on map loop */
		for (int index = 0; index < vehicleTripStepsList.size(); index++) {
			LatLng latLng = vehicleTripStepsList.get(index).getLatLng();
			points.add(latLng);
			latLngBounds.include(latLng);

			/* Add markers */
			addTripStepMarkers(vehicleTripStepsList.get(index));
		}

		// A geodesic 15 px line through the steps in order.
		googleMap.addPolyline( /* Draw Polyline */
				new PolylineOptions()
						.addAll(points)
						.geodesic(true)
						.width(15)
						.color(Color.parseColor("#80669900")));

		// newLatLngBounds with explicit dimensions fits the bounds into a 400x400 px area rather
		// than the map view's measured size.
		int width = 400;  // Width of the map area in pixels
		int height = 400; // Height of the map area in pixels
		int padding = 5; // Padding in pixels around the bounds
		// Building bounds with no included points throws IllegalStateException, so an empty trip
		// skips the camera move.
		if (points.size() > 0) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), width, height, padding);
			googleMap.animateCamera(cameraUpdate);
		}
	}

	private void toast(String message) {
		Toast.makeText(
				this,
				message,
				Toast.LENGTH_LONG)
			.show();
	}

	/**
	 * Called from each task's doInBackground, so an offline device yields NO_NETWORK without any
	 * request being sent.
	 */
	public boolean isOnline() {
		ConnectivityManager connMgr =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return
				(networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * Decodes a drawable, copies it to a mutable bitmap and draws the text centred on it. Text
	 * size is 15 dp in pixels: at a density of 2.0 that is 30 px.
	 */
	public static Bitmap drawTextToBitmap(
			Context gContext, int gResId, String gText) {

		Resources resources = gContext.getResources();
		float scale = resources.getDisplayMetrics().density;
		Bitmap bitmap =
				BitmapFactory.decodeResource(resources, gResId);

		Bitmap.Config bitmapConfig =
				bitmap.getConfig();
		// set default bitmap config if none
		if(bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		// resource bitmaps are imutable,
		// so we need to convert it to mutable one
		bitmap = bitmap.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bitmap);
		// new antialised paint
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// text color - black
		paint.setColor(Color.BLACK);
		// text size in pixels 15dp
		paint.setTextSize((int) (15 * scale));

		// white shadow below the text
		paint.setShadowLayer(1f, 0, 1, Color.WHITE);

		// draw the text on the Canvas
		Rect bounds = new Rect();
		paint.getTextBounds(gText, 0, gText.length(), bounds);
		// Centring example: a 100x60 bitmap and 40x20 text bounds give x = 30 and a baseline y =
		// 40, so the text sits in the middle of the bitmap.
		int x = (bitmap.getWidth() - bounds.width())/2;
		int y = (bitmap.getHeight() + bounds.height())/2;

		canvas.drawText(gText, x, y, paint);

		return bitmap;
	}

	@Override
	public void onDateSelected(DatePickerDialog dialog, Calendar selectedDate) {
		// A single "y" prints the full year, not a two-digit one; the format uses the device's
		// default locale, which the annotation acknowledges.
		@SuppressLint("SimpleDateFormat") DateFormat DATE_FORMAT = new SimpleDateFormat("y-MM-dd");
		String formattedDate = DATE_FORMAT.format(selectedDate.getTime());
		callGetVehicleTripsTask(formattedDate);
	}

	/**
	 * params[0] is the endpoint URL and params[1] the JSONObject request body. The pre-execute and
	 * cancel hooks run on the UI thread and show or dismiss the shared progress dialog.
	 */
	private class GetVehicleTripsTask extends AsyncTask<Object, Object, Object> {

		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}

		protected void onCancelled() {
			dismissDialog();
			onPostProgress(true);
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(Object... params) {
			Reason reason = null;
			if(!isOnline()) {
				reason = Reason.NO_NETWORK;
			} else {
				try {
					String result =
							(new CustomHttpUrlConnection())
							.getJSONFromUrl((String) params[0], (JSONObject) params[1]);
					reason = Reason.ERROR;
					reason = handleResponse(new JSONObject(result));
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
			return		reason;
		}

		/**
		 * The result is never null: doInBackground assigns a Reason on every path, and
		 * handleResponse always returns one.
		 */
		protected void onPostExecute(final Object result) {
			Reason reason = (Reason)result;
			switch (reason) {
			case SUCCESS:
				// A parse failure clears the old list so trips from an earlier day are not left on
				// screen.
				if( !parseVehicleTrips(
							reason.getData(),
							vehicleUnitId ) ) {
					toast("onPostExecute: Unable to parse TRIPS");
					if (mAdapter != null)
						mAdapter.clearList();
				}
				dismissDialog();
				onPostProgress(true);
				break;

			default:
				// Any non-success reason also clears the list and shows that reason's message.
				if (mAdapter != null)
					mAdapter.clearList();
				dismissDialog();
				onPostProgress(true);
				toast(reason.getMessage());
				super.onPostExecute(result);
				break;
			}
		}
	}

	/**
	 * Same request and response handling as the trips task; success plots the trip's steps, while
	 * a failure leaves the map as it was.
	 */
	private class GetVehicleTripDetailsTask extends AsyncTask<Object, Object, Object> {

		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}

		protected void onCancelled() {
			dismissDialog();
			onPostProgress(true);
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(Object... params) {
			Reason reason = null;
			if(!isOnline()) {
				reason = Reason.NO_NETWORK;
			} else {
				try {
					String result =
							(new CustomHttpUrlConnection())
							.getJSONFromUrl((String)params[0], (JSONObject)params[1]);
					reason = Reason.ERROR;
					reason = handleResponse(new JSONObject(result));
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

		protected void onPostExecute(final Object result) {
			Reason reason = (Reason)result;
			switch (reason) {
			case SUCCESS:
				if( !parseVehicleTripSteps(
							reason.getData(),
							vehicleUnitId ) ) {
					toast("onPostExecute: Unable to parse STEPS");
				}
				dismissDialog();
				onPostProgress(true);
				break;
			default:
				dismissDialog();
				onPostProgress(true);
				toast(reason.getMessage());
				super.onPostExecute(result);
				break;
			}
		}
	}

	/**
	 * Refresh task: on success the first element of the payload array becomes the new vehicle, the
	 * camera pans to it and its marker is redrawn.
	 */
	private class GetVehicleDetailsOnMapTask extends AsyncTask<Object, Object, Object> {

		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}

		protected void onCancelled() {
			dismissDialog();
			onPostProgress(true);
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(Object... params) {
			Reason reason = null;
			if(!isOnline()) {
				reason = Reason.NO_NETWORK;
			} else {
				try {
					String result =
							(new CustomHttpUrlConnection())
							.getJSONFromUrl((String)params[0], (JSONObject)params[1]);
					reason = Reason.ERROR;
					reason = handleResponse(new JSONObject(result));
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

		protected void onPostExecute(final Object result) {
			Reason reason = (Reason)result;
			switch (reason) {
			case SUCCESS:
				try {
					JSONArray data = new JSONArray(reason.getData());
					vehicle = new Vehicle(data.getJSONObject(0));
				} catch (JSONException e) {
					e.printStackTrace();
					reason = Reason.JSON_EXCEPTION;
					dismissDialog();
					onPostProgress(true);
					toast(reason.getMessage());
					super.onPostExecute(result);
					break;
				}
				if(markerVehicle != null)
					markerVehicle.remove();

				// The camera target is built from the latitude and longitude strings, while the
				// marker itself uses getLatLng.
				LatLng vehLatLng =
						new LatLng(
								Double.parseDouble(vehicle.getLatitude()),
								Double.parseDouble(vehicle.getLongitude()));
				googleMap.animateCamera(
						CameraUpdateFactory.newLatLng(vehLatLng) );

				drawMarkerVehicle(vehicle);
				dismissDialog();
				onPostProgress(true);
				break;
			default:
				dismissDialog();
				onPostProgress(true);
				toast(reason.getMessage());
				super.onPostExecute(result);
				break;
			}
		}
	}

	/**
	 * Same icon rules as the vehicle marker but 52 px wide: moving steps are rotated by their
	 * bearing, while ignition-on and other steps are not. Only markers added while a map exists go
	 * into markersList.
	 */
	private void addTripStepMarkers(VehicleTripStep tripStep) {
		Marker marker;

		if(googleMap != null) {
			double bearing = tripStep.getDirection();
			String title = "VehicleTripStep";
			Gson gson = new Gson();
			String snippet = gson.toJson(tripStep);
			Bitmap markerBitmap;

			/* Marker drawable finding */
			if (tripStep.getSpeed() > 0) {
				markerBitmap = getMarkerBitmap(this,"marker_90",52);

				marker =
				googleMap.addMarker(new MarkerOptions()
						.title(title)
						.snippet(snippet)
						.flat(true)
						.position(tripStep.getLatLng())
						.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
						.anchor(0.5f, 0.5f)
						.rotation((float) bearing));
			} else if (tripStep.getReason().equalsIgnoreCase("Ignition on")) {
				markerBitmap = getMarkerBitmap(this,"marker_yellow",52);

				marker =
				googleMap.addMarker(new MarkerOptions()
						.title(title)
						.snippet(snippet)
						.flat(true)
						.position(tripStep.getLatLng())
						.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
						.anchor(0.5f, 0.5f));
			} else {
				markerBitmap = getMarkerBitmap(this,"marker_black",52);

				marker =
				googleMap.addMarker(new MarkerOptions()
						.title(title)
						.snippet(snippet)
						.flat(true)
						.position(tripStep.getLatLng())
						.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
						.anchor(0.5f, 0.5f));
			}
			if(marker != null)
				markersList.add(marker);
		}
	}

	/**
	 * Looks up the drawable by name at run time and scales it to the given width while keeping its
	 * aspect ratio.
	 */
	private Bitmap getMarkerBitmap(Activity context, String fname, int markerWidth) {
		int drawableResId = context.getResources().getIdentifier(fname, "drawable", context.getPackageName());

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), drawableResId);
		// The product and division are integer arithmetic, so the height is truncated before
		// Math.round sees it: a 100x150 image at width 35 gives 5250 / 100 = 52, not 53.
		int markerHeight = Math.round(markerWidth * bmp.getHeight() / bmp.getWidth());
		return Bitmap.createScaledBitmap(bmp, markerWidth, markerHeight, true);
	}

	/**
	 * Its signature matches a click handler that takes the clicked View. The request sends the
	 * vehicle's getUnitMasterID value as "UnitID", unlike the trip requests, which send
	 * vehicleUnitId.
	 */
	public void onRefreshButtonPressed(View v) {
		final String URL = SignInActivity.BASE_URL + "GetVehicleDetailsByUnitID";

		JSONObject param = new JSONObject();
		try {
			param.put("UnitID", vehicle.getUnitMasterID());
			param.put("UserKey", AUTH_USER_KEY);
			vehicleDetailsOnMapTask = (GetVehicleDetailsOnMapTask) new GetVehicleDetailsOnMapTask().execute(URL, param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
