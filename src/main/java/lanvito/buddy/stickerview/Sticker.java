/*
 * The drawable's bounds are set once to its intrinsic size, so width, height and corners are in
 * the drawable's own pixels, and the matrix maps those to the view. draw applies the matrix
 * between save and restore, which leaves the canvas as it was. contains maps a view point back
 * through the inverse for hit testing.
 */
package lanvito.buddy.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

// A picture drawn over the mug through its own matrix, which StickerView moves, scales and rotates.
public class Sticker {
    protected final Drawable drawable;
    protected final Matrix matrix = new Matrix();

    public Sticker(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public int getWidth() {
        return drawable.getBounds().width();
    }

    public int getHeight() {
        return drawable.getBounds().height();
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    // the sticker's four corners on the view
    float[] corners() {
        Rect b = drawable.getBounds();
        // Corners go clockwise from top-left as x,y pairs: top-left, top-right, bottom-right,
        // bottom-left.
        float[] points = {b.left, b.top, b.right, b.top, b.right, b.bottom, b.left, b.bottom};
        matrix.mapPoints(points);
        return points;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with zero scale cannot be inverted; invert then returns false and inverse stays
        // the identity.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Edges count as inside. E.g. a 100x50 sticker scaled by 2 at the origin contains view
        // point (200, 100), which maps back to (100, 50).
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}
