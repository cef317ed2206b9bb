/*
 * Exercises the map screen on a GoogleMap that draws nothing and keeps markers, lines, camera and
 * map type, so they can be read back. Most tests sign in, tap a list row and open the map.
 * pickDate then walks the date dialog to load a day's trips, and showTrip taps one of them; each
 * waits on background requests. Markers are told apart by title: Vehicle for the vehicle,
 * VehicleTripStep for each point of a trip.
 */
package pk.com.zalroto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pk.com.zalroto.android.utils.VehicleTripStep;

@RunWith(RobolectricTestRunner.class)
public class VehiclesMapTest extends AppFlow {

	/** Signs in and taps the vehicle at that row of the list. */
	private static VehiclesMapActivity openVehicle(int position) {
		VehiclesListActivity list = signIn();
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, position, position);
		return open(list, VehiclesMapActivity.class);
	}

	private static GoogleMap map(VehiclesMapActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static ArrayList<Marker> markers(VehiclesMapActivity activity, String title) {
		ArrayList<Marker> found = new ArrayList<Marker>();
		for (Marker marker : map(activity).getMarkers()) {
			if (marker.getTitle().equals(title)) {
				found.add(marker);
			}
		}
		return found;
	}

	private static void assertAt(double latitude, double longitude, LatLng point) {
		// A tolerance of 1e-9 degrees is tight enough to require the exact service coordinates.
		assertEquals(latitude, point.latitude, 1e-9);
		assertEquals(longitude, point.longitude, 1e-9);
	}

	private static int iconColor(Marker marker) {
		// The icon's colour is read from the pixel at (1, 1) of its bitmap.
		return marker.getIcon().getBitmap().getPixel(1, 1);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Opens the trips panel, picks the date and waits for the trips request to end. */
	private static ListView pickDate(VehiclesMapActivity activity, int year, int month, int day) {
		// Clearing old toasts lets the wait below react only to a toast from this pick.
		ShadowToast.reset();
		final ListView trips = (ListView) activity.findViewById(android.R.id.list);
		// The adapter is replaced when trips arrive, so a changed reference ends the wait; a
		// toast, as for a day with no data, ends it too.
		final ListAdapter before = trips.getAdapter();
		activity.findViewById(R.id.button_date).performClick();
		// The date fragment is shown through a pending transaction and must be executed before it
		// can be looked up.
		activity.getSupportFragmentManager().executePendingTransactions();
		Dialog dialog = ((DatePickerFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(DatePickerFragment.class.getName())).getDialog();
		assertTrue(dialog instanceof DatePickerDialog);
		((DatePickerDialog) dialog).updateDate(year, month, day);
		((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return trips.getAdapter() != before || ShadowToast.shownToastCount() > 0;
			}
		});
		return trips;
	}

	/** Taps the trip row and waits until its steps are on the map. */
	private static void showTrip(final VehiclesMapActivity activity, ListView trips, int row, final int steps) {
		// Row 0 is the day summary, so trips begin at row 1.
		trips.performItemClick(null, row, row);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return markers(activity, "VehicleTripStep").size() == steps;
			}
		});
	}

	@Test
	public void vehicleMarkerAndMapType() {
		VehiclesMapActivity activity = openVehicle(0);
		ArrayList<Marker> vehicles = markers(activity, "Vehicle");
		assertEquals(1, vehicles.size());
		// Row 0 of the list is the vehicle at 31.5546, 74.3572, and the camera is aimed at it.
		assertAt(31.5546, 74.3572, vehicles.get(0).getPosition());
		assertEquals(Color.rgb(0x2E, 0x9E, 0x3A), iconColor(vehicles.get(0)));
		assertAt(31.5546, 74.3572, map(activity).getCamera().target);

		activity.findViewById(R.id.satellite_map).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(activity).getMapType());
		activity.findViewById(R.id.normal_map).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(activity).getMapType());
	}

	@Test
	public void markerIconFollowsIgnition() {
		// Rows 1 and 2 of the list get a yellow and a red icon, against green for row 0.
		assertEquals(Color.rgb(0xF2, 0xB7, 0x05), iconColor(markers(openVehicle(1), "Vehicle").get(0)));
		assertEquals(Color.rgb(0xC6, 0x28, 0x28), iconColor(markers(openVehicle(2), "Vehicle").get(0)));
	}

	@Test
	public void vehicleThatDoesNotParseGivesNoMenu() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehiclesMapActivity.class)
				.putExtra("vehicle", "not a vehicle").putExtra("AUTH_USER_KEY", "key");
		// An extra that does not parse as a vehicle is passed straight to a freshly built
		// activity.
		VehiclesMapActivity activity = Robolectric.buildActivity(VehiclesMapActivity.class, intent).setup().get();
		// The menu is built by hand from the shadow; false means no menu is shown.
		assertFalse(activity.onCreateOptionsMenu(shadowOf(activity).getOptionsMenu()));
		assertEquals("No vehicle available..", ShadowToast.getTextOfLatestToast());
		assertTrue(map(activity).getMarkers().isEmpty());
	}

	@Test
	public void tripsMenuShowsAndHidesThePanel() {
		VehiclesMapActivity activity = openVehicle(0);
		View overlay = activity.findViewById(R.id.map_overlay);
		assertEquals(View.GONE, overlay.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.action_trips);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.action_trips);
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void tripsOfADayFillThePanel() {
		VehiclesMapActivity activity = openVehicle(0);
		// 1 Dec 2026 falls on a Tuesday; that day has a summary row and two trips.
		ListView trips = pickDate(activity, 2026, 11, 1);
		assertEquals(3, trips.getAdapter().getCount());
		View summary = trips.getAdapter().getView(0, null, trips);
		assertEquals("TUESDAY", text(summary, R.id.date_dayofweek));
		assertEquals("DEC", text(summary, R.id.date_month));
		assertEquals("1", text(summary, R.id.date_dayofmonth));
		// The two trips, 850 m and 12.5 km, add to 13.35 km; the summary shows 13.3 km.
		assertEquals("13.3 km", text(summary, R.id.date_mileage));
		View latest = trips.getAdapter().getView(1, null, trips);
		// Row 1 holds the 14:00 trip, while the steps of row 2 carry morning times, so the later
		// trip is listed first and numbered 1.
		assertEquals("1", text(latest, R.id.trip_index));
		assertEquals("Dec 1, 14:00:00", text(latest, R.id.trip_start_time));
		assertEquals("Dec 1, 14:45:00", text(latest, R.id.trip_end_time));
		// 850 m stays in metres, while 12.5 km is given in kilometres.
		assertEquals("850 m", text(latest, R.id.trip_mileage));
		assertEquals("12.5 km", text(trips.getAdapter().getView(2, null, trips), R.id.trip_mileage));

		// Dec 5 has no trips: the toast appears and the panel list is emptied.
		pickDate(activity, 2026, 11, 5);
		assertEquals("No Data Found..", ShadowToast.getTextOfLatestToast());
		assertEquals(0, trips.getAdapter().getCount());
	}

	@Test
	public void tripIsDrawnAndTheNextOneReplacesIt() {
		VehiclesMapActivity activity = openVehicle(0);
		// The panel is opened first so the test can see that showing a trip hides it.
		shadowOf(activity).clickMenuItem(R.id.action_trips);
		ListView trips = pickDate(activity, 2026, 11, 1);
		showTrip(activity, trips, 2, 4);
		assertEquals(View.GONE, activity.findViewById(R.id.map_overlay).getVisibility());
		ArrayList<Marker> steps = markers(activity, "VehicleTripStep");
		assertAt(31.5204, 74.3587, steps.get(0).getPosition());
		assertAt(31.5580, 74.3300, steps.get(3).getPosition());
		assertEquals(4, map(activity).getPolylines().get(0).getPoints().size());
		// The steps give the camera bounds. Southwest takes the least latitude (31.5204, step 0)
		// and the least longitude (74.3300, step 3); northeast takes the greatest, 31.5580 from
		// step 3 and 74.3587 from step 0.
		assertAt(31.5204, 74.3300, map(activity).getCamera().bounds.southwest);
		assertAt(31.5580, 74.3587, map(activity).getCamera().bounds.northeast);

		// The second trip replaces the first: the map keeps one vehicle marker and one polyline,
		// and its first step starts where the other trip ended.
		showTrip(activity, trips, 1, 3);
		assertEquals(1, markers(activity, "Vehicle").size());
		assertEquals(1, map(activity).getPolylines().size());
		assertAt(31.5580, 74.3300, markers(activity, "VehicleTripStep").get(0).getPosition());
	}

	@Test
	public void tripWithNoStepsLeavesTheCameraOnTheVehicle() {
		VehiclesMapActivity activity = openVehicle(0);
		// Called directly with no steps to show that an empty trip neither adds markers nor moves
		// the camera.
		activity.showTripOnMap(new ArrayList<VehicleTripStep>());
		assertTrue(markers(activity, "VehicleTripStep").isEmpty());
		assertEquals(1, markers(activity, "Vehicle").size());
		assertAt(31.5546, 74.3572, map(activity).getCamera().target);
	}

	@Test
	public void infoWindowShowsVehicleAndTripStep() {
		VehiclesMapActivity activity = openVehicle(0);
		GoogleMap.InfoWindowAdapter adapter = map(activity).getInfoWindowAdapter();
		View window = adapter.getInfoContents(markers(activity, "Vehicle").get(0));
		assertEquals("Truck Alpha", text(window, R.id.vehicle_alias));
		assertEquals("Status - Moving", text(window, R.id.vehicle_reason));
		assertEquals("Speed - 45 km/h", text(window, R.id.vehicle_speed));

		showTrip(activity, pickDate(activity, 2026, 11, 1), 2, 4);
		ArrayList<Marker> steps = markers(activity, "VehicleTripStep");
		// Step 0 is labelled START POINT; later steps are numbered by their index.
		assertEquals("START POINT", text(adapter.getInfoContents(steps.get(0)), R.id.vehicle_alias));
		window = adapter.getInfoContents(steps.get(2));
		assertEquals("STEP: 2", text(window, R.id.vehicle_alias));
		assertEquals("Canal Road, Lahore", text(window, R.id.vehicle_landmark));
		assertEquals("Record Time: Dec 01, 08:20:00", text(window, R.id.vehicle_datetime));
	}

	@Test
	public void refreshMovesTheCameraBackToTheVehicle() {
		final VehiclesMapActivity activity = openVehicle(0);
		showTrip(activity, pickDate(activity, 2026, 11, 1), 2, 4);
		assertTrue(map(activity).getCamera().bounds != null);

		ArrayList<View> refresh = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(refresh, "Refresh", View.FIND_VIEWS_WITH_TEXT);
		refresh.get(0).performClick();
		// The refresh ends by aiming the camera at the vehicle's point, and newLatLng leaves
		// bounds null, so that is what the wait looks for.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return map(activity).getCamera().bounds == null;
			}
		});
		assertAt(31.5546, 74.3572, map(activity).getCamera().target);
		assertEquals(1, markers(activity, "Vehicle").size());
		assertAt(31.5546, 74.3572, markers(activity, "Vehicle").get(0).getPosition());
	}

	@Test
	public void homeGoesUpToTheVehicleList() throws Exception {
		VehiclesMapActivity activity = openVehicle(0);
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		ComponentName parent = NavUtils.getParentActivityIntent(activity).getComponent();
		assertEquals(VehiclesListActivity.class.getName(), parent.getClassName());
		ActivityInfo list = activity.getPackageManager().getActivityInfo(parent, 0);
		// Pins the list's single-top launch mode, under which an intent reaching the list while it
		// is on top is delivered to that instance rather than to a new one.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, list.launchMode);
	}

	@Test
	public void leavingDuringRefreshClosesTheProgress() {
		VehiclesListActivity list = signIn();
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// start is used instead of open so the controller can pause, stop and resume the map.
		final ActivityController<VehiclesMapActivity> map = start(list, VehiclesMapActivity.class);
		assertLeavingClosesTheProgress(map, new Runnable() {
			@Override
			public void run() {
				map.get().onRefreshButtonPressed(null);
			}
		});
	}
}
