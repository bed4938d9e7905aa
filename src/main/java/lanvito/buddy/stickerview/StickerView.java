/*
 * Keeps stickers in a list in drawing order, draws them all and, while unlocked, outlines the
 * selected one. On touch-down it selects the topmost sticker under the finger. Each later move
 * compares a fresh anchor from baseline with the stored one and applies the difference to that
 * sticker's matrix: a shift for one finger, plus a scale and rotation around the finger midpoint
 * for two. The rebase flag makes the first move after a finger lifts only re-anchor, so a change
 * of finger count is never read as motion.
 */
package lanvito.buddy.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

// The layer the stickers of one kind are drawn on: one finger moves the touched sticker, two scale
// and rotate it; while locked the stickers stay put and touches go to the layers below.
public class StickerView extends View {
    /**
     * Drawing order: later stickers are drawn on top and are hit-tested first.
     */
    private final ArrayList<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The sticker that moves apply to and that gets the border; null after a touch-down that
     * missed every sticker.
     */
    private Sticker current;
    private boolean locked, rebase;
    /**
     * The gesture anchor: one finger's position, or the first two fingers' midpoint, spacing and
     * angle in degrees; lastDistance 0 marks a one-finger anchor.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke, so the border looks the same on every screen density.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.MAGENTA);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    // Puts the sticker in the middle of the view, at most half its size, moved by (x, y) and kept on the view.
    public void addSticker(Sticker sticker, int x, int y) {
        float w = sticker.getWidth(), h = sticker.getHeight();
        // Example: a 400x300 view and a 1000x500 sticker give min(1, min(0.2, 0.3)) = 0.2.
        // Stickers are never enlarged, and before layout, when the view size is 0, they keep scale
        // 1.
        float scale = getWidth() > 0 && getHeight() > 0 ? Math.min(1f, Math.min(getWidth() / 2f / w, getHeight() / 2f / h)) : 1f;
        // Example: view width 400, scaled width 200 and x = 150 give 250, clamped to 200 so the
        // right edge stays on the view; max(0) keeps the left edge on the view.
        float left = Math.max(0, Math.min((getWidth() - w * scale) / 2 + x, getWidth() - w * scale));
        float top = Math.max(0, Math.min((getHeight() - h * scale) / 2 + y, getHeight() - h * scale));
        // setScale replaces any earlier transform, so re-adding a sticker starts it from scratch.
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate(left, top);
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current != null && !locked) {
            float[] c = current.corners();
            Path border = new Path();
            border.moveTo(c[0], c[1]);
            // The path starts at the first x,y pair and joins the other three pairs in order;
            // close() draws the fourth side.
            for (int i = 2; i < 8; i += 2) {
                border.lineTo(c[i], c[i + 1]);
            }
            border.close();
            canvas.drawPath(border, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            // False lets the touch fall through to the views below.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = null;
                // Searches from the end so the topmost sticker wins; the loop stops at the first
                // hit.
                for (int i = stickers.size() - 1; i >= 0 && current == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) {
                        current = stickers.get(i);
                    }
                }
                invalidate();
                if (current == null) {
                    // On a miss the gesture is declined and the border clears, because the
                    // invalidate above runs first.
                    return false;
                }
                baseline(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Re-anchors at the two-finger midpoint so the jump from one finger to the
                // midpoint is not applied as a move.
                baseline(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The event still contains the lifting finger, so re-anchoring is put off to the
                // next move.
                rebase = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (rebase) {
                    baseline(event);
                    break;
                }
                // Keeps the old anchor, because baseline overwrites it.
                float x = lastX, y = lastY, distance = lastDistance, angle = lastAngle;
                baseline(event);
                current.matrix.postTranslate(lastX - x, lastY - y);
                // distance > 0 means the old anchor also had two fingers. Example: a spacing of
                // 100 then 150 scales by 1.5, and an angle of 0 then 30 rotates by 30 degrees,
                // both about the new midpoint.
                if (event.getPointerCount() >= 2 && distance > 0) {
                    current.matrix.postScale(lastDistance / distance, lastDistance / distance, lastX, lastY);
                    current.matrix.postRotate(lastAngle - angle, lastX, lastY);
                }
                invalidate();
                break;
        }
        return true;
    }

    // where the finger is, or the middle, distance and angle of the first two fingers
    private void baseline(MotionEvent event) {
        rebase = false;
        lastX = event.getX(0);
        lastY = event.getY(0);
        lastDistance = 0;
        // With one finger lastAngle keeps its old value; it is unused because lastDistance is 0.
        if (event.getPointerCount() >= 2) {
            float dx = event.getX(1) - lastX, dy = event.getY(1) - lastY;
            lastX += dx / 2;
            lastY += dy / 2;
            lastDistance = (float) Math.hypot(dx, dy);
            lastAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
    }
}
