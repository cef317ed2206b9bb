package pk.com.zalroto.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import testmatrixservice.VehicleService;

/**
 * Runs the app as a user would, against the replacement of the web service. The service is started
 * and the app pointed at it before any class of the app is loaded.
 */
public abstract class AppFlow {

	static {
		try {
			System.setProperty("service.base.url", VehicleService.baseUrl(VehicleService.start(0)));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static ActivityController<SignInActivity> launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("pk.com.zalroto.android");
		return Robolectric.buildActivity(SignInActivity.class, launch).setup();
	}

	static void enter(SignInActivity activity, String userName, String password) {
		((android.widget.EditText) activity.findViewById(R.id.username)).setText(userName);
		((android.widget.EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.button_signin).performClick();
	}

	/** Signs in with the service's user demo and opens the vehicle list that the app starts. */
	static VehiclesListActivity signIn() {
		SignInActivity signIn = launch().get();
		enter(signIn, "demo", "demo123");
		return open(signIn, VehiclesListActivity.class);
	}

	static <T extends Activity> T open(Activity from, Class<T> type) {
		return start(from, type).get();
	}

	/** Waits for the activity to start another one, then starts it as Android would. */
	static <T extends Activity> ActivityController<T> start(final Activity from, Class<T> type) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Holds the request that the action starts, leaves the screen while it runs and comes back. */
	static void assertLeavingClosesTheProgress(ActivityController<? extends FragmentActivity> screen, Runnable action) {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
			}
		});
		action.run();
		screen.get().getSupportFragmentManager().executePendingTransactions();
		Dialog progress = ((ProgressFragment) screen.get().getSupportFragmentManager()
				.findFragmentByTag(ProgressFragment.class.getName())).getDialog();
		assertTrue(progress.isShowing());
		screen.pause().saveInstanceState(new Bundle()).stop();
		ShadowLooper.idleMainLooper();
		screen.restart().resume();
		assertFalse(progress.isShowing());
	}

	/** Runs the main looper until the condition holds, while requests run in the background. */
	static void waitFor(Callable<Boolean> condition) {
		try {
			long end = System.currentTimeMillis() + 10000;
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for a toast and gives its text. */
	static String toast() {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.shownToastCount() > 0;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}
}
