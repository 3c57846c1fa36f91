// Stands in for Sentry's Android SDK internals: SentryAndroid.init's options callback.
package io.sentry.android.core;

import android.content.Context;

import java.util.function.Consumer;

public final class d implements Consumer<Object> {
    private final Consumer<Object> configure;

    public d(v logger, Context context, Consumer<Object> configure) {
        this.configure = configure;
    }

    @Override
    public void accept(Object options) {
        configure.accept(options);
    }
}
