// Stands in for Sentry SDK internals: an event or replay id; b is the empty id.
package io.sentry.protocol;

public final class v {
    public static final v b = new v();
}
