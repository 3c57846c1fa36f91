// Stands in for Sentry's Android SDK internals: a time span (description, start and stop uptime).
package io.sentry.android.core.performance;

public final class g {
    public String a;
    public long h;
    public long i;

    public void f(long uptimeMillis) {
        h = uptimeMillis;
    }

    public boolean c() {
        return h != 0L && i == 0L;
    }
}
