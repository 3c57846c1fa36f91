// Stands in for Sentry SDK internals: the contexts map.
package io.sentry.protocol;

import java.util.concurrent.ConcurrentHashMap;

public class e extends ConcurrentHashMap<String, Object> {
}
