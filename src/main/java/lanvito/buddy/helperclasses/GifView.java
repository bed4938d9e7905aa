package lanvito.buddy.helperclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import lanvito.buddy.R;

/**
 * The "processing" animation: a dot that pulses while the view is shown.
 */
public class GifView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One pulse a second: the radius grows from a third to the whole of the view and back.
        float phase = (SystemClock.uptimeMillis() % 1000) / 1000f;
        // The phase runs 0 to 1 each second, so the scale goes from 1/3 up to 1 at phase 0.5, then
        // back down to 1/3.
        float scale = 1f / 3 + (2f / 3) * (1 - Math.abs(2 * phase - 1));
        float radius = Math.min(getWidth(), getHeight()) / 2f * scale;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        // The next frame is queued only while the view is visible, so a hidden view stops
        // redrawing.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
