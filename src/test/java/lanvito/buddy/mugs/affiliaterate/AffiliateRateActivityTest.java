/*
 * Tests the affiliate rate list, the storage-permission flow that three screens share, and how the
 * rate list handles empty or failing replies. Each test starts from the backend that
 * TestSupport.backend sets up and a logged-in affiliate, then builds the activity through its full
 * lifecycle. Loading finishes off the main thread, so the tests poll with TestSupport.waitFor
 * instead of asserting right after setup. Row lookups, the loading wait and the loopback reply
 * server come from FetchActivityTest, so both tests read the ListView the same way. The permission
 * walk resets the "permissionStatus" preferences and the shadow permission state before each
 * screen, because the screen records in them whether it has asked before.
 */
package lanvito.buddy.mugs.affiliaterate;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import lanvito.buddy.R;
import lanvito.buddy.TestSupport;
import lanvito.buddy.mugs.editandpost.Custmization;
import lanvito.buddy.mugs.fetchwork.FetchActivity;
import lanvito.buddy.mugs.fetchwork.FetchActivityTest;

@RunWith(RobolectricTestRunner.class)
public class AffiliateRateActivityTest {

    /**
     * Runs before each test, so each one starts from the same backend data and an affiliate
     * session.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.login("Affiliate", "affiliate1");
    }

    /**
     * Reads a TextView inside a row or dialog as a String; a wrong id fails loudly, either through
     * the cast or through a null from findViewById.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Storage is granted first, so the screen skips its permission dialogs and goes straight to
     * loading. The backend data has four rates. Rows take their colour by index parity: row 2 gets
     * colours[0], lightblue, and row 3 gets colours[1]. Searching "100" leaves two rows, and a
     * pull to refresh brings all four back.
     */
    @Test
    public void searchAndPullToRefreshListRatesInAlternatingColours() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        AffiliateRateActivity activity = Robolectric.buildActivity(AffiliateRateActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv);
        // The list fills asynchronously, so the test polls until the adapter reports four rows.
        TestSupport.waitFor(() -> FetchActivityTest.rows(list) == 4);
        View first = FetchActivityTest.row(list, 0);
        assertEquals("1-10", text(first, R.id.tv1));
        assertEquals("20 ₹", text(first, R.id.tv2));
        int[] colours = {R.color.lightblue, R.color.lightbpink};
        for (int i = 0; i < 4; i++) {
            View bg = FetchActivityTest.row(list, i).findViewById(R.id.bg);
            // The row background must be a ColorDrawable, or the cast fails the test.
            assertEquals(ContextCompat.getColor(activity, colours[i % 2]), ((ColorDrawable) bg.getBackground()).getColor());
        }

        ((SearchView) activity.findViewById(R.id.sv)).setQuery("100", true);
        // Passing true to setQuery submits the search, and two of the four rates match "100".
        TestSupport.waitFor(() -> FetchActivityTest.rows(list) == 2);
        assertEquals("51-100", text(FetchActivityTest.row(list, 0), R.id.tv1));
        assertEquals("35 ₹", text(FetchActivityTest.row(list, 1), R.id.tv2));

        // pullToRefresh fires the SwipeRefreshLayout's refresh listener, and the full list of four
        // is expected back despite the query still in the box.
        TestSupport.pullToRefresh(activity.findViewById(R.id.swipereffress));
        TestSupport.waitFor(() -> FetchActivityTest.rows(list) == 4);
    }

    @Test
    public void storagePermissionIsAskedThenExplainedThenSentToSettings() {
        // The same four-step walk runs on each screen that needs storage; Custmization needs the
        // mug and template extras to start, and it makes a different folder under Pictures.
        checkStoragePermission(AffiliateRateActivity.class, new Intent(), "LanviToBuddy");
        checkStoragePermission(FetchActivity.class, new Intent(), "LanviToBuddy");
        checkStoragePermission(Custmization.class, new Intent()
                .putExtra("whichmug", "White normal handle").putExtra("templatename", "love01"), "MugShop");
    }

    /** The four ways the screen's storage check goes, in the order a user meets them. */
    private static void checkStoragePermission(Class<? extends Activity> screen, Intent intent, String folder) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the screen sees the cleared flags when it is built; with
        // them cleared the screen treats the visit as a first ask.
        app.getSharedPreferences("permissionStatus", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        // Denied with no rationale looks the same before the first ask and after a permanent
        // refusal; only the screen's stored flag tells the two apart, which steps one and three
        // depend on.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);

        // First time: asked directly, no dialog of its own.
        Activity first = Robolectric.buildActivity(screen, intent).setup().get();
        // requestedPermissions[0] is the permission asked for; if nothing was requested,
        // getLastRequestedPermission is null and the test fails here.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(permissionDialog());
        // The stored flag written here is what makes step three show the settings dialog instead
        // of asking again.
        assertTrue(app.getSharedPreferences("permissionStatus", Context.MODE_PRIVATE).getBoolean(WRITE_EXTERNAL_STORAGE, false));

        // Refused once: the explaining dialog, whose Ok asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        Activity second = Robolectric.buildActivity(screen, intent).setup().get();
        AlertDialog explain = permissionDialog();
        assertEquals("This feature needs storage permission.", text(explain.getWindow().getDecorView(), android.R.id.message));
        // Nothing is requested until the user presses Ok in the explaining dialog.
        assertNull(shadowOf(second).getLastRequestedPermission());
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click, so the request is recorded
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(second).getLastRequestedPermission().requestedPermissions[0]);
        // ShadowDialog keeps dialogs after they are shown, and permissionDialog only skips ones no
        // longer showing, so this dialog must be dismissed before the next step.
        explain.dismiss();

        // Asked before and refused for good: the go-to-settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        Activity third = Robolectric.buildActivity(screen, intent).setup().get();
        AlertDialog settings = permissionDialog();
        assertEquals("This app needs Storage permission.", text(settings.getWindow().getDecorView(), android.R.id.message));
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Ok must start the app-details settings screen for a result; if nothing was started the
        // lookup is null and the test fails.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(third).getNextStartedActivityForResult().intent.getAction());
        assertEquals("Go to Permissions to allow Storage Audio ", ShadowToast.getTextOfLatestToast());
        settings.dismiss();

        // Granted: nothing asked or shown, and the app's picture folder is there.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Activity fourth = Robolectric.buildActivity(screen, intent).setup().get();
        assertNull(shadowOf(fourth).getLastRequestedPermission());
        assertNull(permissionDialog());
        // The folder name is the one the caller passed for this screen, and it exists once the
        // permission is granted.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/" + folder).isDirectory());
    }

    /** The storage dialog now showing, if any. */
    private static AlertDialog permissionDialog() {
        // The first AlertDialog still showing wins; dismissed ones stay in the shown list, hence
        // the isShowing check, and null means none is up.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void nullOrFailedRepliesLeaveTheListEmpty() throws Exception {
        // The first load must finish with four rows before the reply server is swapped in, so
        // later searches start from a filled list.
        AffiliateRateActivity activity = Robolectric.buildActivity(AffiliateRateActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv);
        TestSupport.waitFor(() -> FetchActivityTest.rows(list) == 4);
        SearchView search = activity.findViewById(R.id.sv);

        // A JSON null body leaves no adapter and shows no toast, so an empty reply is not reported
        // as an error.
        activity.apiUrl = FetchActivityTest.serve(200, "null\n"); // no rates
        search.setQuery("1", true);
        // Nothing appears to wait for, so the test waits for the loading dialog to close instead.
        FetchActivityTest.settle();
        assertNull(list.getAdapter());
        assertNull(ShadowToast.getTextOfLatestToast());

        // One rate whose salesquantity is null must still produce a row.
        activity.apiUrl = FetchActivityTest.serve(200, "[{\"id\":1,\"salesquantity\":null,\"Payouteachmug\":\"20\"}]");
        search.setQuery("2", true); // one null field keeps the rest
        TestSupport.waitFor(() -> FetchActivityTest.rows(list) == 1);

        activity.apiUrl = "http://api.example/work/admin/norate.php"; // the stand-in answers 404
        search.setQuery("", true);
        // The failing reply ends in the parse toast, and the adapter from the previous search is
        // removed rather than kept.
        TestSupport.waitFor(() -> "Unable to Parse".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(list.getAdapter());
    }
}
