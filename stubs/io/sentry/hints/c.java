// Stands in for Sentry SDK internals: a hint value.
package io.sentry.hints;

public class c {
}
