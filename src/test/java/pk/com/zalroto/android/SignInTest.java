/*
 * Drives the sign-in screen through the AppFlow helpers: field checks, a real round trip to the
 * service, the remember-me option and the progress dialog. Requests run in the background, so
 * assertions on their outcome wait through toast() or waitFor. Tests that must catch a request
 * mid-flight swap the AsyncTask executor for one that holds or drops it.
 */
package pk.com.zalroto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppFlow {

	@Test
	public void launcherOpensSignInScreen() {
		SignInActivity activity = launch().get();
		assertTrue(activity.findViewById(R.id.username) instanceof org.holoeverywhere.widget.EditText);
		assertTrue(activity.findViewById(R.id.password) instanceof org.holoeverywhere.widget.EditText);
		assertTrue(activity.findViewById(R.id.checkbox_staysigned) instanceof CheckBox);
		assertTrue(activity.findViewById(R.id.button_signin) instanceof Button);
	}

	@Test
	public void signInOpensTheUsersVehicles() {
		VehiclesListActivity list = signIn();
		// The service answers the demo user with three vehicles; rows 0 and 1 keep that order.
		assertEquals(3, list.getListAdapter().getCount());
		assertEquals("Truck Alpha", ((pk.com.zalroto.android.utils.Vehicle) list.getListAdapter().getItem(0)).getAlias());
		assertEquals("Van Bravo", ((pk.com.zalroto.android.utils.Vehicle) list.getListAdapter().getItem(1)).getAlias());
		// A non-empty key shows that the sign-in answer reached the list screen for its later
		// requests.
		assertTrue(list.AUTH_USER_KEY.length() > 0);
	}

	@Test
	public void emptyFieldGivesToastAndNoRequest() {
		SignInActivity activity = launch().get();
		// An empty password gets the same message as a wrong one, and no next activity is
		// recorded.
		enter(activity, "demo", "");
		assertEquals("The username or password you entered is incorrect.", toast());
		// The button must be clickable after the refusal, so no progress state is left behind.
		assertTrue(activity.findViewById(R.id.button_signin).isClickable());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordIsRefused() {
		SignInActivity activity = launch().get();
		enter(activity, "demo", "wrong");
		assertEquals("The username or password you entered is incorrect.", toast());
		assertTrue(activity.findViewById(R.id.button_signin).isClickable());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noNetworkGivesToast() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the connectivity check sees no WiFi or mobile connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SignInActivity activity = launch().get();
		enter(activity, "demo", "demo123");
		assertEquals("No WiFi or Mobile Network Connection Available.", toast());
		assertTrue(activity.findViewById(R.id.button_signin).isClickable());
	}

	@Test
	public void rememberMeRefillsFieldsAndUncheckingClearsThem() {
		SignInActivity first = launch().get();
		((CheckBox) first.findViewById(R.id.checkbox_staysigned)).setChecked(true);
		// Signing in with the box checked stores the credentials for the next launch.
		enter(first, "demo", "demo123");

		SignInActivity second = launch().get();
		assertEquals("demo", ((EditText) second.findViewById(R.id.username)).getText().toString());
		assertEquals("demo123", ((EditText) second.findViewById(R.id.password)).getText().toString());
		CheckBox remember = (CheckBox) second.findViewById(R.id.checkbox_staysigned);
		assertTrue(remember.isChecked());
		// Clicking unchecks the box; the third launch shows that unchecking cleared the stored
		// values.
		remember.performClick();

		SignInActivity third = launch().get();
		assertEquals("", ((EditText) third.findViewById(R.id.username)).getText().toString());
		assertFalse(((CheckBox) third.findViewById(R.id.checkbox_staysigned)).isChecked());
	}

	@Test
	public void progressShowsDuringRequestAndCancellingCancelsIt() {
		final List<Runnable> held = new ArrayList<Runnable>();
		// Queued request bodies are kept, not run, so the progress dialog can be inspected while
		// the request is pending.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				held.add(command);
			}
		});
		SignInActivity activity = launch().get();
		enter(activity, "demo", "demo123");
		// Showing a DialogFragment is a pending transaction; without executing it,
		// findFragmentByTag finds nothing.
		activity.getSupportFragmentManager().executePendingTransactions();
		Fragment progress = activity.getSupportFragmentManager().findFragmentByTag(ProgressFragment.class.getName());
		assertTrue(((ProgressFragment) progress).getDialog().isShowing());
		assertFalse(activity.findViewById(R.id.button_signin).isClickable());

		((ProgressFragment) progress).getDialog().cancel();
		// Idling delivers the cancel's callbacks, after which the button is enabled again.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.findViewById(R.id.button_signin).isClickable());
		// Running the held request after the cancel must not open the vehicle list.
		for (Runnable runnable : held) {
			runnable.run();
		}
		// The request's result is delivered on the main looper, so the looper has to be idled
		// before checking.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void leavingDuringSignInClosesTheProgress() {
		final ActivityController<SignInActivity> signIn = launch();
		assertLeavingClosesTheProgress(signIn, new Runnable() {
			@Override
			public void run() {
				enter(signIn.get(), "demo", "demo123");
			}
		});
		// After coming back, the button must be usable again.
		assertTrue(signIn.get().findViewById(R.id.button_signin).isClickable());
	}
}
