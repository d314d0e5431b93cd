/*
 * Pins down how RolloverLogic derives its next rollover time and its current name from a date
 * pattern, a locale, a time zone and a start instant. It also checks that checkRollover catches up
 * over several missed periods in one call. The pattern cases share the fixed START instant, which
 * at() builds from zone-local fields, so the expectations read as local wall-clock times.
 */
package org.zaltenia.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class RolloverLogicTest {
    private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");
    private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");
    // 2026-03-14 09:26:53.589 in Tokyo, the evening before in New York.
    private static final long START = at(TOKYO, 2026, 3, 14, 9, 26, 53, 589);

    private static long at(TimeZone tz, int year, int month, int day, int hour, int minute, int second, int millis) {
        // The nanosecond field is millis times one million, and the zoned time is then turned into
        // epoch milliseconds.
        return ZonedDateTime.of(year, month, day, hour, minute, second, millis * 1000000, tz.toZoneId()).toInstant().toEpochMilli();
    }

    private static RolloverLogic logic(String pattern, Locale locale, TimeZone tz) {
        return new RolloverLogic(pattern, START, locale, tz);
    }

    @Test
    public void periodRolloverTimeAndNameFollowThePatternLocaleAndZone() {
        RolloverLogic daily = logic("yyyy-MM-dd", Locale.US, TOKYO);
        // The day is the smallest field in yyyy-MM-dd, so the rollover falls at the next Tokyo
        // midnight.
        assertEquals(at(TOKYO, 2026, 3, 15, 0, 0, 0, 0), daily.getRolloverTime());
        assertEquals("2026-03-14", daily.getCurrentFormat());
        // The locale supplies the month names, so MMMM in French gives mars.
        assertEquals("14 mars 2026 09", logic("dd MMMM yyyy HH", Locale.FRENCH, TOKYO).getCurrentFormat());
        assertEquals(at(TOKYO, 2027, 1, 1, 0, 0, 0, 0), logic("yyyy", Locale.US, TOKYO).getRolloverTime());
        // With minutes as the smallest field, the period ends at the next whole minute:
        // 09:26:53.589 rolls at 09:27:00.
        assertEquals(at(TOKYO, 2026, 3, 14, 9, 27, 0, 0), logic("HH:mm", Locale.US, TOKYO).getRolloverTime());
        RolloverLogic halfDay = logic("yyyy-MM-dd-a", Locale.US, TOKYO);
        // The a field splits the day at noon, so a morning start rolls at 12:00 and is named AM.
        assertEquals(at(TOKYO, 2026, 3, 14, 12, 0, 0, 0), halfDay.getRolloverTime());
        assertEquals("2026-03-14-AM", halfDay.getCurrentFormat());
        // West of Greenwich, daily and monthly patterns keep their periods.
        RolloverLogic dailyNewYork = logic("yyyy-MM-dd", Locale.US, NEW_YORK);
        assertEquals(at(NEW_YORK, 2026, 3, 14, 0, 0, 0, 0), dailyNewYork.getRolloverTime());
        // 09:26 in Tokyo is the previous evening in New York, so the name is still the 13th and
        // the rollover falls at New York midnight starting the 14th.
        assertEquals("2026-03-13", dailyNewYork.getCurrentFormat());
        // Monthly periods roll at midnight on the first of the next month in the logic's zone.
        assertEquals(at(NEW_YORK, 2026, 4, 1, 0, 0, 0, 0), logic("yyyy-MM", Locale.US, NEW_YORK).getRolloverTime());
    }

    @Test(expected = IllegalArgumentException.class)
    public void patternWithoutPeriodIsRefused() {
        // A pattern made only of quoted text has no date field to roll on, so the constructor
        // throws.
        logic("'app.log'", Locale.US, TOKYO);
    }

    @Test
    public void checkRolloverCatchesUpOverIdleHoursOnce() {
        long now = System.currentTimeMillis();
        // Hourly periods starting three hours ago leave several rollover times already passed.
        RolloverLogic hourly = new RolloverLogic("HH", now - 3 * 3600000L, Locale.US, TOKYO);
        // One call reports the rollover and moves past every missed hour, so the second call finds
        // nothing due.
        assertTrue(hourly.checkRollover());
        assertFalse(hourly.checkRollover());
        // The new rollover time lies within the next hour of now, meaning the end of the current
        // hour rather than one hour after the old time.
        assertTrue(hourly.getRolloverTime() > now);
        assertTrue(hourly.getRolloverTime() <= now + 3600000L);
    }
}
