/*
 * java.util.logging handler that writes each record passing the closed, formatter and loggability
 * checks to the rolling writer the factory returns for the record's logger name, then flushes.
 * With the default thread-local factory, records are dropped without error on threads that
 * registered no factory.
 */
package org.zaltenia.logging;

import java.io.IOException;
import java.io.Writer;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class RollingLoggerHandler extends Handler {
    protected final RollingWriterFactory factory;
    protected boolean closed;

    public RollingLoggerHandler() {
        this(new ThreadLocalRollingWriterFactory());
    }

    public RollingLoggerHandler(RollingWriterFactory factory) {
        super();
        this.factory = factory;
    }

    @Override
    public void publish(LogRecord record) {
        if (this.closed) {
            this.reportError("Can't append to a closed handler.", null, ErrorManager.GENERIC_FAILURE);
            return;
        }
        Formatter formatter = this.getFormatter();
        if (formatter == null) {
            this.reportError("No formatter set.", null, ErrorManager.GENERIC_FAILURE);
            return;
        }
        // As in any handler, the level and a filter, if set, decide which records pass.
        if (!this.isLoggable(record)) {
            return;
        }
        RollingWriter rollingWriter;
        // Factory lookups are serialised on the handler.
        synchronized(this) {
            rollingWriter = this.factory.getRollingWriter(record.getLoggerName());
        }
        if (rollingWriter == null) {
            return;
        }
        try {
            Writer writer;
            // Fetch under the rolling writer's lock, since a rollover may replace the writer, then
            // hold the returned writer's lock so concurrent records don't interleave.
            synchronized(rollingWriter) {
                writer = rollingWriter.getWriter();
            }
            synchronized(writer) {
                writer.write(formatter.format(record));
                try {
                    writer.flush();
                } catch (IOException ex) {
                    // A flush failure is reported on its own and does not abort or count as a
                    // write failure.
                    this.reportError("flushing", ex, ErrorManager.FLUSH_FAILURE);
                }
            }
        } catch (IOException ex) {
            this.reportError("writing", ex, ErrorManager.WRITE_FAILURE);
        }
    }

    @Override
    public void close() {
        this.closed = true;
    }

    @Override
    public void flush() { }
}
