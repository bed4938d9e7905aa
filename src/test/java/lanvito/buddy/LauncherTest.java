/*
 * Asks the package manager for the app's launch intent, builds the activity it names, and checks
 * that it is LoginActivity with its five login controls visible.
 */
package lanvito.buddy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherIntentOpensLoginScreenWithItsFieldsAndButtons() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("lanvito.buddy");
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so its views exist.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(LoginActivity.class, activity.getClass());
        for (int id : new int[] {R.id.userid, R.id.password_et, R.id.logintoaffiliateprogram,
                R.id.logintoselfservice, R.id.SKipbtn}) {
            // A missing view would make findViewById return null, and the test would fail with an
            // exception.
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
