/*
 * Formats millisecond timestamps as date and time labels in Persian digits, and converts between
 * milliseconds, Unix seconds and duration units. getDate, getDay and getDayDiff read the timestamp
 * through a Calendar in the default zone and compare it with the current date. Only for other days
 * do they convert the Gregorian date to a Persian one with DateConverter and name the month. init
 * stores the zone's raw offset in shared static fields that getActualTimeFromMillis and
 * getActualTimeFromSeconds add, so it has to run before those two.
 */
package ir.tortezo.app.utils;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static final long MIN = 1000 * 60;
    public static final long HOUR = MIN * 60;
    public static final long SEC = 1000;

    /**
     * Raw offset of the default time zone in milliseconds; holds -1 until init runs.
     */
    private static long offset = -1;
    /**
     * The same offset in whole seconds; for example, a +3:30 zone gives 12600000 ms here and 12600
     * s.
     */
    private static int secsOffset = -1;

    public static void init() {
        offset = Calendar.getInstance().getTimeZone().getRawOffset();
        secsOffset = (int) (offset / 1000);
    }

    /**
     * Returns only the time for today, and otherwise a date label, a space and the time, all in
     * Persian digits with hours and minutes padded to two digits. Example: 14:05 today with hour24
     * false gives a leading space, 02:05 and the afternoon suffix.
     */
    public static final String getDate(long ms, boolean hour24) {
        Date tempDate = new Date();
        tempDate.setTime(ms);
        Calendar c = Calendar.getInstance();
        c.setTime(tempDate);
        int y, m, d, h, min;
        y = c.get(Calendar.YEAR);
        m = c.get(Calendar.MONTH) + 1;
        d = c.get(Calendar.DAY_OF_MONTH);
        h = c.get(Calendar.HOUR_OF_DAY);
        min =c.get(Calendar.MINUTE);

        // Reuses the same Date and Calendar to read today's fields, so the timestamp's fields must
        // be copied out before this point.
        tempDate.setTime(System.currentTimeMillis());
        c.setTime(tempDate);
        int y1, m1, d1;
        y1 = c.get(Calendar.YEAR);
        m1 = c.get(Calendar.MONTH) + 1;
        d1 = c.get(Calendar.DAY_OF_MONTH);

        // Stays empty when ms falls on today's date, so only the time is returned.
        String d2 = "";
        if (y1 != y || m1 != m || d1 != d) {
            DateConverter converter = new DateConverter();
            converter.GregorianToPersian(y, m, d);
            int py = converter.getYear();
            int pm = converter.getMonth();
            int pd = converter.getDay();

            // Gregorian fields decide the format, Persian fields are shown
            String yy ="";
            // The Persian year is appended only when the Gregorian year differs, so a date from an
            // earlier month of this year ends with a trailing space.
            if (y1 != y) {
                yy += py;
            }
            if (y1 != y || m1 != m) {
                d2 = pd + " " + DateConverter.getPersianMonthName(pm) + " " + yy;
            } else if (d1 == d + 1) {
                d2 = "دیروز" + yy;
            } else {
                d2 = pd + " " + DateConverter.getPersianMonthName(pm) + " " + yy;
            }
        }

        String ap = "";
        if (!hour24) {
            // Hours 12..23 get the afternoon suffix and 0..11 the morning suffix; hour 0 and 12
            // read as 12.
            if (h >= 12) {
                h -= 12;
                ap = "ب.ظ";
            } else {
                ap = "ق.ظ";
            }
            if (h == 0)
                h = 12;
        }
        String s = TextUtils.twoDigit(h) + ":" + TextUtils.twoDigit(min) + ap;

        // For today d2 is still empty, so the result starts with a space.
        d2 += " " + s;
        d2 = TextUtils.convertToPersianDigits(d2);
        return d2;
    }

    /**
     * Uses the same date logic as getDate but drops the time part; for today it yields the today
     * label instead of an empty string.
     */
    public static final String getDay(long ms) {
        Date tempDate = new Date();
        tempDate.setTime(ms);
        Calendar c = Calendar.getInstance();
        c.setTime(tempDate);
        int y, m, d, h, min;
        y = c.get(Calendar.YEAR);
        m = c.get(Calendar.MONTH) + 1;
        d = c.get(Calendar.DAY_OF_MONTH);
        h = c.get(Calendar.HOUR_OF_DAY);
        min =c.get(Calendar.MINUTE);

        tempDate.setTime(System.currentTimeMillis());
        c.setTime(tempDate);
        int y1, m1, d1;
        y1 = c.get(Calendar.YEAR);
        m1 = c.get(Calendar.MONTH) + 1;
        d1 = c.get(Calendar.DAY_OF_MONTH);

        String d2 = "";
        if (y1 != y || m1 != m || d1 != d) {
            DateConverter converter = new DateConverter();
            converter.GregorianToPersian(y, m, d);
            int py = converter.getYear();
            int pm = converter.getMonth();
            int pd = converter.getDay();

            // Gregorian fields decide the format, Persian fields are shown
            String yy ="";
            if (y1 != y) {
                yy += py;
            }
            if (y1 != y || m1 != m) {
                d2 = pd + " " + DateConverter.getPersianMonthName(pm) + " " + yy;
            } else if (d1 == d + 1) {
                d2 = "دیروز" + yy;
            } else {
                d2 = pd + " " + DateConverter.getPersianMonthName(pm) + " " + yy;
            }
        } else {
            d2 = "امروز";
        }

        d2 = TextUtils.convertToPersianDigits(d2);
        return d2;
    }

    /**
     * Returns null when ms and ms2 share a day, else a label for ms. That label is yesterday or
     * today only when the two dates differ in Persian year or month, and otherwise the Persian day
     * and month of ms, with its Persian year added when the two Persian years differ.
     */
    public static final String getDayDiff(long ms, long ms2) {
        Date tempDate = new Date();
        tempDate.setTime(ms);
        Calendar c = Calendar.getInstance();
        c.setTime(tempDate);
        int y, m, d, doy;
        y = c.get(Calendar.YEAR);
        m = c.get(Calendar.MONTH) + 1;
        d = c.get(Calendar.DAY_OF_MONTH);
        doy = c.get(Calendar.DAY_OF_YEAR);
        // Gregorian year of the first date
        int firstYear = y;

        DateConverter converter;
        int py2, pm2;
        // py1, pm1 and pd1 hold the Persian year, month and day of ms; py2, pm2 and pd2 hold those
        // of ms2.
        converter = new DateConverter();
        converter.GregorianToPersian(y, m, d);
        int py1 = converter.getYear();
        int pm1 = converter.getMonth();
        int pd1 = converter.getDay();

        tempDate.setTime(ms2);
        c.setTime(tempDate);
        y = c.get(Calendar.YEAR);
        m = c.get(Calendar.MONTH) + 1;
        d = c.get(Calendar.DAY_OF_MONTH);
        int doy2 = c.get(Calendar.DAY_OF_YEAR);

        converter = new DateConverter();
        converter.GregorianToPersian(y, m, d);
        py2 = converter.getYear();
        pm2 = converter.getMonth();
        int pd2 = converter.getDay();

        tempDate.setTime(System.currentTimeMillis());
        c.setTime(tempDate);
        int y1, d1;
        y1 = c.get(Calendar.YEAR);
        d1 = c.get(Calendar.DAY_OF_YEAR);
        // the day before today, which can fall in the previous month or year
        c.add(Calendar.DAY_OF_YEAR, -1);
        // True when the day before now has ms's Gregorian year and day of year; for example, now
        // on Jan 1 steps back to Dec 31 of the previous year.
        boolean yesterday = c.get(Calendar.YEAR) == firstYear && c.get(Calendar.DAY_OF_YEAR) == doy;

        // The condition reduces to doy == doy2 && py1 == py2, so the same Gregorian day of year
        // within the same Persian year returns null.
        if (doy == doy2 && (doy != doy2 || py1 == py2)) {
            return null;
        }

        String d2 = "";
        String yy = "";
        if (py1 != py2) {
            yy += py1;
        }
        // Today and yesterday are compared with ms's Gregorian year and day of year only when the
        // Persian year or month changes between the two dates.
        if (yesterday && (py1 != py2 || pm1 != pm2)) {
            d2 = "دیروز";
        } else if (y1 == firstYear && d1 == doy && (py1 != py2 || pm1 != pm2)) {
            d2 = "امروز";
        } else {
            d2 = pd1 + " " + DateConverter.getPersianMonthName(pm1) + " " + yy;
        }

        d2 = TextUtils.convertToPersianDigits(d2);

        return d2;
    }

    /**
     * Hour and minute of ms in Persian digits, using the same 12-hour rule as getDate but without
     * zero padding.
     */
    public static final String getTime(long ms, boolean hour24) {
        Date tempDate = new Date();
        tempDate.setTime(ms);
        Calendar c = Calendar.getInstance();
        c.setTime(tempDate);
        int h, min;
        h = c.get(Calendar.HOUR_OF_DAY);
        min =c.get(Calendar.MINUTE);


        String ap = "";
        if (!hour24) {
            if (h >= 12) {
                h -= 12;
                ap = "ب.ظ";
            } else {
                ap = "ق.ظ";
            }
            if (h == 0)
                h = 12;
        }
        String s = h + ":" + min + ap;
        return TextUtils.convertToPersianDigits(s);
    }

    /**
     * Seconds elapsed since a start time given in Unix seconds.
     */
    public static final long distance(int startTime) {
        return unixTime() - startTime;
    }

    /**
     * Milliseconds elapsed since a start time given in milliseconds.
     */
    public static final long distance(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Adds a delay in milliseconds to the current time.
     */
    public static final long futureTime(long futureTime) {
        return System.currentTimeMillis() + futureTime;
    }

    public static final int unixTime() {
        return unixTime(System.currentTimeMillis());
    }

    /**
     * Whole seconds of ms, truncated, so 1999 ms gives 1.
     */
    public static final int unixTime(long ms) {
        if (ms == 0) {
            return 0;
        }
        return (int) (ms / 1000);
    }

    /**
     * The long literal makes the product long, so 3000000 seconds gives 3000000000 ms without int
     * overflow.
     */
    public static final long toMS(int unixTime) {
        return unixTime * 1000L;
    }

    /**
     * Shifts a millisecond time by the raw offset from init; 0 is returned unchanged.
     */
    public static long getActualTimeFromMillis(long milliseconds) {
        if (milliseconds == 0) {
            return milliseconds;
        }
        return milliseconds + offset;
    }

    public static int getActualTimeFromSeconds(int seconds) {
        if (seconds == 0) {
            return seconds;
        }
        return seconds + secsOffset;
    }

    public static final long distance(int a, int b) {
        return a - b;
    }

    public static final long distance(long a, long b) {
        return a - b;
    }


    /**
     * An int count times a long constant is computed in long, so 1000 hours gives 3600000000 ms.
     */
    public static long hour(int hoursCount) {
        return hoursCount * HOUR;
    }

    public static long min(int minCount) {
        return minCount * MIN;
    }

    public static long sec(int secCount) {
        return secCount * SEC;
    }
}
