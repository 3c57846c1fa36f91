// Stands in for Sentry SDK internals: the feature flags of an event.
package io.sentry.protocol;

import java.util.List;

public final class i {
    public final List values;

    public i(List values) {
        this.values = values;
    }
}
