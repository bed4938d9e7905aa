/*
 * Uses a transparent ColorDrawable sized from StickerResources as the text's box. The text is laid
 * out by a StaticLayout at the box width. setText drops the layout, and the next draw rebuilds it
 * at the largest size that fits.
 */
package lanvito.buddy.stickerview.pngandtextsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import lanvito.buddy.stickerview.Sticker;

// Text on the mug, drawn in the middle of its box.
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final StickerResources sizes;
    private String text = "";
    private StaticLayout layout;

    public TextSticker(Context context) {
        super(new ColorDrawable(Color.TRANSPARENT));
        sizes = new StickerResources(context.getResources());
        drawable.setBounds(0, 0, sizes.textBoxWidth, sizes.textBoxHeight);
    }

    public void setText(String text) {
        this.text = text;
        // A null layout makes draw call resizeText first.
        layout = null;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    // the largest text size at which the text fits its box
    public void resizeText() {
        float size = sizes.maxTextSize;
        do {
            // The post-decrement sets the size, then lowers it by 1 px. The loop ends when the
            // text fits or the next size would fall below minTextSize, so the last layout can
            // still overflow the box.
            paint.setTextSize(size--);
            layout = new StaticLayout(text, paint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        } while (layout.getHeight() > getHeight() && size >= sizes.minTextSize);
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null) {
            resizeText();
        }
        canvas.save();
        // Applies the sticker's move, scale and rotation to the text.
        canvas.concat(matrix);
        // Centres the text vertically. If it is taller than the box, the offset goes negative and
        // the text spills equally above and below.
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
