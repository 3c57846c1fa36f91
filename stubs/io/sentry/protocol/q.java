// Stands in for Sentry SDK internals: the request.
package io.sentry.protocol;

public class q {
}
