/*
 * Tests RollingWriter rollover using a daily RolloverLogic started two days in the past, so the
 * second getWriter call rolls over. It also tests per-key caching in the generic factory and
 * forwarding in RollingWriterFactoryWrapper. The anonymous RollingWriter records the rolled flag
 * of each makeWriter call, which tells the test whether a writer came from the first open or from
 * a rollover.
 */
package org.zaltenia.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PipedWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class RollingWriterTest {
    @Test
    public void rolloverFlushesAndClosesTheOldWriterAndOpensANewOne()
            throws IOException {
        List<Boolean> rolls = new ArrayList<Boolean>();
        StringWriter first = new StringWriter();
        // Wrapping the StringWriter in a BufferedWriter means before only reaches first if the
        // rollover flushes the old writer.
        RollingWriter rollingWriter = startedTwoDaysAgo(new BufferedWriter(first), rolls);
        Writer old = rollingWriter.getWriter();
        old.write("before");
        // The rollover time passed two days ago, so this call swaps in a new writer.
        Writer rolled = rollingWriter.getWriter();
        assertNotSame(old, rolled);
        assertEquals("before", first.toString());
        // After the rollover the next rollover time lies ahead, so a repeated call returns the
        // same writer and makeWriter is not called a third time.
        assertSame(rolled, rollingWriter.getWriter());
        assertEquals(Arrays.asList(false, true), rolls);
        try {
            // A closed BufferedWriter throws IOException on write, which shows the rollover closed
            // the old writer.
            old.write("after close");
            throw new AssertionError("the old writer is still open");
        } catch (IOException expected) {
            // closed by the rollover
        }
    }

    @Test
    public void aFailedFlushOfTheOldWriterIsReportedAndTheNewOneStillOpens()
            throws IOException {
        // The BufferedWriter holds the write, and flushing into an unconnected PipedWriter throws,
        // so the failure shows up at rollover.
        Writer failing = new BufferedWriter(new PipedWriter());
        RollingWriter rollingWriter = startedTwoDaysAgo(failing, new ArrayList<Boolean>());
        rollingWriter.getWriter().write("unflushed");
        try {
            rollingWriter.getWriter();
            throw new AssertionError("the failed flush wasn't reported");
        } catch (IOException expected) {
            // the pipe isn't connected
        }
        // A later call returns a writer other than the failing one, so the flush error did not
        // keep the old writer in place.
        assertNotSame(failing, rollingWriter.getWriter());
    }

    /**
     * A daily writer created two days ago, so the first check rolls over; it records each
     * makeWriter call and opens first, then StringWriters.
     */
    private static RollingWriter startedTwoDaysAgo(final Writer first, final List<Boolean> rolls) {
        // 86400000 ms is one day; starting two days back in UTC puts at least one midnight between
        // the start and now.
        long start = System.currentTimeMillis() - 2 * 86400000L;
        return new RollingWriter(new RolloverLogic("yyyy-MM-dd", start, Locale.US, TimeZone.getTimeZone("UTC"))) {
            protected Writer makeWriter(boolean rolled) {
                rolls.add(rolled);
                // Only the first open returns the given writer; every rollover gets a fresh
                // StringWriter.
                return rolled ? new StringWriter() : first;
            }
        };
    }

    @Test
    public void genericFactoryGivesOneWriterPerKey() {
        StringRollingWriterFactory factory = new StringRollingWriterFactory();
        // The same key twice yields the same instance; different keys yield different instances.
        assertSame(factory.getRollingWriter("a"), factory.getRollingWriter("a"));
        assertNotSame(factory.getRollingWriter("a"), factory.getRollingWriter("b"));
    }

    @Test
    public void wrapperForwardsEveryLookup() {
        StringRollingWriterFactory factory = new StringRollingWriterFactory();
        assertSame(factory.getRollingWriter("a"), new RollingWriterFactoryWrapper(factory).getRollingWriter("a"));
    }
}
