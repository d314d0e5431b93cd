/*
 * Exercises RollingLoggerHandler with java.util.logging. Records that pass the handler's level and
 * filter are formatted and written to the writer keyed by the logger name. Failures reach the
 * ErrorManager as codes. The no-argument handler looks up its factory on the current thread. All
 * tests share one logger. attach strips that logger's handlers, cuts it off from parent handlers
 * and installs a fresh handler whose ErrorManager appends each code to the errors list, so the
 * order of the codes mirrors the order of the failures.
 */
package org.zaltenia.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class RollingLoggerHandlerTest {
    private final List<Integer> errors = new ArrayList<Integer>();
    /**
     * getLogger hands every test the same named logger while it is held, which is why attach
     * removes handlers left by earlier steps.
     */
    private final Logger logger = Logger.getLogger("handler.test");

    private RollingLoggerHandler attach(RollingLoggerHandler handler, boolean formatted) {
        for (Handler old : this.logger.getHandlers()) {
            this.logger.removeHandler(old);
        }
        this.logger.setUseParentHandlers(false);
        // Without a formatter the handler cannot turn a record into text; errorPathsAreReported
        // relies on that to get a GENERIC_FAILURE.
        if (formatted) {
            handler.setFormatter(new Formatter() {
                public String format(LogRecord record) {
                    return record.getLevel() + " " + record.getMessage() + "\n";
                }
            });
        }
        // Replaces the default ErrorManager, which prints to standard error, with one that keeps
        // only the failure code.
        handler.setErrorManager(new ErrorManager() {
            public void error(String message, Exception ex, int code) {
                RollingLoggerHandlerTest.this.errors.add(code);
            }
        });
        this.logger.addHandler(handler);
        return handler;
    }

    @Test
    public void publishesRecordsThatPassLevelAndFilter() {
        StringRollingWriterFactory factory = new StringRollingWriterFactory();
        RollingLoggerHandler handler = this.attach(new RollingLoggerHandler(factory), true);
        this.logger.info("hello");
        this.logger.warning("careful");
        // The filter rejects only the message secret; records written before this point stay
        // written.
        handler.setFilter(record -> !record.getMessage().equals("secret"));
        this.logger.info("secret");
        // From here INFO falls below the handler's level, so quiet is dropped at the handler while
        // severe passes.
        handler.setLevel(Level.WARNING);
        this.logger.info("quiet");
        this.logger.severe("loud");
        // One formatter line per accepted record, in logging order: three of the five records
        // logged.
        assertEquals("INFO hello\nWARNING careful\nSEVERE loud\n", factory.text("handler.test"));
        assertEquals(0, this.errors.size());
    }

    @Test
    public void errorPathsAreReported() {
        StringRollingWriterFactory factory = new StringRollingWriterFactory();
        this.attach(new RollingLoggerHandler(factory), false);
        // The missing formatter is expected to produce the first GENERIC_FAILURE.
        this.logger.info("no formatter");
        // A closed but still attached handler produces the second GENERIC_FAILURE; the empty text
        // shows that neither record reached a writer.
        this.attach(new RollingLoggerHandler(factory), true).close();
        this.logger.info("closed");
        assertEquals("", factory.text("handler.test"));
        this.attach(new RollingLoggerHandler(StringRollingWriterFactory.failingWrites()), true);
        this.logger.info("write fails");
        this.attach(new RollingLoggerHandler(StringRollingWriterFactory.failingFlushes()), true);
        this.logger.info("flush fails");
        // One code per failing step, in step order: missing formatter, closed handler, failed
        // write, failed flush.
        assertEquals(Arrays.asList(ErrorManager.GENERIC_FAILURE, ErrorManager.GENERIC_FAILURE,
                ErrorManager.WRITE_FAILURE, ErrorManager.FLUSH_FAILURE), this.errors);
    }

    @Test
    public void threadBoundFactoryServesTheNoArgumentHandlerOnItsThreadOnly()
            throws InterruptedException {
        StringRollingWriterFactory factory = new StringRollingWriterFactory();
        // The handler is built before any factory is bound, so the lookup has to happen when a
        // record is published, not when the handler is constructed.
        this.attach(new RollingLoggerHandler(), true);
        ThreadLocalRollingWriterFactory.setRollingWriterFactory(factory);
        try {
            this.logger.info("bound");
            // The new thread has no factory bound, so its record is expected to be dropped; join
            // ensures the thread has run before the assertion.
            Thread other = new Thread(() -> this.logger.info("unbound"));
            other.start();
            other.join();
            assertEquals("INFO bound\n", factory.text("handler.test"));
        } finally {
            // Unbinding in finally keeps the factory from leaking into later tests on this thread;
            // afterwards a fresh ThreadLocalRollingWriterFactory returns null for the key.
            ThreadLocalRollingWriterFactory.setRollingWriterFactory(null);
        }
        assertNull(new ThreadLocalRollingWriterFactory().getRollingWriter("handler.test"));
    }
}
