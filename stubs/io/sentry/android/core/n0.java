// Stands in for Sentry's Android SDK internals: the foreground check before a session starts.
package io.sentry.android.core;

public final class n0 {
    public static boolean f() {
        return true;
    }
}
