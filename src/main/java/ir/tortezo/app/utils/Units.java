/*
 * Supplies layout sizes in pixels and text sizes as plain numbers. Fixed sizes go through
 * Utils.dp. The padding methods center a visual element inside its touch area by halving the
 * difference of two such sizes. width and height read a DisplayMetrics that init fills from the
 * window manager's default display, and they return 0 before init.
 */
package ir.tortezo.app.utils;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class Units {

    /**
     * Shared metrics object that init fills in place.
     */
    private static DisplayMetrics metrics = new DisplayMetrics();

    public static void init(WindowManager manager) {
        Display display = manager.getDefaultDisplay();
        display.getMetrics(metrics);
    }

    /**
     * 56 dp, which is 112 px at density 2; icon touch heights and avatar touch sizes reuse it.
     */
    public static int getActionBarHeight() {
        return (int) Utils.dp(56);
    }

    public static int iconTouchWidth() {
        return (int) Utils.dp(48);
    }
    public static int iconTouchWidthWide() {
        return iconTouchHeight();
    }
    public static int iconTouchHeight() {
        return getActionBarHeight();
    }
    public static int iconWidth() {
        return (int) Utils.dp(24);
    }
    public static int iconHeight() {
        return (int) Utils.dp(24);
    }
    public static int avatarTouchWidth() {
        return getActionBarHeight();
    }
    public static int avatarTouchHeight() {
        return getActionBarHeight();
    }
    public static int avatarWidth() {
        return (int) Utils.dp(40);
    }
    public static int avatarHeight() {
        return (int) Utils.dp(40);
    }
    public static int headingIconWidth() {
        return (int) Utils.dp(24);
    }
    public static int headingIconHeight() {
        return (int) Utils.dp(24);
    }
    /**
     * Each size is truncated to int before the subtraction, e.g. (56 - 40) / 2 gives 8 dp, or 16
     * px at density 2.
     */
    public static int avatarHPadding() {
        return (avatarTouchWidth() - avatarWidth()) / 2;
    }
    public static int avatarVPadding() {
        return (avatarTouchHeight() - avatarHeight()) / 2;
    }
    /**
     * (48 - 24) / 2 gives 12 dp; the wide variant uses the 56 dp height instead and gives 16 dp.
     */
    public static int iconHPadding() {
        return (iconTouchWidth() - iconWidth()) / 2;
    }
    public static int iconHPaddingWide() {
        return (iconTouchWidthWide() - iconWidth()) / 2;
    }
    public static int iconVPadding() {
        return (iconTouchHeight() - iconHeight()) / 2;
    }
    public static int listItemHeight() {
        return (int) Utils.dp(72);
    }
    public static int categoryItemHeight() {
        return (int) Utils.dp(48);
    }
    public static int spacerHeight() {
        return (int) Utils.dp(8);
    }
    public static int edge() {
        return (int) Utils.dp(16);
    }

    /**
     * Zero until init has filled metrics.
     */
    public static int width() {
        return metrics.widthPixels;
    }

    public static int height() {
        return metrics.heightPixels;
    }

    /**
     * Utils.isDevice always returns true, so 16 and 14 are the values returned; none of these text
     * sizes pass through dp.
     */
    public static int typoSubHeading() {
        if (Utils.isDevice()) {
            return 16;
        } else {
            return 15;
        }
    }
    public static int typoBody() {
        if (Utils.isDevice()) {
            return 14;
        } else {
            return 13;
        }
    }
    public static int typoButton() {
        return 14;
    }
    public static int typoCaption() {
        return 12;
    }
    public static int typoDisplay() {
        return 34;
    }
    public static int typoDisplay2() {
        return 45;
    }
    public static int typoDisplay3() {
        return 56;
    }
    public static int typoDisplay4() {
        return 112;
    }
    public static int typoHeadline() {
        return 24;
    }
    public static int typoTitle() {
        return 20;
    }
}
