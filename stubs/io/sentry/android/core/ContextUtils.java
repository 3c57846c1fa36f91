// Stands in for Sentry's Android SDK internals: the foreground check before a session starts.
package io.sentry.android.core;

public final class ContextUtils {
    public static boolean isForegroundImportance() {
        return true;
    }
}
