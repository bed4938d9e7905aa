/*
 * Drives the mug store screen after each of its three entry routes (affiliate login, self-service
 * login and Skip) and checks the grid, search, pull-to-refresh, the version list and a drawer
 * whose items differ by route. The helper store reaches the screen through LoginFlowTest and
 * returns only once the grid holds all 14 mugs, so every test begins from a fully loaded,
 * unfiltered list. pick and assertStarted turn a drawer tap into the Intent it started.
 * assertDrawerShows checks the visibility of every menu item. The logout and login-button tests
 * also read back default shared preferences to see which key was cleared.
 */
package lanvito.buddy.mugs.mugstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import lanvito.buddy.AboutusActivity;
import lanvito.buddy.LoginActivity;
import lanvito.buddy.LoginFlowTest;
import lanvito.buddy.PrivacyPolicy;
import lanvito.buddy.R;
import lanvito.buddy.TestSupport;
import lanvito.buddy.checklatestversion.CheckActivity;
import lanvito.buddy.helperclasses.ProgressDialogFragment;
import lanvito.buddy.mugs.affiliatemugprice.AffiliateMugprice;
import lanvito.buddy.mugs.affiliaterate.AffiliateRateActivity;
import lanvito.buddy.mugs.fetchwork.FetchActivity;
import lanvito.buddy.mugs.postlibrarypng.AddnewPNG;
import lanvito.buddy.mugs.templatelist.Templatechoose_Activity;

@RunWith(RobolectricTestRunner.class)
public class MugStoreTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test. The screens below fetch their lists over the network, and the
        // counts asserted here (14 mugs, 6 for "heart", one version) depend on what this backend
        // answers.
        TestSupport.backend();
    }

    /** Opens the store from the login screen: a login with the button given, or Skip when user is null. */
    static Activity store(int button, String user, String password) throws Exception {
        LoginActivity login = LoginFlowTest.start();
        Intent next;
        // A null user takes the Skip route and the button argument is ignored, which is why Skip
        // callers pass 0.
        if (user == null) {
            login.findViewById(R.id.SKipbtn).performClick();
            // Skip only starts the next screen; its Intent is read from the shadow so follow can
            // launch it.
            next = shadowOf(login).getNextStartedActivity();
        } else {
            next = LoginFlowTest.login(login, button, user, password, false);
        }
        // follow launches the started Intent, which must be the store for the grid lookup below to
        // find listView1.
        Activity store = LoginFlowTest.follow(next);
        GridView grid = store.findViewById(R.id.listView1);
        // The wait ends only when all 14 mugs are in the adapter, so callers never see a
        // half-loaded or filtered grid.
        TestSupport.waitFor(() -> count(grid) == 14);
        return store;
    }

    /**
     * Returns -1 while no adapter is set, so a waitFor comparing counts stays false during loading
     * instead of throwing a NullPointerException.
     */
    static int count(android.widget.AdapterView<?> view) {
        return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    /** Taps a drawer item and lets its 500 ms delay pass; returns what it started. */
    static Intent pick(Activity a, int item) {
        ((NavigationView) a.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        // Without advancing the main looper's clock, the delayed start would not have run and the
        // result would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // getNextStartedActivity consumes the Intent, so consecutive picks on one activity each
        // see only their own. It returns null when the item starts nothing, as logout does.
        return shadowOf(a).getNextStartedActivity();
    }

    static void assertStarted(Class<?> expected, Intent intent) {
        // A NullPointerException here means no activity was started, or the Intent named no
        // component.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** The drawer shows exactly these items. */
    static void assertDrawerShows(Activity a, Integer... ids) {
        Menu menu = ((NavigationView) a.findViewById(R.id.navigationView)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // ids is Integer... rather than int... because Arrays.asList of an int[] would give a
            // one-element list holding the array, and contains would never match. Each item must
            // be visible exactly when listed, and its title serves as the failure message.
            boolean expected = Arrays.asList(ids).contains(menu.getItem(i).getItemId());
            assertEquals(menu.getItem(i).getTitle().toString(), expected, menu.getItem(i).isVisible());
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void storeListsFiltersRefreshesAndOpensMugOnEveryScreen() throws Exception {
        // The same checks run once per route: affiliate, self-service customer, then Skip.
        for (Activity a : new Activity[]{store(R.id.logintoaffiliateprogram, "affiliate1", "aff123"),
                store(R.id.logintoselfservice, "customer1", "cust123"), store(0, null, null)}) {
            // The toolbar's own title has to stay empty, since the visible title comes from a
            // separate view.
            assertTrue(TextUtils.isEmpty(((Toolbar) a.findViewById(R.id.appbar)).getTitle())); // only toolbar_title
            GridView grid = a.findViewById(R.id.listView1);
            ((SearchView) a.findViewById(R.id.sv)).setQuery("heart", false);
            TestSupport.waitFor(() -> count(grid) == 6);

            SwipeRefreshLayout swipe = a.findViewById(R.id.swipereffress);
            TestSupport.pullToRefresh(swipe);
            // The refresh has to bring back all 14 mugs even though the search box still holds
            // "heart".
            TestSupport.waitFor(() -> count(grid) == 14);

            // getView builds the cell for position 9 directly, independent of layout; in the full
            // list that position must be "Green heart handle".
            View cell = grid.getAdapter().getView(9, null, grid);
            assertEquals("Green heart handle", ((TextView) cell.findViewById(R.id.mugname)).getText().toString());
            ImageView image = cell.findViewById(R.id.mugimage);
            // The image arrives separately from the name, so the test waits for it before tapping.
            TestSupport.waitFor(() -> image.getDrawable() != null);
            cell.performClick();
            Intent template = shadowOf(a).getNextStartedActivity();
            assertStarted(Templatechoose_Activity.class, template);
            // The mug's name travels to the template list as the "whichmug" extra.
            assertEquals("Green heart handle", template.getStringExtra("whichmug"));
        }
    }

    @Test
    public void storeShowsLatestVersionAndCheckVersionComparesIt() throws Exception {
        Activity a = store(R.id.logintoaffiliateprogram, "affiliate1", "aff123");
        ListView versions = a.findViewById(R.id.listView2);
        // The store's second list shows a single entry, the latest version.
        TestSupport.waitFor(() -> count(versions) == 1);
        assertEquals("Latest version 1.0", versions.getAdapter().getItem(0));

        Intent next = pick(a, R.id.checkversion);
        assertStarted(CheckActivity.class, next);
        // CheckActivity fetches the latest version again on its own and also shows the installed
        // one; both must read 1.0 here.
        Activity check = LoginFlowTest.follow(next);
        assertEquals("Installed version 1.0", text(check, R.id.installedversion));
        ListView latest = check.findViewById(R.id.latestversion);
        TestSupport.waitFor(() -> count(latest) == 1);
        assertEquals("Latest version 1.0", latest.getAdapter().getItem(0));
    }

    @Test
    public void affiliateDrawerOpensItsItemsAndLogsOut() throws Exception {
        Activity a = store(R.id.logintoaffiliateprogram, "affiliate1", "aff123");
        Toolbar bar = a.findViewById(R.id.appbar);
        // The navigation icon is tapped by clicking every ImageButton child of the toolbar rather
        // than looking it up by id.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        // Robolectric draws no frames by itself: draw a few so the drawer slides in.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Five rounds of 200 ms of looper time, each followed by a draw, give the drawer one
        // second to slide open.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            a.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) a.findViewById(R.id.drawer)).isDrawerOpen(GravityCompat.START));

        Menu menu = ((NavigationView) a.findViewById(R.id.navigationView)).getMenu();
        // The profile item's title is the logged-in user id, and the version item shows the app
        // version.
        assertEquals("affiliate1", menu.findItem(R.id.profilename).getTitle().toString());
        assertEquals("Version 1.0", menu.findItem(R.id.version).getTitle().toString());
        assertDrawerShows(a, R.id.profilename, R.id.checkversion, R.id.affilateprice, R.id.affilaterate,
                R.id.checksubmittedwork, R.id.privacypolicy, R.id.aboutus, R.id.whatsapphelp, R.id.logoutbtn, R.id.version);

        // Each text screen is launched for real and must show its string resource, not just be
        // started.
        Intent next = pick(a, R.id.privacypolicy);
        assertStarted(PrivacyPolicy.class, next);
        assertEquals(a.getString(R.string.privacypolicy_text), text(LoginFlowTest.follow(next), R.id.privacypolicytext));
        next = pick(a, R.id.aboutus);
        assertStarted(AboutusActivity.class, next);
        assertEquals(a.getString(R.string.aboutus_text), text(LoginFlowTest.follow(next), R.id.aboutustext));
        next = pick(a, R.id.affilateprice);
        assertStarted(AffiliateMugprice.class, next);
        assertEquals(a.getString(R.string.affiliatemugprice_text), text(LoginFlowTest.follow(next), R.id.affiliatemugpricetext));
        assertStarted(AffiliateRateActivity.class, pick(a, R.id.affilaterate));
        assertStarted(FetchActivity.class, pick(a, R.id.checksubmittedwork));
        // This must run before the help item is picked; the help Intent is expected to target the
        // com.whatsapp package.
        LoginFlowTest.installWhatsApp();
        assertEquals("com.whatsapp", pick(a, R.id.whatsapphelp).getPackage());

        // Logout starts nothing at once; it shows a confirmation dialog instead.
        assertNull(pick(a, R.id.logoutbtn));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button queued. Only then has the login screen been
        // started and the store been finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(LoginActivity.class, shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
        // The saved user id is expected to be an empty string, not removed; a removed key would
        // return the null default here.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(a).getString("saveduserid", null));
    }

    @Test
    public void selfserviceDrawerShowsAddPngToAdminOnly() throws Exception {
        Activity a = store(R.id.logintoselfservice, "admin", "admin123");
        assertDrawerShows(a, R.id.profilename, R.id.checkversion, R.id.downloadwork, R.id.addpnginlibrary,
                R.id.privacypolicy, R.id.aboutus, R.id.whatsapphelp, R.id.logoutbtn, R.id.version);
        assertStarted(AddnewPNG.class, pick(a, R.id.addpnginlibrary));
        assertStarted(FetchActivity.class, pick(a, R.id.downloadwork));

        assertNull(pick(a, R.id.logoutbtn));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must only close the dialog: the store keeps running and the saved
        // user id stays "admin".
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertFalse(a.isFinishing());
        assertEquals("admin", PreferenceManager.getDefaultSharedPreferences(a).getString("saveduserid", null));

        // A second store in the same test, logged in as a customer, must hide the add PNG item.
        Activity customer = store(R.id.logintoselfservice, "customer1", "cust123");
        assertFalse(((NavigationView) customer.findViewById(R.id.navigationView)).getMenu().findItem(R.id.addpnginlibrary).isVisible());
    }

    @Test
    public void skipDrawerShowsLoginInsteadOfMemberItems() throws Exception {
        Activity a = store(0, null, null);
        assertDrawerShows(a, R.id.checkversion, R.id.privacypolicy, R.id.aboutus, R.id.whatsapphelp, R.id.loginbtn, R.id.version);

        assertStarted(LoginActivity.class, pick(a, R.id.loginbtn));
        assertTrue(a.isFinishing());
        // Leaving through login resets the stored route key (spelled as the app spells it) to an
        // empty string.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(a).getString("affliateorselfservorskip", null));
    }

    @Test
    public void failedStoreReplyClearsGridAndToasts() throws Exception {
        Activity a = store(0, null, null);
        GridView grid = a.findViewById(R.id.listView1);
        // The task is pointed at a store path that serves no mug list, so its reply can't be
        // parsed.
        new MugFetchTask(a, "http://mugshop.example/mugimages/missing.php", "", grid, new ProgressDialogFragment()).execute();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to Parse", ShadowToast.getTextOfLatestToast());
        // After the failure the grid has no adapter at all, not an empty one.
        assertNull(grid.getAdapter());
    }
}
