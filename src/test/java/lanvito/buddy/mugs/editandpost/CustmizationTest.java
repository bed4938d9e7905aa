/*
 * Exercises the mug design screen end to end under Robolectric with native graphics, so views are
 * really drawn and their pixels can be inspected. Each test logs in, opens the screen with a mug
 * and the love01 template, and waits for the template image. It then adds text, photos or library
 * pictures through the screen's own buttons and dialogs. Gallery picks are answered by a
 * ContentProvider registered under the "gallery" authority, whose single row is the path of a PNG
 * written to a temporary folder. Results are checked by rendering a view to a bitmap and taking
 * the bounding box of one colour, and by reading toasts, started intents and the work list that
 * shows submitted orders.
 */
package lanvito.buddy.mugs.editandpost;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_UP;
import static lanvito.buddy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lanvito.buddy.CropImageView;
import lanvito.buddy.R;
import lanvito.buddy.TestSupport;
import lanvito.buddy.mugs.fetchwork.FetchActivity;
import lanvito.buddy.mugs.fetchwork.OrderItem;

/**
 * The qualifiers fix screen size and density, so the pixel sizes asserted below hold for this
 * configuration; native graphics mode makes draw() produce real pixels for painted to scan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustmizationTest {

    /** The gallery: answers a picked image's uri with the image file's path, as the media store does. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates and the test share it; pick sets it
         * before the result is delivered.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Returns the same single row for any uri or selection; addRow throws
         * IllegalArgumentException unless exactly one column is requested, so the screen must ask
         * for the one path column.
         */
        @Override public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri u) { return "image/png"; }
        /**
         * The write operations change nothing and answer null or zero.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Holds the picked images; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept so a test can recreate the activity and get the new instance.
     */
    private ActivityController<Custmization> controller;
    private Custmization activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // Granting storage keeps the permission dialogs out of the way, so
        // ShadowDialog.getLatestDialog returns the screen's own dialogs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
    }

    /** Opens the design screen as a tap on template love01 does, and waits for the template. */
    private void open(String kind, String user, String mug) {
        TestSupport.login(kind, user);
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), Custmization.class)
                .putExtra("whichmug", mug).putExtra("templatename", "love01");
        // setup runs create, start and resume, which starts the template load.
        controller = Robolectric.buildActivity(Custmization.class, tap).setup();
        activity = controller.get();
        ImageView frame = activity.findViewById(R.id.sticker_view_mainframe);
        // The template arrives asynchronously; every test step waits until it is set on the frame.
        waitFor(() -> frame.getDrawable() != null);
    }

    /** Answers the gallery request just started with an image of w x h in one colour. */
    private void pick(int w, int h, int color) throws IOException {
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A picture in one colour lets painted find it later by exact pixel value.
        image.eraseColor(color);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 is lossless, so the colour survives decoding exactly; a lossy
            // format would shift it and painted would find nothing.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path must be set before the result is delivered, since handling the result resolves
        // the uri through this provider.
        Gallery.path = file.getPath();
        // Uses the request the screen just started, so the result carries its request code; if
        // nothing was started this lookup fails the test.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        // Clearing the queue stops a later pick or getNextStartedActivity from seeing this request
        // again.
        shadowOf(activity).clearNextStartedActivities();
        // Idling runs the follow-up work posted by the result, such as the crop dialog, before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds one MotionEvent with one pointer per x,y pair and ids 0, 1 and so on; touch(v,
     * ACTION_MOVE, 0, 0, 10, 10) is a two-finger move. The integer division drops an odd trailing
     * value. dispatchTouchEvent routes the event as a real touch would.
     */
    private static void touch(View view, int action, float... xy) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Where the view draws the colour. */
    private static Rect painted(View view, int color) {
        // Draws the view at its laid-out size, so the view must have been measured; a zero width
        // or height makes createBitmap throw.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return painted(drawn, color);
    }

    private static Rect painted(Bitmap drawn, int color) {
        // Grows a Rect over every pixel exactly equal to the colour, alpha included. Pixel i sits
        // at x = i % width and y = i / width, so i = 1235 in a 1233-wide bitmap is x 2, y 1. An
        // empty Rect means the colour is absent, and stray pixels of that colour widen the box.
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        Rect where = new Rect();
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == color) {
                where.union(i % drawn.getWidth(), i / drawn.getWidth(), i % drawn.getWidth() + 1, i / drawn.getWidth() + 1);
            }
        }
        return where;
    }

    private static int color(android.graphics.drawable.Drawable drawable) {
        // Any background other than these two drawable types fails the cast; a GradientDrawable is
        // read through its ColorStateList's default colour.
        return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor()
                : ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    private void addText(String words) {
        // The newest dialog is taken to be the text dialog, so no other dialog may open between
        // the click and the lookup.
        activity.findViewById(R.id.adtextbtn).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.edittext)).setText(words);
        text.findViewById(R.id.gobtn).performClick();
    }

    private Dialog preview() {
        // The preview is read as the newest dialog after the click.
        activity.findViewById(R.id.previewbutton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The seek bar value goes straight to the frame's image alpha. The text is drawn white inside
     * the top-left 540 by 180 px. Dragging the crop frame's left edge to mid-photo cuts the 400 x
     * 300 picture to 200 x 300. A one-finger drag then moves it by (100, 50). Two fingers whose
     * distance doubles from 100 to 200 while turning 90 degrees scale it to 400 x 600, drawn 600
     * wide and 400 high.
     */
    @Test
    public void designsWithTheTemplateTextAndACroppedPhotoMovedScaledAndTurnedByTouch() throws Exception {
        open("Affiliate", "affiliate1", "White normal handle");
        ImageView frame = activity.findViewById(R.id.sticker_view_mainframe);
        ((SeekBar) activity.findViewById(R.id.opacityseekbar)).setProgress(80);
        // The value is kept as set, 80, with no rescaling to 0 to 255.
        assertEquals(80, frame.getImageAlpha());

        addText("Happy birthday");
        Rect words = painted(activity.findViewById(R.id.sticker_view_pngtxt), Color.WHITE);
        // The Rect's text is the failure message, showing where the white landed.
        assertTrue(words.toString(), !words.isEmpty() && new Rect(0, 0, 540, 180).contains(words));

        activity.findViewById(R.id.imagebtn).performClick();
        pick(400, 300, Color.RED);
        Dialog crop = ShadowDialog.getLatestDialog();
        CropImageView cropView = crop.findViewById(R.id.crop_display);
        touch(cropView, ACTION_DOWN, 5, 450); // the frame's left edge to the middle of the photo
        touch(cropView, ACTION_MOVE, 455, 450);
        touch(cropView, ACTION_UP, 455, 450);
        crop.findViewById(R.id.crop_ok).performClick();
        View photos = activity.findViewById(R.id.sticker_view_alt1);
        Rect photo = painted(photos, Color.RED);
        assertEquals(200, photo.width(), 8); // less the frame around the chosen sticker
        assertEquals(300, photo.height(), 8);

        View design = activity.findViewById(R.id.saverel);
        // Touching at the photo's centre puts the finger on the photo, so the drag moves it and
        // not some other layer.
        float x = photo.exactCenterX(), y = photo.exactCenterY();
        touch(design, ACTION_DOWN, x, y);
        touch(design, ACTION_MOVE, x + 100, y + 50);
        touch(design, ACTION_UP, x + 100, y + 50);
        Rect moved = painted(photos, Color.RED);
        // The 3 px delta absorbs rounding between touch coordinates and drawn pixels.
        assertEquals(photo.left + 100, moved.left, 3);
        assertEquals(photo.top + 50, moved.top, 3);

        x = moved.exactCenterX();
        y = moved.exactCenterY();
        touch(design, ACTION_DOWN, x - 50, y);
        // The second finger goes down with pointer index 1 shifted into the action; the two start
        // 100 px apart on either side of the centre.
        touch(design, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, x - 50, y, x + 50, y);
        touch(design, ACTION_MOVE, x, y - 100, x, y + 100); // twice as far apart, a quarter turn
        Rect turned = painted(photos, Color.RED);
        // The 200 x 300 photo doubled is 400 x 600, and a quarter turn swaps it to 600 wide and
        // 400 high; the 8 px delta allows for the selection frame.
        assertEquals(600, turned.width(), 8);
        assertEquals(400, turned.height(), 8);
    }

    /**
     * Item 0 of the picture chooser opens the library grid, with six entries until the love
     * category narrows it to one; cancelling the crop still places the picture, 200 px wide. Item
     * 1 goes through the gallery, and a 100 x 80 blue picture keeps its 100 px width after crop
     * Ok. A file uri with no image behind it ends in the cannot-retrieve toast.
     */
    @Test
    public void putsAPngFromTheLibraryOrTheGalleryOnTheMug() throws Exception {
        open("Affiliate", "affiliate1", "White normal handle");
        activity.findViewById(R.id.pngbtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog library = ShadowDialog.getLatestDialog();
        GridView grid = library.findViewById(R.id.lv);
        // The grid loads off the main thread; waiting on the count avoids clicking before the six
        // entries are there.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        library.findViewById(R.id.love).performClick();
        // Also waits for one laid-out child, since getChildAt needs the row view to exist and not
        // just the adapter count.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        waitFor(() -> !library.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.crop_cancel).performClick();
        View pngs = activity.findViewById(R.id.sticker_view_pngimg);
        // The heart is found by the colour of one of its own pixels, read from the backend's image
        // file, so the test is not tied to a fixed colour value.
        Rect heart = painted(pngs, BitmapFactory.decodeFile("stubs/backend/data/library/heart.png").getPixel(9, 9));
        assertEquals(200, heart.width(), 8);

        activity.findViewById(R.id.pngbtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pick(100, 80, Color.BLUE);
        ShadowDialog.getLatestDialog().findViewById(R.id.crop_ok).performClick();
        assertEquals(100, painted(pngs, Color.BLUE).width(), 8);

        activity.findViewById(R.id.imagebtn).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The temporary file is empty, so nothing can be decoded from it and the screen shows the
        // cannot-retrieve toast.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder.newFile())));
        assertEquals(activity.getString(R.string.toast_cannot_retrieve_selected_image), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The preview's full image is the design drawn at the design view's width: white text with no
     * selection frame, the template near a corner and the red photo in the middle. Each of the
     * three mug faces is half the full width, and the handle and side images follow the black mug.
     * Buy opens the product link; chat starts nothing until an app that takes https links exists.
     */
    @Test
    public void previewShowsTheDesignWithThePhotoOnTheMugsFacesAndBuysOrChats() throws Exception {
        open("Affiliate", "affiliate1", "Black normal handle");
        addText("Hi");
        activity.findViewById(R.id.imagebtn).performClick();
        pick(400, 300, Color.RED);
        ShadowDialog.getLatestDialog().findViewById(R.id.crop_ok).performClick();
        Dialog preview = preview();
        View design = activity.findViewById(R.id.saverel);
        Bitmap full = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.fullimg)).getDrawable()).getBitmap();
        assertEquals(design.getWidth(), full.getWidth());
        assertTrue(!painted(full, Color.WHITE).isEmpty() && painted(full, Color.MAGENTA).isEmpty()); // no frame round the text
        int template = BitmapFactory.decodeFile("stubs/backend/data/templateimages/love01.png").getPixel(9, 9);
        // A point a twentieth of the way in from the top-left corner is covered by the template
        // and not by the photo.
        assertEquals(template, full.getPixel(full.getWidth() / 20, full.getHeight() / 20));
        assertEquals(Color.RED, full.getPixel(full.getWidth() / 2, full.getHeight() / 2)); // the photo in the window
        for (int face : new int[] {R.id.left, R.id.center, R.id.right}) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(face)).getDrawable()).getBitmap();
            assertEquals(full.getWidth() / 2, shown.getWidth());
        }
        assertEquals(Color.BLACK, color(preview.findViewById(R.id.handlecolor2).getBackground()));
        assertEquals(color(activity.getDrawable(R.drawable.blackleftright)),
                color(preview.findViewById(R.id.rightimage).getForeground()));

        preview.findViewById(R.id.buybtn).performClick();
        // Buy starts a view intent whose data is the product page link.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://www.amazon.in/dp/B08PFSR5WX"));

        View chat = activity.findViewById(R.id.chatbtn);
        chat.performClick();
        // With no installed app able to open the chat link, the first click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsapp);
        // Registering a chat app's conversation activity for https view intents lets the chat link
        // resolve, so the second click is sent to that package.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsapp, links);
        chat.performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void submitsTheDesignToTheUsersFolderWhereSubmittedWorkShowsIt() {
        // A Selfservice submit lands in the user's folder, and the work list then shows it last,
        // with order id "selfservice", the user id as author and status Submitted.
        open("Selfservice", "customer1", "Red heart handle");
        preview().findViewById(R.id.mailbtn).performClick();
        waitFor(() -> "Template Submitted Successfully...".equals(ShadowToast.getTextOfLatestToast()));

        FetchActivity work = Robolectric.buildActivity(FetchActivity.class).setup().get();
        ListView orders = work.findViewById(R.id.lv);
        // At least two rows means the user's existing order plus the new one, which is read from
        // the end of the list.
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() >= 2);
        OrderItem order = (OrderItem) orders.getAdapter().getItem(orders.getAdapter().getCount() - 1);
        assertEquals("selfservice customer1 Submitted",
                order.getOrderId() + " " + order.getSubmittedBy() + " " + order.getStatus());
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp-mdpi")
    public void aNarrowTurnedScreenPreviewsAndToastsASubmitTheServerRefuses() {
        // The narrower mdpi screen is recreated as after a configuration change and must still
        // preview; the user nobody has no folder on the server, so the submit is refused and the
        // error toast shows.
        open("Selfservice", "nobody", "Green heart handle");
        // recreate destroys and rebuilds the activity, so the field must point at the new instance
        // before any view lookup.
        activity = controller.recreate().get();
        Dialog preview = preview();
        assertTrue(activity.findViewById(R.id.saverel).getWidth() < 1000);
        // The label joins the mug name with the template name, which gets a TGB- prefix.
        assertEquals("Mug : Green heart handle & Template : TGB-love01",
                ((TextView) preview.findViewById(R.id.whichmugselected)).getText().toString());
        preview.findViewById(R.id.mailbtn).performClick();
        waitFor(() -> "Some error occurred...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSkippedUserMustGiveAnOrderIdFirst() {
        // A Skipped user has no user id, so the preview needs an order id: an empty field gets an
        // error, a filled one submits and is cleared afterwards.
        open("Skipped", "", "Yellow normal handle");
        Dialog preview = preview();
        EditText orderId = preview.findViewById(R.id.orderid);
        View mail = preview.findViewById(R.id.mailbtn);
        mail.performClick();
        assertEquals("Enter Order ID", orderId.getError().toString());

        orderId.setText("ORD2002");
        mail.performClick();
        waitFor(() -> "Template Submitted Successfully...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", orderId.getText().toString());
    }
}
