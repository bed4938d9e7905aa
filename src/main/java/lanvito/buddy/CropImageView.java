/*
 * The frame is kept in bitmap pixels. The view-to-bitmap mapping is recomputed by fit() on every
 * draw and every touch, so the frame stays put when the view is resized. On ACTION_DOWN, a touch
 * is turned into edge flags or a move flag, and each ACTION_MOVE applies the distance since
 * lastX/lastY to those parts of the frame, with clamping. setBitmap must be called before reset or
 * getCropBitmap, which both read the bitmap's size.
 */
package lanvito.buddy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// Shows a bitmap with a crop frame: dragging inside the frame moves it, dragging near an edge or
// corner moves that edge or corner. The frame is kept in the bitmap's own pixels.
public class CropImageView extends View {
    private Bitmap bitmap;
    private final RectF frame = new RectF();
    private final Matrix toView = new Matrix();
    private final Paint shade = new Paint(), border = new Paint();
    /**
     * Record which edges the current drag holds, or whether it moves the whole frame. They are set
     * on ACTION_DOWN and read on each ACTION_MOVE.
     */
    private boolean left, top, right, bottom, moving;
    /**
     * The previous touch point in bitmap pixels, so ACTION_MOVE can take the distance moved since
     * the last event.
     */
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
        border.setStyle(Paint.Style.STROKE);
        // The border is 2 dp wide; density converts dp to pixels, e.g. 4 px on a density-2 screen.
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        border.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        reset();
    }

    // the frame back to the whole image
    public void reset() {
        frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    public Bitmap getCropBitmap() {
        Rect r = new Rect();
        // Rounds the float frame to whole pixels and clips it to the bitmap, so createBitmap gets
        // a region inside its source. Math.max(1, ...) keeps each side at least one pixel, since
        // createBitmap rejects a zero width or height.
        frame.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    private void fit() {
        // Maps bitmap pixels to view pixels with one uniform scale that fits the whole bitmap,
        // centered. E.g. a 2000x1000 bitmap in a 1000x1000 view is scaled by 0.5 and shifted down
        // by 250.
        toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        fit();
        canvas.drawBitmap(bitmap, toView, null);
        RectF f = new RectF(), all = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        toView.mapRect(f, frame);
        toView.mapRect(all);
        // Four bands darken the image outside the frame: one above, one below, then left and right
        // only between the frame's top and bottom, so no area is shaded twice.
        canvas.drawRect(all.left, all.top, all.right, f.top, shade);
        canvas.drawRect(all.left, f.bottom, all.right, all.bottom, shade);
        canvas.drawRect(all.left, f.top, f.left, f.bottom, shade);
        canvas.drawRect(f.right, f.top, all.right, f.bottom, shade);
        canvas.drawRect(f, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        fit();
        Matrix toBitmap = new Matrix();
        // The inverse takes the touch from view pixels to bitmap pixels, where the frame lives.
        toView.invert(toBitmap);
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        // A touch tolerance of 24 dp, expressed in bitmap pixels. With the 0.5 scale above on a
        // density-2 screen, 48 view px become 96 bitmap px.
        float reach = toBitmap.mapRadius(24 * getResources().getDisplayMetrics().density);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // across and along require the touch to be within reach of the frame's span, so an
                // edge is grabbed only near its own length, not anywhere on its extended line.
                boolean across = p[1] > frame.top - reach && p[1] < frame.bottom + reach;
                boolean along = p[0] > frame.left - reach && p[0] < frame.right + reach;
                left = across && Math.abs(p[0] - frame.left) < reach;
                // The !left test means a touch near both sides of a narrow frame takes the left
                // one; in the same way, top wins over bottom.
                right = across && !left && Math.abs(p[0] - frame.right) < reach;
                top = along && Math.abs(p[1] - frame.top) < reach;
                bottom = along && !top && Math.abs(p[1] - frame.bottom) < reach;
                // A touch near a corner sets one horizontal and one vertical flag; a touch inside
                // the frame but near no edge moves the whole frame.
                moving = !(left || right || top || bottom) && frame.contains(p[0], p[1]);
                if (!moving && !(left || right || top || bottom)) {
                    // Returning false on ACTION_DOWN declines the gesture, so this view gets no
                    // further events from it.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // min is the smallest side a drag may leave: the touch reach, but never more than
                // the bitmap's shorter side, so the clamps below can always be met.
                float dx = p[0] - lastX, dy = p[1] - lastY, min = Math.min(reach, Math.min(bitmap.getWidth(), bitmap.getHeight()));
                if (moving) {
                    // The offset is clamped so the frame stays inside the bitmap; e.g. with
                    // frame.left at 10, a dx of -30 becomes -10.
                    frame.offset(Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right)),
                            Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom)));
                }
                // Each edge is limited by the bitmap border and by min from the opposite edge, so
                // the frame never turns inside out.
                if (left) frame.left = Math.max(0, Math.min(frame.left + dx, frame.right - min));
                if (right) frame.right = Math.min(bitmap.getWidth(), Math.max(frame.right + dx, frame.left + min));
                if (top) frame.top = Math.max(0, Math.min(frame.top + dy, frame.bottom - min));
                if (bottom) frame.bottom = Math.min(bitmap.getHeight(), Math.max(frame.bottom + dy, frame.top + min));
                invalidate();
                break;
        }
        // Stored on ACTION_DOWN too, which gives the first ACTION_MOVE its starting point.
        lastX = p[0];
        lastY = p[1];
        return true;
    }
}
