/*
 * Checks that NegativeSeekBar reports progress across a range with a negative minimum. The range
 * is set three ways: min before max, max before min, and from layout attributes. The ends helper
 * lays the bar out and taps its right end, then its left end, and collects every progress it
 * reports.
 */
package lanvito.buddy;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NegativeSeekBarTest {

    /** What the bar reports when a finger taps its right end, then its left end. */
    private static List<Integer> ends(NegativeSeekBar bar) {
        // Every progress the listener reports, in order, including repeats.
        List<Integer> reported = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                reported.add(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // An exact 200x48 layout puts the bar's ends at x = 200 and x = 0, halfway down at y = 24.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 48);

        // Right end first, so a correct bar reports max and then min.
        for (float x : new float[] {200, 0}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 24, 0));
            // A down and up at the same point is a tap, which moves the progress to that spot.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 24, 0));
        }
        return reported;
    }

    @Test
    public void reportsProgressFromNegativeMinToMaxInEitherOrderAndFromLayout() {
        NegativeSeekBar minFirst = new NegativeSeekBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        // Here min is set while max still holds its default.
        minFirst.setMin(-50);
        minFirst.setMax(50);
        NegativeSeekBar maxFirst = new NegativeSeekBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        // Reversed order: the max is set before the negative min.
        maxFirst.setMax(50);
        maxFirst.setMin(-50);
        // The same range given as inflated attributes, as a layout file would supply it.
        NegativeSeekBar inflated = new NegativeSeekBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.min, "-50")
                        .addAttribute(android.R.attr.max, "50").build());

        for (NegativeSeekBar bar : new NegativeSeekBar[] {minFirst, maxFirst, inflated}) {
            // Exactly two reports, one per tap, showing that each tap changes the progress once.
            assertEquals(Arrays.asList(50, -50), ends(bar));
        }
    }
}
