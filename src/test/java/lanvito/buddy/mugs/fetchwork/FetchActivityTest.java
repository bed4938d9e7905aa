/*
 * Tests the submitted-work list, its preview and download screens and the admin's status change,
 * and provides list and server helpers that the rates test also uses. Each test logs in with a
 * user kind and id, opens FetchActivity and waits for rows. It then clicks a row or a chooser item
 * and follows the started intent into PreviewActivity or DownloadActivity. Replies the backend
 * does not give, such as multi-line JSON or an HTML page, come from one loopback HttpServer,
 * started on first use and never stopped here; each serve call replaces its status and body.
 * Orders added by other tests stay, so assertions look at the earlier rows first.
 */
package lanvito.buddy.mugs.fetchwork;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import lanvito.buddy.R;
import lanvito.buddy.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FetchActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
    }

    // ------------------------------------------------------------ shared with the rates test

    public static int rows(ListView list) {
        // Zero when no adapter is set, which is what the screens leave after an empty or failed
        // load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The list's row as shown (after a layout pass). */
    public static View row(ListView list, int position) {
        // Idling first lets a pending layout pass create the child views. A position becomes a
        // child index once the first visible position is subtracted: position 5 with 3 first
        // visible is child 2, and an off-screen row gives null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Waits until the screen's loading dialog is gone. */
    public static void settle() {
        // Also passes when no dialog was ever shown, since null is not a ProgressDialog.
        TestSupport.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Static, so one server answers for every test in the run.
     */
    private static HttpServer server;
    /**
     * Volatile because the server's handler thread reads what the test thread last set.
     */
    private static volatile int replyStatus;
    private static volatile String replyBody;

    /** A loopback server (outside the proxy) answering every request with this reply; returns its url. */
    public static synchronized String serve(int status, String body) throws Exception {
        // The reply is set before the server check, so a later call changes what the running
        // server answers.
        replyStatus = status;
        replyBody = body;
        if (server == null) {
            // Port 0 takes a free port, and the loopback address keeps the server local; backlog 0
            // uses the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                exchange.getRequestBody().readAllBytes();
                byte[] bytes = replyBody.getBytes(StandardCharsets.UTF_8);
                // The length is the UTF-8 byte count, not the character count, so bodies with
                // non-ASCII text are sent whole.
                exchange.sendResponseHeaders(replyStatus, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
        }
        // Any path gets the same reply; /fetch.php is just the path in the url handed to the
        // screen.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/fetch.php";
    }

    // ------------------------------------------------------------ tests

    private static FetchActivity open(String kind, String userId) {
        TestSupport.login(kind, userId);
        FetchActivity activity = Robolectric.buildActivity(FetchActivity.class).setup().get();
        // Waits for at least one row, so this helper suits only users who already have orders.
        TestSupport.waitFor(() -> rows(activity.findViewById(R.id.lv)) > 0);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Other tests of this run may add orders; the seeded ones come first. */
    @Test
    public void eachUserSeesTheirDesigns_searchAndPullToRefreshReload() throws Exception {
        FetchActivity affiliate = open("Affiliate", "affiliate1");
        ListView list = affiliate.findViewById(R.id.lv);
        // getView with no view to reuse builds a fresh row for every position, including
        // off-screen ones, so every order's author line is checked.
        for (int i = 0; i < rows(list); i++) {
            assertEquals("By : affiliate1", text(list.getAdapter().getView(i, null, list), R.id.tv2));
        }
        View row = row(list, 0);
        assertEquals("Date : 01-03-2024_10:15:00", text(row, R.id.tv));
        assertTrue(text(row, R.id.tv4).startsWith("Status : "));
        // For an affiliate the author line is hidden even though its text is set.
        assertEquals(View.GONE, row.findViewById(R.id.tv2).getVisibility());
        ImageView thumbnail = row.findViewById(R.id.imageView1);
        // The thumbnail loads asynchronously after the row is shown.
        TestSupport.waitFor(() -> thumbnail.getDrawable() != null);
        // One row view is bound, then rebound at the same position three times as scrolling would;
        // afterwards exactly one ObjectAnimator must target its background, so rebinding must not
        // stack animations.
        View bound = list.getAdapter().getView(0, null, list);
        for (int i = 0; i < 3; i++) {
            list.getAdapter().getView(0, bound, list); // the row recycled while scrolling
        }
        // Reads the animation handler's private list of running callbacks by reflection, since no
        // public call lists running animators.
        ArrayList<?> running = ReflectionHelpers.getField(AnimationHandler.getInstance(), "mAnimationCallbacks");
        assertEquals(1, running.stream().filter(a -> a instanceof ObjectAnimator
                && ((ObjectAnimator) a).getTarget() == bound.findViewById(R.id.bg)).count());

        ((SearchView) affiliate.findViewById(R.id.sv)).setQuery("ORD1001", true);
        // The search for ORD1001 shows one row dated 02-03-2024, and the refresh brings back the
        // full list, starting with the 01-03-2024 order.
        TestSupport.waitFor(() -> rows(list) == 1 && text(row(list, 0), R.id.tv).contains("02-03-2024"));
        TestSupport.pullToRefresh(affiliate.findViewById(R.id.swipereffress));
        TestSupport.waitFor(() -> text(row(list, 0), R.id.tv).contains("01-03-2024"));

        FetchActivity customer = open("Selfservice", "customer1");
        assertEquals("Date : 03-03-2024_09:05:30", text(row(customer.findViewById(R.id.lv), 0), R.id.tv));

        // The admin account, logged in as Selfservice, sees other users' orders, with author and
        // order id lines visible.
        FetchActivity admin = open("Selfservice", "admin");
        View second = row(admin.findViewById(R.id.lv), 1);
        assertEquals("By : skipped_user", text(second, R.id.tv2));
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv2).getVisibility());
        assertEquals("Program/Order id : ORD1001", text(second, R.id.tv3));
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv3).getVisibility());
    }

    private static PreviewActivity preview(Intent intent) {
        // Fails early if the tap started some other screen.
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The first loading indicator hides once the design is in; the other two must already be
        // hidden by then.
        TestSupport.waitFor(() -> preview.findViewById(R.id.processing_gif1).getVisibility() == View.GONE);
        assertEquals(View.GONE, preview.findViewById(R.id.processing_gif2).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.processing_gif3).getVisibility());
        for (int id : new int[]{R.id.left, R.id.center, R.id.right}) {
            Bitmap part = ((BitmapDrawable) ((ImageView) preview.findViewById(id)).getDrawable()).getBitmap();
            // The 1200 by 500 design gives three faces, each half its width: 600 by 500.
            assertEquals(600, part.getWidth());
            assertEquals(500, part.getHeight());
        }
        return preview;
    }

    @Test
    public void tappingAnOrderOrPreviewShowsTheDesignInThreeParts() {
        // A plain user's tap goes straight to the preview, with the full image hidden; the admin's
        // tap opens a chooser whose item 0 previews with the full image shown.
        FetchActivity affiliate = open("Affiliate", "affiliate1");
        row(affiliate.findViewById(R.id.lv), 0).performClick();
        Intent intent = shadowOf(affiliate).getNextStartedActivity();
        // The extra is the upload folder's url followed by the order's image file name.
        assertEquals("http://uploads.example/work/admin/postnewimage__PHP/uploads/design1.jpg",
                intent.getStringExtra("Imageurlofeditor"));
        assertEquals(View.GONE, preview(intent).findViewById(R.id.fullimg).getVisibility());

        FetchActivity admin = open("Selfservice", "admin");
        row(admin.findViewById(R.id.lv), 0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ImageView full = preview(shadowOf(admin).getNextStartedActivity()).findViewById(R.id.fullimg);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(1200, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a page is no image
    public void previewSplitsANarrowDesignAndToastsOneThatCannotLoad() throws Exception {
        File narrow = folder.newFile("narrow.png");
        // ImageIO writes a real 800 by 500 PNG without going through Android graphics; the preview
        // cuts it into faces 400 wide, half its width.
        ImageIO.write(new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB), "png", narrow);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("Imageurlofeditor", narrow.toURI().toString())).setup().get();
        TestSupport.waitFor(() -> ((ImageView) preview.findViewById(R.id.center)).getDrawable() != null);
        assertEquals(400, ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.center)).getDrawable()).getBitmap().getWidth());

        for (String url : new String[] {"http://uploads.example/work/admin/postnewimage__PHP/uploads/gone.jpg",
                serve(200, "<html>Service unavailable</html>")}) {
            // Cleared so the wait is met by this pass's toast and not the previous one.
            ShadowToast.reset();
            PreviewActivity failed = Robolectric.buildActivity(PreviewActivity.class,
                    new Intent().putExtra("Imageurlofeditor", url)).setup().get();
            // A missing file and an HTML page both end in the same load-failure toast.
            TestSupport.waitFor(() -> "Unable to load the design".equals(ShadowToast.getTextOfLatestToast()));
            settle();
            // The loading indicator must be hidden after a failure too.
            assertEquals(View.GONE, failed.findViewById(R.id.processing_gif1).getVisibility());
        }
    }

    @Test
    public void downloadSavesTheDesignUnderPictures() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        FetchActivity customer = open("Selfservice", "customer1");
        row(customer.findViewById(R.id.lv), 0).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the customer's chooser is Download.
        assertEquals("Download", shadowOf(choice).getItems()[1]);
        shadowOf(choice).clickOnItem(1);
        Intent intent = shadowOf(customer).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());

        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures/LanviToBuddy");
        // delete returns true only when the empty folder existed, so this also checks that the
        // list screen created it.
        assertTrue(pictures.delete()); // the first download: the folder is not there yet
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading file, Please wait...", shadowOf(progress).getMessage());
        // The download screen finishes itself when done, which the wait keys on.
        TestSupport.waitFor(download::isFinishing);
        assertEquals(100, progress.getProgress());
        assertEquals("Downloaded to folder Pictures/LanviToBuddy/", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/LanviToBuddy").listFiles();
        assertEquals(1, saved.length);
        // The file name is mug_, eight digits, an underscore, six digits and .jpg.
        assertTrue(saved[0].getName().matches("mug_\\d{8}_\\d{6}\\.jpg"));
        // More than 1000 bytes shows that real image data was written, not an empty file.
        assertTrue(saved[0].length() > 1000);

        // Adding .gone to the url points at a missing file; the exception's text becomes the
        // toast.
        DownloadActivity failed = Robolectric.buildActivity(DownloadActivity.class,
                new Intent().putExtra("Imageurlofeditor", intent.getStringExtra("Imageurlofeditor") + ".gone")).setup().get();
        TestSupport.waitFor(failed::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.io.FileNotFoundException"));
    }

    @Test
    public void adminSetsTheStatusAndTheListShowsIt() throws Exception {
        // The first status change targets an order id the server no longer has; the next sets row
        // 1 to Delivered, item 4 of the chooser, and a refresh shows the new status.
        FetchActivity admin = open("Selfservice", "admin");
        ListView list = admin.findViewById(R.id.lv);
        row(list, 0).performClick();
        ((OrderListAdapter) list.getAdapter()).selectedOrderId = 999; // gone meanwhile: the server answers value 0
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Waits for the first request's loading dialog to close before clicking the next row.
        settle();
        row(list, 1).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Status : Delivered", shadowOf(choice).getItems()[4]);
        shadowOf(choice).clickOnItem(4);
        TestSupport.waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.pullToRefresh(admin.findViewById(R.id.swipereffress));
        // rows(list) >= 2 guards row(list, 1) until the reloaded list has that row.
        TestSupport.waitFor(() -> rows(list) >= 2 && text(row(list, 1), R.id.tv4).equals("Status : Delivered"));
    }

    @Test
    public void aReplyOverSeveralLinesOrWithANullFieldStillLists() throws Exception {
        FetchActivity customer = open("Selfservice", "customer1");
        // Pointing the url field at the loopback server makes the next search read this reply,
        // which spans several lines and has a null order_id, and it must still make one row.
        customer.url = serve(200, "[\n{\"id\":7,\"template_image_url\":\"design3.jpg\",\"order_id\":null,\n"
                + "\"order_date\":\"04-03-2024\",\"submitted_by\":\"customer1\",\"status\":\"Submitted\"}\n]");
        ((SearchView) customer.findViewById(R.id.sv)).setQuery("x", true);
        ListView list = customer.findViewById(R.id.lv);
        TestSupport.waitFor(() -> rows(list) == 1 && text(row(list, 0), R.id.tv).equals("Date : 04-03-2024"));
    }

    @Test
    public void unknownFolderOrUnparsableReplyToastsAndLeavesTheListEmpty() throws Exception {
        // The user nobody has no folder on the server, so the very first load fails.
        TestSupport.login("Selfservice", "nobody");
        FetchActivity nobody = Robolectric.buildActivity(FetchActivity.class).setup().get();
        TestSupport.waitFor(() -> "Unable to Parse".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ListView) nobody.findViewById(R.id.lv)).getAdapter());

        FetchActivity customer = open("Selfservice", "customer1");
        // Cleared after the customer's load, so only the failure below can satisfy the wait.
        ShadowToast.reset();
        customer.url = serve(200, "<html>Service unavailable</html>");
        ((SearchView) customer.findViewById(R.id.sv)).setQuery("x", true);
        TestSupport.waitFor(() -> "Unable to Parse".equals(ShadowToast.getTextOfLatestToast()));
        // An HTML page with status 200 fails the same way: the toast shows and no adapter is set.
        assertNull(((ListView) customer.findViewById(R.id.lv)).getAdapter());
    }
}
