/*
 * Checks that the view clips its image to rounded corners. It draws a solid blue image into a
 * 100x100 bitmap under native graphics, so real pixels can be read back. A corner pixel must come
 * out transparent, and the centre and the middle of the top edge blue.
 */
package lanvito.buddy;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundRectCornerImageViewTest {

    @Test
    public void drawsImageClippedToRoundedCorners() {
        RoundRectCornerImageView view = new RoundRectCornerImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        // A solid fill covers the whole bounds, so any transparent pixel must come from clipping.
        view.setImageDrawable(new ColorDrawable(Color.BLUE));
        int exactly100 = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        view.measure(exactly100, exactly100);
        view.layout(0, 0, 100, 100);

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // Pixel (1,1) lies outside the rounded corner, so it is left unpainted.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1));
        assertEquals(Color.BLUE, bitmap.getPixel(50, 50));
        // The middle of the top edge is not in a corner, so the rounding leaves it drawn.
        assertEquals(Color.BLUE, bitmap.getPixel(50, 0));
    }
}
