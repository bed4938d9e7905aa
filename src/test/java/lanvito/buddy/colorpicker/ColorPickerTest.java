/*
 * Exercises the colour picker dialog built by ColorPickerDialogBuilder. Slider taps update the
 * "after" preview, given as hue, saturation, brightness and, when alpha is shown, opacity. Tapping
 * the "before" preview restores the starting colour, and OK passes the result into chosen. Further
 * tests host ColorPickerPreference in a small fragment to check how it parses its hex default and
 * which layout it uses, and call parseColor directly.
 */
package lanvito.buddy.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import lanvito.buddy.R;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    private AppCompatActivity activity;
    private Integer chosen;
    /**
     * Static because the anonymous preference inside the static Screen class cannot reach the test
     * instance.
     */
    private static Object preferenceDefault;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup creates the activity, so the dialog widgets inflate with
        // AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    private AlertDialog open(int color, boolean showAlpha) {
        new ColorPickerDialogBuilder(activity)
                .setInitialColor(color, showAlpha)
                .setPositiveButton("OK", c -> chosen = c)
                .setNegativeButton("Cancel", null)
                .show();
        // Idles the main looper so the dialog is shown and its views laid out before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A finger put down and lifted at x on the slider. */
    private static void tap(View slider, float x) {
        // y = 1 keeps the tap inside the slider's height.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void pressOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void movingBrightnessSliderChangesAfterColorAndOkHandsItOn() {
        AlertDialog dialog = open(Color.RED, false);
        // With showAlpha false, the transparency slider is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.snTra).getVisibility());
        // Pure red is hue 0, saturation 100% and brightness 100%.
        assertEquals("H 0°\nS 100%\nB 100%", text(dialog, R.id.tvColorAfter));

        SliderWithNumber brightness = dialog.findViewById(R.id.snBri);
        tap(brightness, 0);

        // Child 1 of the slider is its number label.
        assertEquals("0", ((TextView) brightness.getChildAt(1)).getText().toString());
        assertEquals("H 0°\nS 100%\nB 0%", text(dialog, R.id.tvColorAfter));
        SliderWithNumber hue = dialog.findViewById(R.id.snHue);
        // Tapping the last pixel of the track gives the top hue, 360.
        tap(hue, hue.getChildAt(0).getWidth() - 1);
        assertEquals("H 360°\nS 100%\nB 0%", text(dialog, R.id.tvColorAfter));
        assertEquals("H 0°\nS 100%\nB 100%", text(dialog, R.id.tvColorBefore));
        pressOk(dialog);
        // With brightness at 0, any hue gives black.
        assertEquals(Color.BLACK, (int) chosen);
    }

    @Test
    public void tappingBeforePreviewRestoresStartingColorSlidersAndAfterPreview() {
        AlertDialog dialog = open(0x66FF0000, true);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.snTra).getVisibility());
        // Alpha 0x66 is 102 of 255, shown as 40%.
        assertEquals("H 0°\nS 100%\nB 100%\n40%", text(dialog, R.id.tvColorBefore));

        SliderWithNumber hue = dialog.findViewById(R.id.snHue);
        SliderWithNumber brightness = dialog.findViewById(R.id.snBri);
        tap(hue, hue.getChildAt(0).getWidth() / 3f);
        tap(brightness, 0);
        // The before preview's click restores the starting colour to the sliders and to the after
        // preview.
        dialog.findViewById(R.id.ivColorBefore).performClick();

        assertEquals(text(dialog, R.id.tvColorBefore), text(dialog, R.id.tvColorAfter));
        // Hue back to 0 and brightness back to 100, as for the starting red.
        assertEquals("0 100", ((TextView) hue.getChildAt(1)).getText() + " " + ((TextView) brightness.getChildAt(1)).getText());
        pressOk(dialog);

        // The alpha survives the round trip as well.
        assertEquals(0x66FF0000, (int) chosen);
    }

    /**
     * A one-row preference screen whose ColorPickerPreference records the parsed default in place
     * of applying it.
     */
    public static class Screen extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
            screen.addPreference(new ColorPickerPreference(requireContext(), Robolectric.buildAttributeSet()
                    .addAttribute(android.R.attr.title, "Mug colour")
                    .addAttribute(android.R.attr.defaultValue, "80FF0000")
                    .build()) {
                @Override
                protected void onSetInitialValue(Object defaultValue) {
                    preferenceDefault = defaultValue;
                }
            });
            setPreferenceScreen(screen);
        }
    }

    @Test
    public void preferenceParsesHexDefaultAndShowsInScreen() {
        Screen screen = new Screen();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The string default reaches onSetInitialValue already parsed into an int.
        assertEquals(0x80FF0000, preferenceDefault);
        assertEquals(R.layout.colorpicker_preference, screen.getPreferenceScreen().getPreference(0).getLayoutResource());
        View row = screen.getListView().getChildAt(0);
        assertEquals("Mug colour", ((TextView) row.findViewById(android.R.id.title)).getText().toString());
    }

    @Test
    public void parseColorReadsSixDigitsAsOpaqueAndOtherLengthsAsAllChannelsMinusOne() {
        // Six digits are read as an opaque colour, alpha 0xFF.
        assertEquals(0xFF00FF00, ColorPickerPreference.parseColor("#00FF00"));
        // Color.argb(-1, -1, -1, -1) packs to -1, that is 0xFFFFFFFF.
        assertEquals(Color.argb(-1, -1, -1, -1), ColorPickerPreference.parseColor("#FFF"));
    }
}
