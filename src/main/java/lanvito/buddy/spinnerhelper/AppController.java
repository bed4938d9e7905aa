package lanvito.buddy.spinnerhelper;

/**
 * Holds the log tag the screens write their errors under.
 */
public class AppController {
    /**
     * Always the simple class name, so the tag follows a rename of the class.
     */
    public static final String TAG = AppController.class.getSimpleName();
}
