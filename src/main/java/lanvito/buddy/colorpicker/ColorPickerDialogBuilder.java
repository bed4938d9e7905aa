/*
 * Builds and shows an AlertDialog whose content is a ColorPickerView, with optional positive and
 * negative buttons that report the picker's color. The constructor looks up the hosting
 * AppCompatActivity once. The setters only store values and return the builder for chaining, so
 * nothing takes effect until show() creates the dialog. Each show() call makes a new picker seeded
 * from the stored color, and the button lambdas read that picker's color at click time.
 */
package lanvito.buddy.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plain {@link AlertDialog} dialog, which have {@link ColorPickerView} as contents view.
 */
public class ColorPickerDialogBuilder {

    /**
     * Found once by findActivity and null when the context chain holds no AppCompatActivity;
     * show() passes it as-is to both the dialog builder and the picker.
     */
    private final AppCompatActivity activity;

    private String title;
    private String positiveText;
    private String negativeText;
    private OnColorSelectedListener positiveListener;
    private OnColorSelectedListener negativeListener;
    /**
     * Resource ids for title and button labels, where 0 means unset; show() applies a nonzero id
     * after the matching string, so the id wins when both are present.
     */
    private int titleRes;
    private int positiveTextRes;
    private int negativeTextRes;
    /**
     * 0 is both the unset default and transparent black, and show() replaces it with red.
     */
    private int initialColor;
    private boolean showAlpha;

    /**
     *
     * @param context Any context, which have {@link AppCompatActivity} in the base context.
     */
    public ColorPickerDialogBuilder(Context context) {

        this.activity = findActivity(context);
    }

    /**
     * Finding AppCompatActivity by going through all of {@link ContextWrapper}
     */
    private static AppCompatActivity findActivity(Context context) {

        // The recursion walks down getBaseContext() until it reaches an AppCompatActivity; for
        // example, a theme wrapper around an activity takes one step.
        if (context == null) {

            return null;
        }

        if (context instanceof AppCompatActivity) {

            return (AppCompatActivity) context;
        }

        if (context instanceof ContextWrapper) {

            return findActivity(((ContextWrapper) context).getBaseContext());
        }

        // A context that is neither an AppCompatActivity nor a wrapper ends the search without a
        // result.
        return null;
    }

    /**
     * Set initial color for {@link ColorPickerView}
     * @param color initial color.
     * @param showAlpha whether show alpha?
     */
    public ColorPickerDialogBuilder setInitialColor(int color, boolean showAlpha) {

        this.initialColor = color;
        this.showAlpha = showAlpha;

        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String negativeText, OnColorSelectedListener negativeListener) {

        this.negativeText = negativeText;
        this.negativeListener = negativeListener;

        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String positiveText, OnColorSelectedListener positiveListener) {

        this.positiveText = positiveText;
        this.positiveListener = positiveListener;

        return this;
    }

    public void show() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (title != null) {

            builder.setTitle(title);
        }

        if (titleRes != 0) {

            builder.setTitle(titleRes);
        }

        ColorPickerView colorPicker = new ColorPickerView(activity);

        // A stored color of 0 falls back to red, so fully transparent black cannot be the starting
        // color here.
        colorPicker.setColor(initialColor == 0 ? Color.RED : initialColor, showAlpha);

        builder.setView(colorPicker);

        if (positiveText != null) {

            // The listener receives colorPicker.getColor() when the button is pressed, so it gets
            // whatever the sliders show at that moment, not the starting color.
            builder.setPositiveButton(positiveText, (dialog, which) -> {

                if (positiveListener != null) {

                    positiveListener.onColorSelected(colorPicker.getColor());
                }
            });
        }

        // When both a label string and a label resource are set, this second call replaces the
        // button configured just above.
        if (positiveTextRes != 0) {

            builder.setPositiveButton(positiveTextRes, (dialog, which) -> {

                if (positiveListener != null) {

                    positiveListener.onColorSelected(colorPicker.getColor());
                }
            });
        }

        if (negativeText != null) {

            // The negative button also reports the current picker color, and a null listener just
            // lets the dialog close.
            builder.setNegativeButton(negativeText, (dialog, which) -> {

                if (negativeListener != null) {

                    negativeListener.onColorSelected(colorPicker.getColor());
                }
            });
        }

        if (negativeTextRes != 0) {

            builder.setNegativeButton(negativeTextRes, (dialog, which) -> {

                if (negativeListener != null) {

                    negativeListener.onColorSelected(colorPicker.getColor());
                }
            });
        }

        builder.show();
    }

    /**
     * Receives the packed ARGB color built by ColorPickerView.getColor().
     */
    public interface OnColorSelectedListener {

        void onColorSelected(int color);
    }
}
