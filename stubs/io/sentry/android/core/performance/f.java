// Stands in for Sentry's Android SDK internals: the app start metrics.
package io.sentry.android.core.performance;

import android.app.Application;

public final class f {
    public static final f E = new f();
    public final g k = new g();
    public Application application;

    public static f c() {
        return E;
    }

    public void h(Application application) {
        this.application = application;
    }
}
