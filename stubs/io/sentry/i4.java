// Stands in for Sentry's Android SDK internals: the static Sentry entry point.
package io.sentry;

import io.sentry.android.core.v;

import java.util.function.Consumer;

public final class i4 {
    private static volatile f1 hub = new f1(new SentryOptions());

    public static void init(v container, Consumer<Object> configure) {
        SentryOptions options = new SentryOptions();
        configure.accept(options);
        hub = new f1(options);
    }

    public static f1 getCurrentScopes() {
        return hub;
    }
}
