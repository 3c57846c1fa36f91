// Stands in for Sentry SDK internals: a feature flags buffer holding flags.
package io.sentry.featureflags;

import java.util.List;

public final class a implements b {
    public final int max;
    public final List flags;

    public a(int max, List flags) {
        this.max = max;
        this.flags = flags;
    }

    @Override
    public io.sentry.protocol.i getFeatureFlags() {
        return new io.sentry.protocol.i(flags);
    }

    /** One evaluated flag and when it was evaluated. */
    public static final class Entry {
        public final String flag;
        public final long nanos;

        public Entry(String flag, long nanos) {
            this.flag = flag;
            this.nanos = nanos;
        }
    }
}
