/*
 * Tests TimeUtils' static helpers against the live clock. now and today build millisecond
 * timestamps relative to the current Calendar time, and each test passes them to TimeUtils and
 * compares the labels it returns. The offset test switches the default zone to Asia/Tehran and
 * calls TimeUtils.init so the helpers pick it up. It restores the previous zone in finally, so the
 * other tests run in the machine's own zone.
 */
package ir.tortezo.app.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** TimeUtils: the zone offset, and the day labels and times that lists and profiles show. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    /** Now moved by the given Calendar field and amount, or set to an hour and minute of today. */
    private static long now(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return c.getTimeInMillis();
    }

    /**
     * Seconds and milliseconds are left as they are now, so only the hour and minute are fixed.
     */
    private static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void offsetIsTheZonesRawOffset() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
        try {
            TimeUtils.init();
            // Tehran's standard offset is +3:30, which is 12,600,000 ms. So 1000 ms maps to
            // 12,601,000 and 1 second maps to 12,601.
            assertEquals(1000L + 12600000L, TimeUtils.getActualTimeFromMillis(1000));
            assertEquals(1 + 12600, TimeUtils.getActualTimeFromSeconds(1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aDateAYearAgoIsNotToday() {
        // The date is one year back from this moment, at the same time of day.
        long yearAgo = now(Calendar.YEAR, -1);
        assertNotEquals("امروز", TimeUtils.getDay(yearAgo));
        assertFalse(TimeUtils.getDate(yearAgo, true).startsWith(" "));
        // Even one day before that year-old date, the label must not be yesterday's.
        assertFalse(TimeUtils.getDay(yearAgo - 24 * TimeUtils.HOUR).startsWith("دیروز"));
        // between two items: yesterday is named, a year ago is not today
        assertEquals("دیروز", TimeUtils.getDayDiff(now(Calendar.DAY_OF_YEAR, -1), now(Calendar.DAY_OF_YEAR, -41)));
        // In both asserts the label follows the first argument's day relative to today; the
        // earlier second stamp does not turn it into a gap count.
        assertEquals("امروز", TimeUtils.getDayDiff(now(Calendar.DAY_OF_YEAR, 0), now(Calendar.DAY_OF_YEAR, -40)));
        assertNotEquals("امروز", TimeUtils.getDayDiff(yearAgo, yearAgo - 40 * 24 * TimeUtils.HOUR));
    }

    @Test
    public void noonIsAfternoonAndMidnightReadsTwelve() {
        // getTime leaves minutes unpadded, so 12:05 reads "12:5", while getDate pads them and adds
        // a leading space. The expected strings go through convertToPersianDigits because the
        // output uses Persian digits. At 00:30 the hour reads 12 with the before-noon marker.
        assertEquals(TextUtils.convertToPersianDigits("12:5ب.ظ"), TimeUtils.getTime(today(12, 5), false));
        assertEquals(TextUtils.convertToPersianDigits("12:30ق.ظ"), TimeUtils.getTime(today(0, 30), false));
        assertEquals(TextUtils.convertToPersianDigits(" 12:05ب.ظ"), TimeUtils.getDate(today(12, 5), false));
    }
}
