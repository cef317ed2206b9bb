package pk.com.zalroto.android;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

	@Test
	public void launcherOpensSignInScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("pk.com.zalroto.android");
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, launch).setup().get();
		assertNotNull((EditText) activity.findViewById(R.id.username));
		assertNotNull((EditText) activity.findViewById(R.id.password));
		assertNotNull((CheckBox) activity.findViewById(R.id.checkbox_staysigned));
		assertNotNull((Button) activity.findViewById(R.id.button_signin));
	}
}
