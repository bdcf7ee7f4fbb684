/*
 * Converts a Gregorian date into a Persian year, month and day by counting days from a cycle
 * start. gregorianDays turns the date into a day number, whole 33-year cycles are stepped over,
 * then single years sized by persianYearLength, and the rest is split into months. Results stay in
 * the instance fields, so the getters hold zeros until GregorianToPersian has run on that
 * instance.
 */
package ir.tortezo.app.utils;

/**
 * Gregorian to Persian (Jalali) dates. Months are 1-based on both sides (1 = January / Farvardin).
 * Leap years follow the 33-year cycle (years 1, 5, 9, 13, 17, 22, 26 and 30 of each cycle), which
 * matches the official calendar for Gregorian years 1800..2250.
 */
public class DateConverter {

    private static final String[] PERSIAN_MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    /**
     * Days before each month in a non-leap year. It is declared above CYCLE_START_DAYS because
     * that initializer calls gregorianDays, which would otherwise find this array still null.
     */
    private static final int[] GREGORIAN_MONTH_START = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * 1 Farvardin 1386 (21 March 2007) starts a 33-year cycle (1386 % 33 == 0).
     */
    private static final int CYCLE_START_YEAR = 1386;
    private static final int CYCLE_START_DAYS = gregorianDays(2007, 3, 21);
    private static final int CYCLE_DAYS = 33 * 365 + 8;

    private int year;
    private int month;
    private int day;

    public void GregorianToPersian(int year, int month, int day) {
        int n = gregorianDays(year, month, day) - CYCLE_START_DAYS;
        int cycles = n / CYCLE_DAYS;
        n %= CYCLE_DAYS;
        // Java's % keeps the sign, so earlier dates give a negative rest: 20 March 2007 gives n =
        // -1, which is moved to 12052 in the cycle starting at 1353.
        if (n < 0) {
            n += CYCLE_DAYS;
            cycles--;
        }
        int y = CYCLE_START_YEAR + cycles * 33;
        while (n >= persianYearLength(y)) {
            n -= persianYearLength(y);
            y++;
        }
        this.year = y;
        // Six 31-day months fill days 0..185; e.g. 23 September 2007 is day 186 of 1386, so it
        // becomes month 7, day 1.
        if (n < 186) {
            this.month = n / 31 + 1;
            this.day = n % 31 + 1;
        } else {
            n -= 186;
            this.month = n / 30 + 7;
            this.day = n % 30 + 1;
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public static String getPersianMonthName(int month) {
        return PERSIAN_MONTHS[month - 1];
    }

    private static int persianYearLength(int year) {
        // Shifted into 0..32 so a negative year still maps to a position in the cycle.
        switch (((year % 33) + 33) % 33) {
            case 1: case 5: case 9: case 13: case 17: case 22: case 26: case 30:
                return 366;
            default:
                return 365;
        }
    }

    /**
     * Days since 1 January of year 1 (proleptic Gregorian).
     */
    private static int gregorianDays(int year, int month, int day) {
        int y = year - 1;
        int days = y * 365 + y / 4 - y / 100 + y / 400 + GREGORIAN_MONTH_START[month - 1] + day - 1;
        boolean leap = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
        if (leap && month > 2) {
            days++;
        }
        return days;
    }
}
