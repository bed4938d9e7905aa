package lanvito.buddy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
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
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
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
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("affliateorselfservorskip", kind)
                .putString("saveduserid", userId)
                .commit();
    }
}
