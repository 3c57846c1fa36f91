// Stands in for Sentry SDK internals: debug meta.
package io.sentry.internal.debugmeta;

public class c {
}
