// Stands in for Sentry SDK internals: the empty feature flags buffer.
package io.sentry.featureflags;

public final class c implements b {
    public static final c instance = new c();

    @Override
    public io.sentry.protocol.i getFeatureFlags() {
        return null;
    }
}
