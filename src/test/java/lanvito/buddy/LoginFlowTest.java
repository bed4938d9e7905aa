package lanvito.buddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import lanvito.buddy.mugs.mugstore.MugchooseAffiliate;
import lanvito.buddy.mugs.mugstore.MugchooseSelfservice;
import lanvito.buddy.mugs.mugstore.MugchooseSkip;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
    }

    /** The screen the app opens. */
    public static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the user id and password, ticks remember me or not, clicks the button; returns what it started. */
    public static Intent login(LoginActivity a, int button, String user, String password, boolean remember) {
        ((TextView) a.findViewById(R.id.userid)).setText(user);
        ((TextView) a.findViewById(R.id.password_et)).setText(password);
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(remember);
        // The click starts the login request on a background thread.
        a.findViewById(button).performClick();
        // Success finishes the activity and failure shows a toast, so either one ends the wait;
        // the wait gives up after 10 seconds.
        TestSupport.waitFor(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
        // Null when nothing was started, as after a wrong password.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Builds the activity an intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Intent intent) throws Exception {
        // The unchecked cast relies on the caller's T matching the class the intent names.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void installWhatsApp() throws Exception {
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // Registers a fake activity that handles https VIEW intents, so intent resolution finds
        // WhatsApp installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void affiliateLoginOpensAffiliateStore() throws Exception {
        Intent next = login(start(), R.id.logintoaffiliateprogram, "affiliate1", "aff123", false);

        assertEquals(MugchooseAffiliate.class.getName(), next.getComponent().getClassName());
        // The key is read as spelled in the stored preferences.
        assertEquals("Affiliate", prefs().getString("affliateorselfservorskip", ""));
        assertEquals("affiliate1", prefs().getString("saveduserid", ""));
        // Without remember-me, no password is stored.
        assertFalse(prefs().contains("savedpassword"));
        assertEquals("Welcome to Affiliate Program", title(follow(next)));
    }

    @Test
    public void selfserviceLoginOpensSelfserviceStore() throws Exception {
        Intent next = login(start(), R.id.logintoselfservice, "customer1", "cust123", false);

        assertEquals(MugchooseSelfservice.class.getName(), next.getComponent().getClassName());
        assertEquals("Selfservice", prefs().getString("affliateorselfservorskip", ""));
        assertEquals("customer1", prefs().getString("saveduserid", ""));
        assertEquals("Welcome to Self Service", title(follow(next)));
    }

    @Test
    public void skipOpensSkipStoreAndNextStartGoesBackThere() throws Exception {
        LoginActivity login = start();
        // Skip needs no credentials and no server call, so the started intent can be read at once.
        login.findViewById(R.id.SKipbtn).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();

        assertEquals(MugchooseSkip.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("skipped_user", prefs().getString("saveduserid", ""));
        assertEquals("Welcome to LanviTo Buddy", title(follow(next)));

        // A second start with a stored skip login finishes right away and reopens the skip store.
        LoginActivity again = start();
        assertTrue(again.isFinishing());
        assertEquals(MugchooseSkip.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rememberMeLogsInAgainOnNextStart() {
        login(start(), R.id.logintoselfservice, "admin", "admin123", true);
        // With remember-me ticked, the password is stored as well.
        assertEquals("admin123", prefs().getString("savedpassword", ""));

        LoginActivity again = start();
        assertEquals("admin", ((TextView) again.findViewById(R.id.userid)).getText().toString());
        assertEquals("admin123", ((TextView) again.findViewById(R.id.password_et)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
        // The password field is disabled while the automatic login is pending.
        assertFalse(again.findViewById(R.id.passwordlayout).isEnabled());

        // Moves the main looper 500 ms ahead so the delayed auto-login fires; the request itself
        // then runs on a real thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.waitFor(again::isFinishing);
        assertEquals(MugchooseSelfservice.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpShowsTextsAndContactNowOpensWhatsAppWhenInstalled() throws Exception {
        LoginActivity a = start();
        a.findViewById(R.id.helpaffiliate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.affiliateprogram), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a WhatsApp handler, Contact Now starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        installWhatsApp();
        a.findViewById(R.id.helpselfservice).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.selfservice), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent whatsapp = shadowOf(a).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // Only the URL prefix is checked, so the phone number is not part of the test.
        assertTrue(whatsapp.getDataString().startsWith("https://api.whatsapp.com/send?phone="));
    }

    @Test
    public void emptyFieldGetsItsError() {
        LoginActivity a = start();
        a.findViewById(R.id.logintoaffiliateprogram).performClick();
        // The user id is checked first, so the password error shows only once a user id is filled
        // in.
        assertEquals("Enter User ID", ((TextView) a.findViewById(R.id.userid)).getError().toString());

        ((TextView) a.findViewById(R.id.userid)).setText("customer1");
        a.findViewById(R.id.logintoselfservice).performClick();
        assertEquals("Enter Password", ((TextView) a.findViewById(R.id.password_et)).getError().toString());
        // Invalid fields stop the flow before any request is sent.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordToastsServerMessage() {
        LoginActivity a = start();
        // Null because the failed login starts nothing; the toast carries the server's message.
        assertNull(login(a, R.id.logintoaffiliateprogram, "affiliate1", "nope", false));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
