package lanvito.buddy.stickerview.pngandtextsticker;

import android.content.res.Resources;

// The box a text sticker is laid out in and its text sizes, for the screen's density.
public class StickerResources {
    final int textBoxWidth, textBoxHeight;
    final float maxTextSize, minTextSize;

    public StickerResources(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        // Sizes in dp turned to pixels. At density 2 the box is 360 x 120 px and text runs from 80
        // px down to 12 px.
        textBoxWidth = Math.round(180 * density);
        textBoxHeight = Math.round(60 * density);
        maxTextSize = 40 * density;
        minTextSize = 6 * density;
    }
}
