/*
 * Hands out the current output writer for one log, asking the rollover logic on each request
 * whether a period boundary has passed and, if so, closing the old writer and opening a
 * replacement through the subclass hook. The first request opens a writer with rolled false.
 */
package org.zaltenia.logging;

import java.io.IOException;
import java.io.Writer;

public abstract class RollingWriter {
    protected final RolloverLogic logic;
    protected Writer writer;

    protected RollingWriter(RolloverLogic logic) {
        this.logic = logic;
    }

    public Writer getWriter()
            throws IOException {
        synchronized(this) {
            if (this.writer != null) {
                if (!this.logic.checkRollover()) {
                    return this.writer;
                } else {
                    // The new writer opens even when the old one fails to flush or close; that
                    // failure still reaches the caller.
                    try {
                        this.writer.flush();
                        this.writer.close();
                    } finally {
                        this.writer = this.makeWriter(true);
                    }
                    return this.writer;
                }
            } else {
                this.writer = this.makeWriter(false);
                return this.writer;
            }
        }
    }

    /**
     * Receives true only when replacing a writer after a rollover.
     */
    abstract protected Writer makeWriter(boolean rolled)
            throws IOException;
}
