package org.zaltenia.logging;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PipedWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Test helper: one yearly rolling writer per key over the writer that open() gives, by default a
 * StringWriter whose text text() returns.
 */
class StringRollingWriterFactory extends GenericRollingWriterFactory {
    private final HashMap<String, StringWriter> texts = new HashMap<String, StringWriter>();

    protected RollingWriter newRollingWriter(final String logKey) {
        RolloverLogic logic = new RolloverLogic("yyyy", System.currentTimeMillis(), Locale.US, TimeZone.getTimeZone("UTC"));
        return new RollingWriter(logic) {
            protected Writer makeWriter(boolean rolled)
                    throws IOException {
                return StringRollingWriterFactory.this.open(logKey);
            }
        };
    }

    protected Writer open(String logKey)
            throws IOException {
        StringWriter writer = new StringWriter();
        this.texts.put(logKey, writer);
        return writer;
    }

    /**
     * A factory whose writers fail every write: pipes that aren't connected.
     */
    static StringRollingWriterFactory failingWrites() {
        return new StringRollingWriterFactory() {
            protected Writer open(String logKey) {
                return new PipedWriter();
            }
        };
    }

    /**
     * A factory whose writes stay in a buffer and whose flushes fail: the pipe isn't connected.
     */
    static StringRollingWriterFactory failingFlushes() {
        return new StringRollingWriterFactory() {
            protected Writer open(String logKey) {
                return new BufferedWriter(new PipedWriter());
            }
        };
    }

    String text(String logKey) {
        StringWriter writer = this.texts.get(logKey);
        return writer == null ? "" : writer.toString();
    }
}
