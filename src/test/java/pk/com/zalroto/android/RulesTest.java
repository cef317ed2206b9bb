/*
 * Checks, against the service that AppFlow starts, how a row renders a vehicle whose JSON has only
 * an alias and LAT, and how CustomHttpUrlConnection reports a non-200 answer.
 */
package pk.com.zalroto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pk.com.zalroto.android.utils.CustomHttpUrlConnection;
import pk.com.zalroto.android.utils.CustomListAdapter;
import pk.com.zalroto.android.utils.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppFlow {

	@Test
	public void vehicleWithoutPositionHidesSpeedAndTime() throws Exception {
		VehiclesListActivity list = signIn();
		ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
		vehicles.add(new Vehicle(new JSONObject("{\"Alias\": \"No fix\", \"LAT\": \"31.5\"}")));
		// The adapter is built by hand over this one vehicle; the list only lends the context and
		// parent view.
		View row = new CustomListAdapter(list, vehicles).getView(0, null, (ListView) list.findViewById(android.R.id.list));
		assertEquals(View.GONE, row.findViewById(R.id.vehicle_speed).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.vehicle_datetime).getVisibility());
		// The test pins a latitude of "0.0" even though LAT reads 31.5 in the JSON.
		assertEquals("0.0", vehicles.get(0).getLatitude());
	}

	@Test
	public void httpErrorIsAnIOException() throws Exception {
		// Swapping the service path for /nothing/ draws a 404, so the message must be "HTTP 404
		// from" plus that exact URL.
		String url = SignInActivity.BASE_URL.replace("/testmatrixservice/", "/nothing/");
		try {
			new CustomHttpUrlConnection().getJSONFromUrl(url, new JSONObject());
			fail();
		} catch (IOException expected) {
			assertEquals("HTTP 404 from " + url, expected.getMessage());
		}
	}
}
