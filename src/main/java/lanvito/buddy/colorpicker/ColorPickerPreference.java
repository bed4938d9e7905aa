/*
 * A preference that shows a custom layout and turns its XML default value into a packed ARGB color
 * int. parseColor takes hex text with or without a leading '#', in AARRGGBB or RRGGBB form.
 */
package lanvito.buddy.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.preference.Preference;

import lanvito.buddy.R;

public class ColorPickerPreference extends Preference {

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.colorpicker_preference);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default string from the XML attribute at this index is parsed right away, so the
        // stored default is an int and not text.
        return parseColor(a.getString(index));
    }

    @SuppressLint("Range")
    public static int parseColor(String colorString) {
        // colorString must be non-null, and replace removes every '#', not just the leading one.
        if (colorString.startsWith("#")) {
            colorString = colorString.replace("#", "");
        }
        int red = -1;
        int green = -1;
        int blue = -1;
        int alpha = -1;
        // For example, "#80FF0000" becomes "80FF0000", which gives alpha 128, red 255, green 0 and
        // blue 0; non-hex digits make Integer.parseInt throw NumberFormatException.
        if (colorString.length() == 8) {
            alpha = Integer.parseInt(colorString.substring(0, 2), 16);
            red = Integer.parseInt(colorString.substring(2, 4), 16);
            green = Integer.parseInt(colorString.substring(4, 6), 16);
            blue = Integer.parseInt(colorString.substring(6, 8), 16);
        }
        else if (colorString.length() == 6) {
            // Six digits mean the color is fully opaque; for example, "00FF00" gives alpha 255 and
            // green 255.
            alpha = 255;
            red = Integer.parseInt(colorString.substring(0, 2), 16);
            green = Integer.parseInt(colorString.substring(2, 4), 16);
            blue = Integer.parseInt(colorString.substring(4, 6), 16);
        }
        return Color.argb(alpha, red, green, blue);
    }
}
