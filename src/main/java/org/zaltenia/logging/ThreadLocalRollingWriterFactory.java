/*
 * Routes each lookup to the factory the calling thread registered through the static setter,
 * returning null when that thread has registered none.
 */
package org.zaltenia.logging;

public class ThreadLocalRollingWriterFactory implements RollingWriterFactory {
    protected final static ThreadLocal<RollingWriterFactory> tl = new ThreadLocal<RollingWriterFactory>();

    public RollingWriter getRollingWriter(String key) {
        RollingWriterFactory factory = tl.get();
        if (factory == null) {
            return null;
        }
        return factory.getRollingWriter(key);
    }

    public static void setRollingWriterFactory(RollingWriterFactory factory) {
        tl.set(factory);
    }
}
