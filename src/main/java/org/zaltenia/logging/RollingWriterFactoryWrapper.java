/*
 * Forwards each writer lookup unchanged to the wrapped factory, held in a mutable protected field.
 */
package org.zaltenia.logging;

public class RollingWriterFactoryWrapper implements RollingWriterFactory {
    protected RollingWriterFactory factory;

    public RollingWriterFactoryWrapper(RollingWriterFactory factory) {
        this.factory = factory;
    }

    public RollingWriter getRollingWriter(String key) {
        return this.factory.getRollingWriter(key);
    }
}
