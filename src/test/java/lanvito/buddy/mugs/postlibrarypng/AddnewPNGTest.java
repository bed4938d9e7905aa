/*
 * Exercises the admin screen that adds a PNG to the image library: a faked gallery result supplies
 * the image, a category button is chosen, and the upload is sent. It also checks that the new
 * image is then offered in the design screen's library dialog. A second test covers the order of
 * validation toasts (image before category) and the toast of a failed connection. setUp logs in as
 * the self-service admin before the activity is built, and NATIVE graphics mode lets the test
 * write and decode real PNG pixels.
 */
package lanvito.buddy.mugs.postlibrarypng;

import static lanvito.buddy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import lanvito.buddy.R;
import lanvito.buddy.TestSupport;
import lanvito.buddy.mugs.editandpost.Custmization;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddnewPNGTest {

    /**
     * JUnit deletes this folder after each test, taking the picked PNG with it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AddnewPNG activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.login("Selfservice", "admin");
        activity = Robolectric.buildActivity(AddnewPNG.class).setup().get();
    }

    /** Select image, answered by the gallery with a PNG file. */
    private void pickImage() throws Exception {
        // A 120×90 bitmap filled with a single colour is written out as a real PNG file for the
        // fake gallery to return.
        Bitmap png = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        png.eraseColor(0xFF43A047);
        File file = folder.newFile("new.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.selectimage).performClick();
        // The selectimage tap must have asked for a result; that request is answered with
        // RESULT_OK and the file's Uri, as a gallery would.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void addsAPngThatTheDesignScreensLibraryThenOffers() throws Exception {
        pickImage();
        ImageView shown = activity.findViewById(R.id.imageview);
        assertNotNull(shown.getDrawable());
        // emoji is one of the category buttons; a category is required before uploading.
        activity.findViewById(R.id.emoji).performClick();
        activity.findViewById(R.id.upload).performClick();
        waitFor(() -> "PNG added successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful upload, the preview's bitmap is expected to be null.
        assertNull(((BitmapDrawable) shown.getDrawable()).getBitmap());

        // The design screen is opened directly with a mug and template, as the template list would
        // open it.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), Custmization.class)
                .putExtra("whichmug", "White normal handle").putExtra("templatename", "normal01");
        Custmization design = Robolectric.buildActivity(Custmization.class, tap).setup().get();
        design.findViewById(R.id.pngbtn).performClick();
        // The first option of the list dialog shown by pngbtn must open the library dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog library = ShadowDialog.getLatestDialog();
        library.findViewById(R.id.emoji).performClick();
        GridView grid = library.findViewById(R.id.lv);
        // The emoji category must now list two PNGs, a count that includes the one just uploaded.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
    }

    @Test
    public void asksForAnImageAndACategoryAndToastsAFailedUpload() throws Exception {
        View upload = activity.findViewById(R.id.upload);
        upload.performClick();
        // With nothing picked, the image check comes first.
        assertEquals("Select Image !", ShadowToast.getTextOfLatestToast());
        pickImage();
        upload.performClick();
        // With an image but no category, the category check fails next.
        assertEquals("Select a category !", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.love).performClick();
        // The current proxy port is saved so the finally block can restore it for later requests.
        String backend = System.getProperty("http.proxyPort");
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the upload's connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            upload.performClick(); // nothing answers at the proxy: the upload fails
            // String.valueOf keeps the check false, rather than throwing, while no toast exists
            // yet.
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed to connect"));
        } finally {
            System.setProperty("http.proxyPort", backend);
        }

        // A fresh screen does not keep the earlier image: with only a category chosen, the image
        // check fails again.
        AddnewPNG later = Robolectric.buildActivity(AddnewPNG.class).setup().get(); // the screen opened again
        later.findViewById(R.id.love).performClick();
        later.findViewById(R.id.upload).performClick();
        assertEquals("Select Image !", ShadowToast.getTextOfLatestToast());
    }
}
