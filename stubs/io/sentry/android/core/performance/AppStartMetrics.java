// Stands in for Sentry's Android SDK internals: the app start metrics.
package io.sentry.android.core.performance;

import android.app.Application;

public final class AppStartMetrics {
    public static final AppStartMetrics instance = new AppStartMetrics();
    public final TimeSpan applicationOnCreate = new TimeSpan();
    public Application application;

    public static AppStartMetrics getInstance() {
        return instance;
    }

    public void registerLifecycleCallbacks(Application application) {
        this.application = application;
    }
}
