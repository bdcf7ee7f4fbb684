/*
 * Builds ARGB text colours by keeping a colour's RGB bits and swapping its alpha for a fixed
 * opacity per text style. Each no-argument form applies that opacity to black.
 */
package ir.tortezo.app.utils;

public class Colors {
    private static final int BLACK = 0xFF000000;
    private static final int OPACTIY_MASK = 0x00FFFFFF;
    /**
     * Turns a percentage into an alpha byte with integer division. For example, 54 gives
     * 54*255/100 = 137 (0x89) and 87 gives 221 (0xDD).
     */
    private static final int p2b(int p) {
        if (p == 0)
            return 0;
        return p * 0xFF / 100;
    }

    private static final int DISPLAY = p2b(54) << 24;
    private static final int CAPTION = p2b(54) << 24;
    /**
     * Shifting 221 left by 24 sets the sign bit, so these masks are negative ints, which is how
     * ARGB ints with a high alpha are stored anyway.
     */
    private static final int HEADLINE = p2b(87) << 24;
    private static final int TITLE = p2b(87) << 24;
    private static final int SUB_HEADING = p2b(87) << 24;
    private static final int MENU = p2b(87) << 24;
    private static final int BUTTON = p2b(87) << 24;

    public static final int display(int color) {
        return clear(color) | DISPLAY;
    }

    public static final int display() {
        return display(BLACK);
    }

    public static final int caption(int color) {
        return clear(color) | CAPTION;
    }

    public static final int caption() {
        return caption(BLACK);
    }

    public static final int headline(int color) {
        return clear(color) | HEADLINE;
    }

    public static final int headline() {
        return headline(BLACK);
    }

    public static final int title(int color) {
        return clear(color) | TITLE;
    }

    public static final int title() {
        return title(BLACK);
    }

    public static final int subHeading(int color) {
        return clear(color) | SUB_HEADING;
    }

    public static final int subHeading() {
        return subHeading(BLACK);
    }

    public static final int menu(int color) {
        return clear(color) | MENU;
    }

    public static final int menu() {
        return menu(BLACK);
    }

    public static final int button(int color) {
        return clear(color) | BUTTON;
    }

    public static final int button() {
        return button(BLACK);
    }

    /**
     * Drops the alpha byte, so 0x80FF0000 becomes 0x00FF0000 and OR-ing a style mask cannot mix
     * with the old alpha.
     */
    private static final int clear(int color) {
        return color & OPACTIY_MASK;
    }
}
