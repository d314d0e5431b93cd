/*
 * Derives a rollover schedule from a date pattern: the finest calendar field whose change alters
 * the formatted text becomes the period, and the first rollover is the start of the next period
 * after the given time. checkRollover advances that boundary by whole periods once the clock
 * reaches it, and getCurrentFormat names the period in progress. The calendar keeps the boundary
 * between calls and is advanced in place.
 */
package org.zaltenia.logging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class RolloverLogic {
    protected enum Period {
        YEAR(Calendar.YEAR),
        MONTH(Calendar.MONTH),
        DAY(Calendar.DATE),
        AM_PM(Calendar.AM_PM),
        // The 12-hour field, so that resetting it keeps the AM/PM half of the day.
        HOUR(Calendar.HOUR),
        MINUTE(Calendar.MINUTE),
        SECOND(Calendar.SECOND);

        private final int field;

        Period(int field) {
            this.field = field;
        }

        public int field() {
            return this.field;
        }
    }

    protected final Calendar cal;
    protected final Period period;

    protected final SimpleDateFormat formatter;
    protected long rolloverTime;

    public RolloverLogic(String format) {
        this(format, System.currentTimeMillis(), Locale.getDefault(), TimeZone.getDefault());
    }

    public RolloverLogic(String format, Locale locale, TimeZone tz) {
        this(format, System.currentTimeMillis(), locale, tz);
    }

    public RolloverLogic(String format, long millis) {
        this(format, millis, Locale.getDefault(), TimeZone.getDefault());
    }

    public RolloverLogic(String format, long millis, Locale locale, TimeZone tz) {
        this.cal = Calendar.getInstance(tz, locale);
        this.formatter = new SimpleDateFormat(format, locale);
        this.formatter.setTimeZone(tz);
        Period period = null;
        // The zone's own start of 1970, so that the detected period doesn't depend on the zone.
        this.cal.clear();
        // the finest calendar field that changes the formatted output decides the rollover period
        String starter = this.formatter.format(this.cal.getTime());
        // Periods run coarse to fine and later matches overwrite earlier ones, so the finest
        // changing field wins; with yyyy-MM-dd, adding a year, month or day changes the text but
        // AM_PM, hour, minute or second does not, giving DAY.
        for (Period other : Period.values()) {
            this.cal.add(other.field(), 1);
            if (!this.formatter.format(this.cal.getTime()).equals(starter)) {
                period = other;
            }
            // Undo the step so each field is tested from the same base.
            this.cal.add(other.field(), -1);
        }
        if (period == null) {
            // Reached when no field changes the text, as with a pattern of only quoted literals.
            throw new IllegalArgumentException("Couldn't detect check frequency");
        }
        this.period = period;

        // next rollover: start of the following period
        this.cal.setTimeInMillis(millis);
        this.cal.add(this.period.field(), 1);
        // Fields finer than the period are reset to their minimum; with DAY at 15:42 on the 3rd,
        // adding a day then clearing AM_PM, hour, minute and second gives 00:00:00 on the 4th.
        for (Period other : Period.values()) {
            if (other.ordinal() > this.period.ordinal()) {
                this.cal.set(other.field(), this.cal.getActualMinimum(other.field()));
            }
        }
        this.cal.set(Calendar.MILLISECOND, 0);
        this.rolloverTime = this.cal.getTimeInMillis();
    }

    public final String getPattern() {
        return this.formatter.toPattern();
    }

    public final long getRolloverTime() {
        return this.rolloverTime;
    }

    public final boolean checkRollover() {
        long now = System.currentTimeMillis();
        if (now < this.rolloverTime) {
            return false;
        }
        // Steps whole periods until the boundary is past now, so a long idle gap yields one
        // rollover, not one per missed period; with MINUTE, boundary 10:05 and now 10:07:30, it
        // steps to 10:06, 10:07, then stops at 10:08.
        do {
            this.cal.add(this.period.field(), 1);
        } while ((this.rolloverTime = this.cal.getTimeInMillis()) < now);
        return true;
    }

    /**
     * Formats the period in progress, the one that ends at the rollover time.
     */
    public final String getCurrentFormat() {
        // Right after construction this is the period containing the given start time.
        return this.formatter.format(new Date(this.rolloverTime - 1));
    }
}
