/*
 * Caches one rolling writer per log key, built by the subclass hook on first request and reused
 * afterwards.
 */
package org.zaltenia.logging;

import java.util.HashMap;

public abstract class GenericRollingWriterFactory implements RollingWriterFactory {
    private final HashMap<String, RollingWriter> writers = new HashMap<String, RollingWriter>();

    final public RollingWriter getRollingWriter(String logKey) {
        // Locking the map makes lookup and creation one step, so concurrent first calls for a key
        // build only one writer.
        synchronized(writers) {
            RollingWriter rollingWriter = writers.get(logKey);
            if (rollingWriter != null) {
                return rollingWriter;
            }
            rollingWriter = this.newRollingWriter(logKey);
            writers.put(logKey, rollingWriter);
            return rollingWriter;
        }
    }

    protected abstract RollingWriter newRollingWriter(String logKey);
}
