/*
 * Adds no behaviour to StickerView; the constructor only passes the context and attributes on.
 */
package lanvito.buddy.stickerview.pngandtextsticker;

import android.content.Context;
import android.util.AttributeSet;

import lanvito.buddy.stickerview.StickerView;

// The layer of the text stickers.
public class StickerView_png extends StickerView {
    public StickerView_png(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
