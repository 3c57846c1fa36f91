// Stands in for Sentry's Android SDK internals: SentryAndroid's init lock.
package io.sentry.android.core;

import io.sentry.util.a;

public final class n1 {
    public static final a b = new a();
}
