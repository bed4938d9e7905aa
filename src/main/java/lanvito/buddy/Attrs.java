package lanvito.buddy;

/**
 * Attribute arrays for obtainStyledAttributes.
 */
public final class Attrs {

    /**
     * Index 0 the initial color, index 1 whether the alpha slider shows.
     */
    public static final int[] ColorPickerSlidersView = {R.attr.initialColor, R.attr.showAlpha};

    private Attrs() {
    }
}
