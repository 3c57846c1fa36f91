// Stands in for Sentry's Android SDK internals: kind 3 the Android logger, kind 6 the options container.
package io.sentry.android.core;

import android.util.Log;

import io.sentry.SentryLevel;

public final class v {
    public v(byte kind) {
    }

    public void log(SentryLevel level, String message, Throwable error) {
        Log.e("Sentry", level + ": " + message, error);
    }
}
