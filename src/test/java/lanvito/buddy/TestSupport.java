package lanvito.buddy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendStub;

/** What the tests share: the backend stand-in, waiting on background work, a logged-in user. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the backend stand-in once per JVM and points the JVM's HTTP proxy at it. Retrofit
     * answers on the main thread, as on a device, when it finds itself on Dalvik: it is loaded so.
     */
    public static void backend() throws IOException, ClassNotFoundException {
        // retrofit2.Platform settles which platform it is while its class loads. It must be loaded
        // here, under the Dalvik name, before anything else touches Retrofit. Later calls change
        // nothing.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            // The real name is put back even if loading fails, so nothing else sees Dalvik.
            System.setProperty("java.vm.name", vm);
        }
        if (System.getProperty("http.proxyPort") == null) {
            BackendStub server = BackendStub.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** Runs the main looper until the condition holds; tasks and image loads run on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for up to 10 s. Each turn idles the looper so results posted back from
        // background threads run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores the user as LoginActivity does after a login ("Affiliate", "Selfservice" or "Skipped"). */
    public static void login(String kind, String userId) {
        // commit() writes at once, so the screen started next reads the user.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("affliateorselfservorskip", kind)
                .putString("saveduserid", userId)
                .commit();
    }

    /**
     * A finger drags the list down past the trigger and lets go. Robolectric draws no frames, so the
     * spinner's end-of-animation call to the screen's listener is made here, as the widget would.
     */
    public static void pullToRefresh(SwipeRefreshLayout swipe) {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // 40 px steps down to y = 1000, far past the distance that triggers a refresh.
        for (int y = 40; y <= 1000; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The screen's reload must end the refresh within 2 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(swipe.isRefreshing());
    }
}
