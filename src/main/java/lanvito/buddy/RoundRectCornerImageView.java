/*
 * Clips an ImageView's drawing to a rounded rectangle covering the whole view, with corner radius
 * 18 in canvas units, by rebuilding the clip path on every draw.
 */
package lanvito.buddy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundRectCornerImageView extends ImageView {

    private Path path;
    private RectF rect;

    private float radius = 18.0f;

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPath();
    }


    private void initPath() {
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt from the current size so the outline follows any change in the view's
        // dimensions.
        rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        // drop the previous frame's outline so the path does not grow on every redraw
        path.reset();
        path.addRoundRect(rect,radius,radius, Path.Direction.CW);
        // Clipping before super.onDraw makes the image itself draw inside the rounded outline.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

}
