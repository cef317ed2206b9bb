/*
 * Exercises the vehicle list reached by signing in as the demo user: how a row renders, filtering
 * through the search box, refreshing, the session check, opening a vehicle on the map and going
 * up. The service returns three vehicles, so the counts below compare against 3.
 */
package pk.com.zalroto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pk.com.zalroto.android.utils.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class VehiclesListTest extends AppFlow {

	private static String alias(VehiclesListActivity list, int position) {
		return ((Vehicle) list.getListAdapter().getItem(position)).getAlias();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowShowsTheVehicle() {
		VehiclesListActivity list = signIn();
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		// A null convertView makes the adapter inflate a fresh row.
		View row = list.getListAdapter().getView(0, null, listView);
		assertEquals("Truck Alpha", text(row, R.id.vehicle_alias));
		assertEquals("Mall Road, Lahore", text(row, R.id.vehicle_landmark));
		assertEquals("Moving", text(row, R.id.vehicle_reason));
		assertEquals("SPEED: 45 km/h", text(row, R.id.vehicle_speed));
		// The record time is shown as day, short month, year and 24-hour time.
		assertEquals("01 Dec 2026, 18:30:00", text(row, R.id.vehicle_datetime));
		assertEquals(View.VISIBLE, row.findViewById(R.id.vehicle_datetime).getVisibility());
	}

	@Test
	public void searchFiltersByAliasAndSecondPressClearsIt() {
		VehiclesListActivity list = signIn();
		EditText searchBox = (EditText) list.findViewById(R.id.search_box);
		assertEquals(View.GONE, searchBox.getVisibility());
		shadowOf(list).clickMenuItem(R.id.action_search);
		assertEquals(View.VISIBLE, searchBox.getVisibility());
		// "VAN" differs in case from "Van Bravo", so the filter ignores case.
		searchBox.setText("VAN");
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("Van Bravo", alias(list, 0));

		shadowOf(list).clickMenuItem(R.id.action_search);
		assertEquals(View.GONE, searchBox.getVisibility());
		assertEquals(3, list.getListAdapter().getCount());
	}

	@Test
	public void refreshFetchesTheListAgain() {
		final VehiclesListActivity list = signIn();
		shadowOf(list).clickMenuItem(R.id.action_search);
		((EditText) list.findViewById(R.id.search_box)).setText("car");
		assertEquals(1, list.getListAdapter().getCount());

		shadowOf(list).clickMenuItem(R.id.action_refresh);
		// The refresh runs in the background, so the list is polled until the full count returns.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getListAdapter().getCount() == 3;
			}
		});
		assertEquals(View.GONE, list.findViewById(R.id.search_box).getVisibility());
	}

	@Test
	public void refreshWithAnUnknownKeySaysSessionExpired() {
		VehiclesListActivity list = signIn();
		// Replacing the key makes the service reject the refresh.
		list.AUTH_USER_KEY = "no-such-key";
		shadowOf(list).clickMenuItem(R.id.action_refresh);
		assertEquals("Session expired.. Go back and sign in again.", toast());
		assertEquals(3, list.getListAdapter().getCount());
	}

	@Test
	public void tappingARowOpensThatVehicleOnTheMap() throws Exception {
		VehiclesListActivity list = signIn();
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		// Position 1 is the second vehicle, whose UnitMasterID is 102; it reaches the map as a
		// one-element JSON array in the vehicle extra, along with the same key.
		listView.performItemClick(null, 1, 1);
		VehiclesMapActivity map = open(list, VehiclesMapActivity.class);
		JSONArray vehicle = new JSONArray(map.getIntent().getStringExtra("vehicle"));
		assertEquals(102, vehicle.getJSONObject(0).getLong("UnitMasterID"));
		assertEquals(list.AUTH_USER_KEY, map.AUTH_USER_KEY);
	}

	@Test
	public void homeGoesUpToSignIn() {
		VehiclesListActivity list = signIn();
		assertTrue(shadowOf(list).clickMenuItem(android.R.id.home));
		// The parent comes from the activity's declared parent, not from the click.
		Intent up = NavUtils.getParentActivityIntent(list);
		assertEquals(SignInActivity.class.getName(), up.getComponent().getClassName());
	}

	@Test
	public void leavingDuringRefreshClosesTheProgress() {
		SignInActivity signIn = launch().get();
		enter(signIn, "demo", "demo123");
		// start rather than signIn keeps the controller, which the helper needs to pause, stop and
		// resume the list.
		final ActivityController<VehiclesListActivity> list = start(signIn, VehiclesListActivity.class);
		assertLeavingClosesTheProgress(list, new Runnable() {
			@Override
			public void run() {
				shadowOf(list.get()).clickMenuItem(R.id.action_refresh);
			}
		});
	}
}
