// Stands in for Sentry SDK internals: the user.
package io.sentry.protocol;

public class f0 {
}
