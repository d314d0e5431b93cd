/*
 * Maps a log key to its rolling writer; callers treat null as no output.
 */
package org.zaltenia.logging;

public interface RollingWriterFactory {
    RollingWriter getRollingWriter(String key);
}
