/*
 * A SeekBar whose reported values can start below zero: the real bar runs from 0 to max minus min,
 * and each progress value passed to the caller's listener has min added back. Callers set the
 * range through the setMin and setMax overrides and register through setOnSeekBarChangeListener,
 * which only stores the listener for the internal relay.
 */
package lanvito.buddy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class NegativeSeekBar extends SeekBar {

    protected int min;
    protected int max;
    protected OnSeekBarChangeListener listener;


    public NegativeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListener();
    }

    private void setupListener() {
        // Calls the superclass method so the relay stays installed; the override below only
        // records the caller's listener.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (listener != null) {
                    // For example, with min -50 and max 50 the real range is 0 to 100, and real
                    // progress 30 is reported as -20.
                    listener.onProgressChanged(seekBar, progress + min,
                            fromUser);
                }
            }


        });
    }

    @Override
    public void setMax(int max) {
        this.max = max;
        super.setMax(max - min);
    }

    @Override
    public void setMin(int min) {
        this.min = min;
        super.setMin(0);
        // Recomputes the real max against the new min, so min and max can be set in either order.
        super.setMax(max - min);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

}
