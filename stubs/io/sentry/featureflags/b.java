// Stands in for Sentry SDK internals: a feature flags buffer.
package io.sentry.featureflags;

public interface b {
    io.sentry.protocol.i getFeatureFlags();
}
