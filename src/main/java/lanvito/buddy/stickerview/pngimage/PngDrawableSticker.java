package lanvito.buddy.stickerview.pngimage;

import android.graphics.drawable.Drawable;

import lanvito.buddy.stickerview.Sticker;

// A PNG from the library or the gallery on the mug.
public class PngDrawableSticker extends Sticker {
    /**
     * Only hands the drawable to Sticker.
     */
    public PngDrawableSticker(Drawable drawable) {
        super(drawable);
    }
}
