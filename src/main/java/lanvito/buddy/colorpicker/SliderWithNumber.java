package lanvito.buddy.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A {@link SeekBar} with its progress shown as a number beside it. The range is 0 to android:max
 * (100 when not given; the hue slider of colorpickersliders gives 360).
 */
public class SliderWithNumber extends LinearLayout {

    private final SeekBar seekBar;
    private final TextView number;
    private OnProgressChangeListener progressListener;

    public SliderWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        // Reads android:max from the layout's XML attributes; when it is absent the range is 0 to
        // 100.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.max});
        int max = ta.getInt(0, 100);
        ta.recycle();

        seekBar = new SeekBar(context);
        seekBar.setMax(max);
        number = new TextView(context);
        number.setText("0");
        // Reserves room for two characters, so the seek bar's width shifts less as the number
        // changes.
        number.setMinEms(2);
        // Width 0 with weight 1 lets the seek bar take all the width the number leaves.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(number, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                number.setText(String.valueOf(progress));
                if (progressListener != null) {
                    // fromUser tells the listener whether the user dragged the bar or setProgress
                    // set it.
                    progressListener.onProgressChange(progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.progressListener = listener;
    }

    /**
     * The listener is called with the seek bar each time the seek bar is laid out.
     */
    public void setOnLayoutChangeListener(OnSeekBarLayoutListener listener) {
        // Each call adds one more listener; listeners added earlier stay attached.
        seekBar.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> listener.onLayout(seekBar));
    }

    /**
     * @param value 0 to 1 of the slider's range.
     */
    public void setProgress(float value) {
        // For example, 0.5 with max 360 gives 180; the SeekBar clamps values outside its range.
        seekBar.setProgress(Math.round(value * seekBar.getMax()));
    }

    /**
     * @return the progress as 0 to 1 of the slider's range.
     */
    public float progressToValue(int progress) {
        // For example, progress 90 with max 360 gives 0.25.
        return progress / (float) seekBar.getMax();
    }

    /**
     * Paints the track with a gradient from startColor at the left to endColor at the right.
     */
    public void setGradientColors(int startColor, int endColor) {
        // Uses the seek bar's current width, which is 0 before the first layout; the layout
        // listener is where the real width is known.
        Shader shader = new LinearGradient(0, 0, seekBar.getWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP);
        ShapeDrawable shape = new ShapeDrawable(createTrackShape(seekBar));
        shape.getPaint().setShader(shader);
        seekBar.setProgressDrawable(shape);
    }

    /**
     * Tints the thumb.
     */
    public void setColorFilter(int color) {
        // SRC_IN keeps the thumb's shape and replaces its colour.
        seekBar.getThumb().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /**
     * A track with fully rounded ends for the seek bar's height.
     */
    public static Shape createTrackShape(SeekBar seekBar) {
        // A radius of half the height gives round ends; for example, height 40 gives 20, applied
        // to x and y at all four corners.
        float r = seekBar.getHeight() / 2f;
        return new RoundRectShape(new float[] {r, r, r, r, r, r, r, r}, null, null);
    }

    /**
     * A thin grey outline, 1 dp wide.
     */
    public static Paint createBorderPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.GRAY);
        return paint;
    }

    public interface OnProgressChangeListener {

        void onProgressChange(int progress, boolean fromUser);
    }

    public interface OnSeekBarLayoutListener {

        void onLayout(SeekBar seekBar);
    }
}
