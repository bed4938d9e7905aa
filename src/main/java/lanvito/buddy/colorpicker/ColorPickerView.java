/*
 * A compound view for editing a color as hue, saturation, brightness and optional alpha, each on a
 * SliderWithNumber, with previews of the starting and current colors. The float HSVA fields hold
 * the current color: slider drags write them through updateHsva, getColor packs them, and every
 * slider gradient and tint is recomputed from them. setColor loads a color into those fields but
 * leaves the sliders alone. applyInitialValues pushes the values into the sliders and draws the
 * starting preview; it runs after a layout change or a tap on the starting color, because the
 * previews need measured sizes, and the initialized flag stops it from repeating.
 */
package lanvito.buddy.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import lanvito.buddy.R;

public class ColorPickerView extends RelativeLayout {

    private SliderWithNumber hueSlider;
    private SliderWithNumber saturationSlider;
    private SliderWithNumber brightnessSlider;
    private SliderWithNumber alphaSlider;
    private ImageView beforeColorView;
    private ImageView afterColorView;
    /**
     * When false, setColor forces alpha to 1 and hides the alpha slider, and the label leaves out
     * the alpha line.
     */
    private boolean showAlpha;
    /**
     * True once applyInitialValues has copied the HSVA fields into the sliders; setting it to
     * false makes the next call run again.
     */
    private boolean initialized;
    /**
     * The starting color from the last setColor; it is not changed by dragging, and tapping the
     * starting preview restores it.
     */
    private int color;
    private TextView beforeLabel;
    private TextView afterLabel;

    // H 0~360, S/B/A 0~1
    private float hue;
    private float saturation;
    private float brightness;
    private float alpha;

    public ColorPickerView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Update H S B A value and notify as the new color value.
     * Negative value means no update.
     * @param h Hue
     * @param s Saturation
     * @param b Brightness
     * @param a Alpha
     */
    private void updateHsva(float h, float s, float b, float a) {
        // Only non-negative arguments are stored, so updateHsva(-1, 0.5f, -1, -1) changes
        // saturation alone and keeps the other three.
        if (h >= 0) {
            hue = h;
        }
        if (s >= 0) {
            saturation = s;
        }
        if (b >= 0) {
            brightness = b;
        }
        if (a >= 0) {
            alpha = a;
        }
        updateColors(getColor());
    }

    private void updateBrightnessSlider() {
        // Brightness runs from black to the current hue and saturation at full brightness, so the
        // track shows what each position would produce.
        int brightColor = Color.HSVToColor(new float[] {hue, saturation, 1});
        brightnessSlider.setGradientColors(Color.BLACK, brightColor);
    }

    private void styleHueSlider(SeekBar hueSlider) {
        Rect thumbBound = hueSlider.getThumb().getBounds();
        // The thumb width is taken off the gradient length; for example, a 300px slider with a
        // 40px thumb gets a 260px gradient.
        float hueWidth = hueSlider.getWidth() - thumbBound.width();
        float hueHeight = hueSlider.getHeight();
        int[] pureColors = new int[] {
                // Will return RGB value at Hue in HSV
                Color.RED,
                Color.YELLOW,
                Color.GREEN,
                Color.CYAN,
                Color.BLUE,
                Color.MAGENTA,
                Color.RED,
        };

        // With null positions, LinearGradient spaces the seven colors evenly, so the hue sequence
        // starts and ends at red.
        Shader shader = new LinearGradient(0, 0, hueWidth, hueHeight, pureColors, null, Shader.TileMode.CLAMP);
        ShapeDrawable shape = new ShapeDrawable(SliderWithNumber.createTrackShape(hueSlider));
        shape.getPaint().setShader(shader);

        hueSlider.setProgressDrawable(shape);
    }

    private void updateSaturationSlider() {
        // Saturation runs from gray (saturation 0) to the pure hue (saturation 1) at the current
        // brightness.
        int grayColor = Color.HSVToColor(new float[] {hue, 0, brightness});
        int pureColor = Color.HSVToColor(new float[] {hue, 1, brightness});
        saturationSlider.setGradientColors(grayColor, pureColor);
    }

    private void updateAlphaSlider() {
        // The alpha track fades from transparent to the current color at full opacity.
        int opaqueColor = Color.HSVToColor(new float[] {hue, saturation, brightness});
        alphaSlider.setGradientColors(Color.TRANSPARENT, opaqueColor);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerSlidersView);
        // When called from the constructor the field is still 0, so the styled attribute supplies
        // the color, or red if it is absent.
        if (color == 0) {
            color = ta.getColor(R.styleable.ColorPickerSlidersView_initialColor, Color.RED);
        }
        if (!showAlpha) {
            showAlpha = ta.getBoolean(R.styleable.ColorPickerSlidersView_showAlpha, false);
        }
        ta.recycle();

        View view = RelativeLayout.inflate(getContext(), R.layout.colorpickersliders, null);
        addView(view);

        beforeColorView = view.findViewById(R.id.ivColorBefore);
        beforeLabel = view.findViewById(R.id.tvColorBefore);
        afterColorView = view.findViewById(R.id.ivColorAfter);
        afterLabel = view.findViewById(R.id.tvColorAfter);
        hueSlider = view.findViewById(R.id.snHue);
        saturationSlider = view.findViewById(R.id.snSat);
        brightnessSlider = view.findViewById(R.id.snBri);
        alphaSlider = view.findViewById(R.id.snTra);
        // The hue listener stores progress itself as the hue, while the other three map progress
        // through progressToValue first. The gradient refresh runs even when the change does not
        // come from the user.
        hueSlider.setOnProgressChangeListener((progress, fromUser) -> {
            if (fromUser) {
                updateHsva(progress, -1, -1, -1);
            }
            hueSlider.setColorFilter(Color.HSVToColor(new float[] {progress, 1, 1}));
            updateSaturationSlider();
            updateBrightnessSlider();
            updateAlphaSlider();
        });
        // Saturation changes affect the brightness and alpha gradients; the saturation track
        // itself depends only on hue and brightness.
        saturationSlider.setOnProgressChangeListener((progress, fromUser) -> {
            if (fromUser) {
                updateHsva(-1, saturationSlider.progressToValue(progress), -1, -1);
            }
            updateBrightnessSlider();
            updateAlphaSlider();
        });
        brightnessSlider.setOnProgressChangeListener((progress, fromUser) -> {
            if (fromUser) {
                updateHsva(-1, -1, brightnessSlider.progressToValue(progress), -1);
            }
            updateSaturationSlider();
            updateAlphaSlider();
        });
        // No gradient depends on alpha, so only the color fields and previews are updated.
        alphaSlider.setOnProgressChangeListener((progress, fromUser) -> {
            if (fromUser) {
                updateHsva(-1, -1, -1, alphaSlider.progressToValue(progress));
            }
        });
        // Track gradients depend on slider size, so each is rebuilt whenever its slider is laid
        // out again.
        hueSlider.setOnLayoutChangeListener(this::styleHueSlider);
        saturationSlider.setOnLayoutChangeListener(seekBar -> updateSaturationSlider());
        brightnessSlider.setOnLayoutChangeListener(seekBar -> updateBrightnessSlider());
        alphaSlider.setOnLayoutChangeListener(seekBar -> updateAlphaSlider());

        // Tapping the starting color restores the value from the last setColor, and the sliders,
        // their numbers and the current-color preview with it.
        OnClickListener restoreInitialColor = v -> {
            setColor(this.color, showAlpha);
            // Clearing the flag first is needed because applyInitialValues returns at once while
            // initialized is true.
            initialized = false;
            applyInitialValues();
        };
        beforeColorView.setOnClickListener(restoreInitialColor);
        beforeLabel.setOnClickListener(restoreInitialColor);

        // Taps on the current-color preview and its label do nothing.
        afterColorView.setOnClickListener(v -> {});
        afterLabel.setOnClickListener(v -> {});

        // This loads the HSVA fields before any sizes are known; initialized stays false, so the
        // first changed layout applies them to the sliders.
        setColor(this.color, this.showAlpha);
        initialized = false;
    }

    private void applyInitialValues() {
        if (initialized) {
            return;
        }
        int color = getColor();
        // The hue slider takes a fraction, so a hue of 180 degrees becomes 0.5.
        hueSlider.setProgress(hue / 360f);
        saturationSlider.setProgress(saturation);
        brightnessSlider.setProgress(brightness);
        alphaSlider.setProgress(alpha);
        updateColors(color);
        // The starting preview is drawn only here, so it keeps showing the loaded color while the
        // sliders move.
        drawColorPreview(color, beforeColorView, beforeLabel, true);
        initialized = true;
    }

    private void updateColors(int color) {

        // The saturation and brightness tints ignore alpha, while the alpha slider gets the full
        // ARGB color.
        saturationSlider.setColorFilter(Color.HSVToColor(new float[] {hue, saturation, brightness}));
        brightnessSlider.setColorFilter(Color.HSVToColor(new float[] {hue, saturation, brightness}));
        alphaSlider.setColorFilter(color);

        drawColorPreview(color, afterColorView, afterLabel, false);
    }

    /**
     * Draw color preview bitmap on {@link ImageView}
     */
    private void drawColorPreview(int color, ImageView iv, TextView label, boolean isBefore) {
        // Before layout the view has no size, so nothing is drawn; applyInitialValues in onLayout
        // draws the preview later.
        if (iv.getWidth() == 0 || iv.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(iv.getWidth(), iv.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The checkerboard is drawn only under translucent colors, so transparency shows through
        // the color drawn on top of it.
        if (Color.alpha(color) < 255) {
            Drawable checkerboard = ContextCompat.getDrawable(getContext(), R.drawable.checkerboard_background);
            checkerboard.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            checkerboard.draw(canvas);
        }
        canvas.drawColor(color);

        Bitmap bitmapRound = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasRound = new Canvas(bitmapRound);
        // At density 2 the radius is 20px: the starting preview rounds its top-left and
        // bottom-left corners, and the current preview uses the other variable for its top-right
        // and bottom-right corners.
        float rounded = isBefore ? 10 * getResources().getDisplayMetrics().density: 0;
        float squared = isBefore ? 0 : 10 * getResources().getDisplayMetrics().density;
        // The radii come in pairs, in the order top-left, top-right, bottom-right, bottom-left.
        RoundRectShape roundRect = new RoundRectShape(new float[] {rounded, rounded
                , squared, squared, squared, squared, rounded, rounded}, null, null);
        ShapeDrawable shape = new ShapeDrawable(roundRect);
        // The bounds stretch past the edge whose corners have zero radius, on the right for the
        // starting preview and on the left for the current one.
        shape.setBounds((int) -squared, 0, (int) (bitmap.getWidth() + rounded), bitmap.getHeight());
        shape.draw(canvasRound);

        // The same shape is drawn again as a border over the color, using the paint from
        // SliderWithNumber.
        shape.getPaint().set(SliderWithNumber.createBorderPaint(getContext()));
        shape.draw(canvas);

        final Paint eraserPaint = new Paint() {
            {
                // DST_IN keeps destination pixels only where the mask bitmap is opaque, so
                // everything outside the rounded shape is cleared.
                setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            }
        };
        canvas.drawBitmap(bitmapRound, 0, 0, eraserPaint);

        iv.setImageBitmap(bitmap);

        int hue = (int) this.hue;
        // Saturation and brightness are shown as truncated percentages; for example, 0.756 shows
        // as 75.
        int saturation = (int) (this.saturation * 100);
        int brightness = (int) (this.brightness * 100);
        int alpha = (int) (this.alpha * 100);
        // The alpha percentage goes on a new line only when alpha is shown, and otherwise an empty
        // string fills its slot.
        label.setText(getContext().getString(R.string.color_summary, hue, saturation, brightness, showAlpha ? "\n" + alpha + "%" : ""));
    }

    /**
     * @return Current color value
     */
    public int getColor() {
        // Alpha is truncated when scaled, so 0.5 packs as 127.
        return Color.HSVToColor((int) (alpha * 255), new float[] {hue, saturation, brightness});
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        /*
        Sliders' progress and the previews are set once layout is done,
        so that the views' width and height are known.
        */
        if (changed) {
            // The layout is applied only when it changed, and the initialized flag stops repeated
            // layouts from resetting the sliders.
            applyInitialValues();
        }
    }

    public void setColor(int color, boolean showAlpha) {
        this.color = color;
        this.showAlpha = showAlpha;

        float[] hsv = new float[3];
        // For example, 0x80FF0000 with showAlpha true gives hue 0, saturation 1, brightness 1 and
        // alpha 128/255, about 0.502.
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        brightness = hsv[2];
        alpha = showAlpha ? Color.alpha(color) / 255f: 1;

        // The sliders and previews keep their old values until applyInitialValues runs with
        // initialized set to false.
        alphaSlider.setVisibility(showAlpha ? View.VISIBLE: View.GONE);
    }
}
