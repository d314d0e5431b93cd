/*
 * Log4j appender that writes each formatted event to the rolling writer the factory returns for
 * the event's logger name, flushing after every event. The default factory is the thread-local
 * one, so output follows whatever factory the calling thread registered, and events are dropped
 * when no writer comes back.
 */
package org.zaltenia.logging;

import java.io.IOException;
import java.io.Writer;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public class RollingLog4JAppender extends AppenderSkeleton {
    protected final RollingWriterFactory factory;

    public RollingLog4JAppender() {
        this(new ThreadLocalRollingWriterFactory());
    }

    public RollingLog4JAppender(RollingWriterFactory factory) {
        super();
        this.factory = factory;
    }

    public void append(LoggingEvent event) {
        if (this.closed) {
            LogLog.warn("Can't append to a closed appender.");
            return;
        }
        // Checked before formatting because formatLogEvent dereferences the layout.
        if (this.layout == null) {
            this.errorHandler.error("No layout set for the appender named.");
            return;
        }
        RollingWriter rollingWriter;
        // Factory lookups are serialised on the appender.
        synchronized(this) {
            rollingWriter = this.factory.getRollingWriter(event.getLoggerName());
        }
        if (rollingWriter == null) {
            return;
        }
        try {
            Writer writer;
            // A rollover inside getWriter may replace the writer, so fetch it under the rolling
            // writer's lock, then hold the fetched writer's lock for the write and flush.
            synchronized(rollingWriter) {
                writer = rollingWriter.getWriter();
            }
            synchronized(writer) {
                writer.write(this.formatLogEvent(event));
                try {
                    writer.flush();
                } catch (IOException ex) {
                    this.errorHandler.error("Couldn't flush the writer.", ex, ErrorCode.FLUSH_FAILURE);
                }
            }
        } catch (IOException ex) {
            // A failed write hands the formatted event text itself to the error handler.
            this.errorHandler.error(this.formatLogEvent(event));
        }
    }

    /**
     * When the layout ignores throwables, the event's stack-trace lines are appended after the
     * layout output, each ending in a line separator; otherwise the layout output is returned
     * alone.
     */
    protected String formatLogEvent(LoggingEvent event) {
        if (this.layout.ignoresThrowable()) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.layout.format(event));
            String[] lines = event.getThrowableStrRep();
            if (lines != null) {
                for (String line : lines) {
                    sb.append(line);
                    sb.append(Layout.LINE_SEP);
                }
            }
            return sb.toString();
        }
        return this.layout.format(event);
    }

    public boolean requiresLayout() {
        return true;
    }

    /**
     * Only marks the appender closed, so later events are refused with a warning; no writer is
     * closed here.
     */
    public void close() {
        this.closed = true;
    }
}
