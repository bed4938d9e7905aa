package lanvito.buddy.stickerview.alt1;

import android.graphics.drawable.Drawable;

import lanvito.buddy.stickerview.Sticker;

// A gallery photo on the mug.
public class DrawableSticker extends Sticker {
    /**
     * Only hands the drawable to Sticker.
     */
    public DrawableSticker(Drawable drawable) {
        super(drawable);
    }
}
