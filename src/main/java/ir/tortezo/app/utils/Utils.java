/*
 * Holds app-wide helpers that reach resources and system services through the App.get() context.
 * They cover dp conversion with a cached density, cached status bar and window sizes, keyboard and
 * clipboard calls, minute:second formatting and a device information map. Cached fields are filled
 * on first call and reused, with 0 as the empty marker for density and -1 for the sizes.
 */
package ir.tortezo.app.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.solnelor.BinaryMap;

import ir.tortezo.app.tortezo.App;

import java.util.Random;

public class Utils {
    private static float density;


    public final static long getTimeDiff(long newt) {
        return System.currentTimeMillis()-newt;
    }
    public final static long getTimeDiff(long a, long b) {
        return a-b;
    }

    /**
     * Treats a - b as seconds and formats minutes:seconds, padding each part to two digits; 125
     * gives 02:05 and 3600 gives 60:00.
     */
    public final static String getStringTimeDiff(long a, long b) {
        int diff = (int) getTimeDiff(a, b);
        int min = diff / 60;
        int remain = diff % 60;
        String s = "";
        if (min < 10) {
            s += "0" + min + ":";
        } else {
            s += min+":";
        }
        if (remain < 10) {
            s += "0" + remain;
        } else {
            s += remain;
        }
        return s;
    }

    /**
     * Applies the same format to a single count of seconds after an int cast.
     */
    public final static String secsToString(long time) {
        int secs = (int) time;
        int min = secs / 60;
        int remain = secs % 60;
        String s = "";
        if (min < 10) {
            s += "0" + min + ":";
        } else {
            s += min+":";
        }
        if (remain < 10) {
            s += "0" + remain;
        } else {
            s += remain;
        }
        return s;

    }

    /**
     * Fills a BinaryMap with build and device identifiers; if a put throws, the exception is
     * printed and the entries added so far are returned.
     */
    public static BinaryMap getPhoneData(Context context) {
        BinaryMap data = new BinaryMap(BinaryMap.newType(5,1), BinaryMap.newType(9,5));
        try {
            data.put("brand", Build.MANUFACTURER);
            data.put("model", Build.MODEL);
            data.put("version_int", Build.VERSION.SDK_INT);
            data.put("version_code", Build.VERSION.RELEASE);
            data.put("version_name", Build.VERSION.CODENAME);
            data.put("unique_id", Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID));
            data.put("finger_print", Build.FINGERPRINT);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    /**
     * Multiplies by the display density, which is read once from App resources and kept in
     * density; at density 1.5, 24 gives 36.
     */
    public static float dp(float value) {
        if(density == 0) {
            Resources r = App.get().getResources();
            DisplayMetrics metrics = r.getDisplayMetrics();
            density = metrics.density;
        }
        return value * density;
    }

    public static boolean isDesktop() {
        return false;
    }

    public static boolean isDevice() {
        return true;
    }

    private static int statusBar = -1;
    /**
     * Looks up the system status_bar_height dimension. A found value is cached, while a missing
     * one leaves -1, which is returned and looked up again on the next call.
     */
    public static int getNotificationSize() {
        if(statusBar != -1) return statusBar;
        Context context = App.get();
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height","dimen","android");
        if(id > 0)
        statusBar = App.get().getResources().getDimensionPixelSize(
                id);
        return statusBar;
    }

    private static int width = -1;
    /**
     * The first reading of the display width in pixels is kept for all later calls, and the height
     * below works the same way.
     */
    public static int getWindowWidth() {
        if(width == -1) {
            width = App.get().getResources().getDisplayMetrics().widthPixels;
        }
        return width;
    }
    private static int height = -1;
    public static int getWindowHeight() {
        if(height == -1) {
            height = App.get().getResources().getDisplayMetrics().heightPixels;
        }
        return height;
    }
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Does nothing when no view in the window has focus.
     */
    public static void hideKeyboard(Window window) {
        View v = window.getCurrentFocus();
        if(v != null) {
            hideKeyboard(v);
        }
    }
    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static String getStringResource(int resource) {
        return App.get().getResources().getString(resource);
    }

    /**
     * A new Random for each channel picks red in 0-99, green in 0-199 and blue in 0-149, keeping
     * every channel below full brightness.
     */
    public static int newRandomColor() {
        int r = new Random().nextInt(100);
        int g = new Random().nextInt(200);
        int b = new Random().nextInt(150);
        return Color.rgb(r, g, b);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void copyToClipboard(final String text) {
        // Below API 11 the text-based clipboard service is used; otherwise the text goes in a
        // plain-text ClipData whose label is the text itself.
        if (Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard = (ClipboardManager) App.get()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) App.get()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = android.content.ClipData.newPlainText(text,
                    text);
            clipboard.setPrimaryClip(clip);
        }
    }

}
