// Stands in for Sentry's Android SDK internals: a time span (description, start and stop uptime).
package io.sentry.android.core.performance;

public final class TimeSpan {
    public String description;
    public long startUptimeMs;
    public long stopUptimeMs;

    public void setStartedAt(long uptimeMillis) {
        startUptimeMs = uptimeMillis;
    }

    public boolean isRunning() {
        return startUptimeMs != 0L && stopUptimeMs == 0L;
    }
}
