/*
 * Checks RollingLog4JAppender against in-memory writers from StringRollingWriterFactory. The
 * layout formats each event, and the appender writes it, with any stack trace, to the writer keyed
 * by the logger name. Each failure path ends either silently or in the error handler. attach
 * resets a logger to one fresh appender, so every step starts from a known state. It also routes
 * error-handler messages into the shared errors list, which the assertions pop from.
 */
package org.zaltenia.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.OnlyOnceErrorHandler;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class RollingLog4JAppenderTest {
    private final List<String> errors = new ArrayList<String>();

    /**
     * Removing old appenders and turning off additivity means only this appender sees the logger's
     * events; overriding both error methods records every message, not just the first one
     * OnlyOnceErrorHandler would report.
     */
    private RollingLog4JAppender attach(Logger logger, RollingWriterFactory factory, Layout layout) {
        logger.removeAllAppenders();
        logger.setAdditivity(false);
        RollingLog4JAppender appender = new RollingLog4JAppender(factory);
        appender.setLayout(layout);
        appender.setErrorHandler(new OnlyOnceErrorHandler() {
            public void error(String message) {
                RollingLog4JAppenderTest.this.errors.add(message);
            }

            public void error(String message, Exception ex, int errorCode) {
                RollingLog4JAppenderTest.this.errors.add(message);
            }
        });
        logger.addAppender(appender);
        return appender;
    }

    @Test
    public void writesEachEventWithItsThrowableToTheLoggersWriter() {
        StringRollingWriterFactory factory = new StringRollingWriterFactory();
        Logger logger = Logger.getLogger("appender.events");
        this.attach(logger, factory, new PatternLayout("%p %m%n"));
        logger.info("hello");
        logger.error("failed", new IOException("disk full"));
        // LINE_SEP is the platform line separator that %n produces, so the expectation holds on
        // any system.
        String sep = Layout.LINE_SEP;
        String text = factory.text("appender.events");
        // Only the start of the trace is fixed: the first frame lies in this package, and later
        // frames depend on the test runner.
        assertTrue(text, text.startsWith("INFO hello" + sep + "ERROR failed" + sep
                + "java.io.IOException: disk full" + sep + "\tat org.zaltenia.logging."));
        assertTrue(text, text.endsWith(sep));
        // A key that never logged has no writer, and text() returns an empty string for it.
        assertEquals("", factory.text("appender.other"));
    }

    @Test
    public void errorPathsWriteNothing() {
        StringRollingWriterFactory factory = new StringRollingWriterFactory();
        Logger logger = Logger.getLogger("appender.errors");
        // No layout: the error handler is told.
        this.attach(logger, factory, null);
        logger.info("no layout");
        // remove(0) both checks the message and empties the list, so the later isEmpty check
        // starts clean.
        assertEquals("No layout set for the appender named.", this.errors.remove(0));
        // Closed: only a warning.
        RollingLog4JAppender appender = this.attach(logger, factory, new PatternLayout("%m%n"));
        appender.close();
        // append is called directly with a hand-built event, so only the closed state decides that
        // nothing is written.
        appender.append(new LoggingEvent(Logger.class.getName(), logger, Level.INFO, "closed", null));
        assertEquals("", factory.text("appender.errors"));
        // No writer from the factory: dropped.
        this.attach(logger, key -> null, new PatternLayout("%m%n"));
        logger.info("dropped");
        assertTrue(this.errors.isEmpty());
        // A failed write: the formatted event goes to the error handler.
        this.attach(logger, StringRollingWriterFactory.failingWrites(), new PatternLayout("%p %m%n"));
        logger.warn("lost");
        // The unconnected pipe makes the write throw, and the recorded message is the layout
        // output including its line separator.
        assertEquals("WARN lost" + Layout.LINE_SEP, this.errors.remove(0));
        // A failed flush: the error handler is told.
        this.attach(logger, StringRollingWriterFactory.failingFlushes(), new PatternLayout("%m%n"));
        logger.warn("unflushed");
        // The write lands in the BufferedWriter's buffer, so only the flush to the unconnected
        // pipe fails.
        assertEquals("Couldn't flush the writer.", this.errors.remove(0));
    }
}
