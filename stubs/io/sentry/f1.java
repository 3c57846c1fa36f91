// Stands in for Sentry's Android SDK internals: the hub, keeping options, session and captures in memory.
package io.sentry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class f1 {
    public final SentryOptions options;
    public final List<Object[]> captured = new CopyOnWriteArrayList<>();
    public volatile boolean sessionStarted;

    public f1(SentryOptions options) {
        this.options = options;
    }

    public SentryOptions getOptions() {
        return options;
    }

    /**
     * Hands the callback this hub itself; Sentry passes the current scope.
     */
    public void configureScope(Consumer<Object> callback) {
        callback.accept(this);
    }

    public void startSession() {
        sessionStarted = true;
    }

    public void captureMessage(String message, SentryLevel level, Object details) {
        captured.add(new Object[] {message, level, details});
    }
}
