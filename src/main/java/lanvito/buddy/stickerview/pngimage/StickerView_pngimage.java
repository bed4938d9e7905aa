package lanvito.buddy.stickerview.pngimage;

import android.content.Context;
import android.util.AttributeSet;

import lanvito.buddy.stickerview.StickerView;

// The layer of the PNGs from the library or the gallery.
public class StickerView_pngimage extends StickerView {
    /**
     * Adds nothing to StickerView.
     */
    public StickerView_pngimage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
