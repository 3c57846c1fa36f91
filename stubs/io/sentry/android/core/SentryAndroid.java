// Stands in for Sentry's Android SDK internals: SentryAndroid's init lock.
package io.sentry.android.core;

import io.sentry.util.AutoClosableReentrantLock;

public final class SentryAndroid {
    public static final AutoClosableReentrantLock staticLock = new AutoClosableReentrantLock();
}
