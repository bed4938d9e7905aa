package lanvito.buddy.stickerview.alt1;

import android.content.Context;
import android.util.AttributeSet;

import lanvito.buddy.stickerview.Sticker;
import lanvito.buddy.stickerview.StickerView;

// The layer of the gallery photos.
public class StickerView_alt1 extends StickerView {
    public StickerView_alt1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // position 1 (the one used) is the middle of the view
    public void addSticker(Sticker sticker, int position) {
        // The position is not used: every sticker starts in the middle, kept on the view.
        addSticker(sticker, 0, 0);
    }
}
