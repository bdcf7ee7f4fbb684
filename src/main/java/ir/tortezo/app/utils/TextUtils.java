/*
 * Text helpers for a Persian UI: digit conversion, links without underline, cached typefaces,
 * joining values with a delimiter, repetition, null-safe emptiness, a fixed name table and the
 * first non-blank character. The only shared state is the fonts map, which getFont fills the first
 * time each asset path is requested.
 */
package ir.tortezo.app.utils;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Log;

import ir.tortezo.app.tortezo.App;
import ir.tortezo.app.views.URLSpanNoUnderline;

import java.util.ArrayList;
import java.util.HashMap;

public class TextUtils {

    /**
     * Cache of loaded typefaces keyed by asset path. It is a plain HashMap with no locking, and
     * entries are never removed.
     */
    private static HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    public static final String FONT_IRANSANS = "iransans.ttf";

    public static final String twoDigit(int number) {
        // Zero-pads one-digit values, so 7 gives "07", while 10 and 123 come back unchanged.
        if (number < 10)
            return "0" + number;
        else
            return "" + number;
    }

    public static String convertToPersianDigits(String number) {
        String result = "";
        for (int i = 0, l = number.length(); i < l; ++i) {
            char c = number.charAt(i);
            // Each ASCII digit becomes the Persian digit of the same value (U+06F0 to U+06F9) and
            // any other character is copied, so "12:05" gives "۱۲:۰۵".
            switch (c) {
                case '0':
                    result += "۰";
                    break;
                case '1':
                    result += "۱";
                    break;
                case '2':
                    result += "۲";
                    break;
                case '3':
                    result += "۳";
                    break;
                case '4':
                    result += "۴";
                    break;
                case '5':
                    result += "۵";
                    break;
                case '6':
                    result += "۶";
                    break;
                case '7':
                    result += "۷";
                    break;
                case '8':
                    result += "۸";
                    break;
                case '9':
                    result += "۹";
                    break;
                default:
                    result += c;
                    break;
            }
        }
        Log.d("persian", "" + result);
        return result;
    }

    /**
     * Replaces all link spans with ones drawn without underline
     *
     * @param html a snippet of html
     * @return an spannable with no underline
     */
    public final static Spannable getSpannable(String html) {
        Spannable s = new SpannableString(Html.fromHtml(html));
        // getSpans returns an array fixed before the loop starts, so removing and adding spans
        // inside the loop does not change which spans are visited.
        for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
            int start = s.getSpanStart(u);
            int end = s.getSpanEnd(u);
            // Start and end are read first because a removed span no longer has a position, and
            // getSpanStart would then return -1.
            s.removeSpan(u);
            s.setSpan(new URLSpanNoUnderline(u.getURL()), start, end, 0);
        }
        return s;
    }

    public final static Typeface getFont(String assetPath) {
        Typeface font = fonts.get(assetPath);
        // The first request for a path loads the font from the app's assets and caches it, and
        // later calls return the same Typeface. If loading throws, nothing is cached.
        if (font == null) {
            font = Typeface.createFromAsset(App.get().getAssets(), assetPath);
            fonts.put(assetPath, font);
        }
        return font;
    }

    public final static <T> String join(ArrayList<T> l, String delimeter) {
        StringBuilder s = new StringBuilder();
        int i = 0;
        for (T c : l) {
            // The counter puts the delimiter before every item except the first, so [1, 2, 3] with
            // ", " gives "1, 2, 3" and an empty list gives "". A null item throws on toString.
            if (i++ > 0)
                s.append(delimeter);
            s.append(c.toString());
        }
        return s.toString();
    }

    public final static <T> String join(ArrayList<T> l, char delimeter) {
        StringBuilder s = new StringBuilder();
        int i = 0;
        for (T c : l) {
            if (i++ > 0)
                s.append(delimeter);
            s.append(c.toString());
        }
        return s.toString();
    }

    public final static String join(String delim, Object... l) {
        StringBuilder s = new StringBuilder();
        int i = 0;
        for (Object c : l) {
            if (i++ > 0)
                s.append(delim);
            // Boxed numbers and booleans print as their toString would, and any other object uses
            // toString, so a null element throws. For example, join("-", 1, "a", 2.5) gives
            // "1-a-2.5".
            if (c instanceof Integer)
                s.append(((Integer) c) + "");
            else if (c instanceof Long)
                s.append(((Long) c) + "");
            else if (c instanceof Byte)
                s.append(((Byte) c) + "");
            else if (c instanceof Boolean)
                s.append(((Boolean) c) + "");
            else if (c instanceof Double)
                s.append(((Double) c) + "");
            else if (c instanceof Float)
                s.append(((Float) c) + "");
            else
                s.append(c.toString());
        }
        return s.toString();
    }

    public final static String join(char delim, Object... l) {
        StringBuilder s = new StringBuilder();
        int i = 0;
        for (Object c : l) {
            if (i++ > 0)
                s.append(delim);
            if (c instanceof Integer)
                s.append(((Integer) c) + "");
            else if (c instanceof Long)
                s.append(((Long) c) + "");
            else if (c instanceof Byte)
                s.append(((Byte) c) + "");
            else if (c instanceof Boolean)
                s.append(((Boolean) c) + "");
            else if (c instanceof Double)
                s.append(((Double) c) + "");
            else if (c instanceof Float)
                s.append(((Float) c) + "");
            else
                s.append(c.toString());
        }
        return s.toString();
    }

    public final static String join(char delim, int... l) {
        // Turns the char into a one-character String and reuses the String overload.
        return join(delim + "", l);
    }

    public final static String join(String delim, int... l) {
        StringBuilder s = new StringBuilder();
        int i = 0;
        for (int c : l) {
            if (i++ > 0)
                s.append(delim);
            s.append(c);
        }
        return s.toString();
    }

    public static final String repeat(final String subject, int times) {
        // Presizes the builder to the final length. A times of 0 gives "", and a negative times
        // makes the capacity negative, so the constructor throws.
        final StringBuilder builder = new StringBuilder(subject.length() * times);
        for (int i = 0; i < times; i++)
            builder.append(subject);
        return builder.toString();
    }

    public static final boolean isEmpty(String s) {
        // Null and "" count as empty, but whitespace such as " " does not.
        if (s == null)
            return true;
        return s.length() == 0;
    }

    /**
     * Holds 32 entries, indexed directly by the value passed to getCityName, with names at indices
     * 1 to 31.
     */
    private static String[] cities = { "", "آذربایجان شرقی", "آذربایجان غربی", "اردبیل", "اصفهان",
            "البرز", "ایلام", "بوشهر", "تهران", "چهارمحال و بختیاری", "خراسان جنوبی", "خراسان رضوی",
            "خراسان شمالی", "خوزستان", "زنجان", "سمنان", "سیستان و بلوچستان", "فارس", "قزوین", "قم",
            "کردستان", "کرمان", "کرمانشاه", "کهگیلویه و بویراحمد", "گلستان", "گیلان", "لرستان",
            "مازندران", "مرکزی", "هرمزگان", "همدان", "یزد" };

    public static final String getCityName(int value) {
        // Values of 32 and up return null. Negative values are not checked and throw
        // ArrayIndexOutOfBoundsException.
        if (value > cities.length - 1)
            return null;
        return cities[value];
    }

    public static final char firstChar(String s) {
        for (char c : s.toCharArray()) {
            // Only newline, tab and space are skipped, so a carriage return is returned as is. For
            // example, "  \tx1" gives 'x', and blank or empty text gives '\0'.
            if (c == '\n' || c == '\t' || c == ' ')
                continue;
            return c;
        }
        return '\0';
    }
}
