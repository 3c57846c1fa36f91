// Stands in for Sentry's Android SDK internals: the lock that close() releases.
package io.sentry.util;

import java.util.concurrent.locks.ReentrantLock;

public final class a extends ReentrantLock implements AutoCloseable {
    public a f() {
        lock();
        return this;
    }

    @Override
    public void close() {
        unlock();
    }
}
