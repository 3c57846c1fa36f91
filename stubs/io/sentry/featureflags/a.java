// Stands in for Sentry SDK internals: a feature flags buffer holding flags.
package io.sentry.featureflags;

import java.util.List;

public final class a implements b {
    public final int max;
    public final List a;

    public a(int max, List flags) {
        this.max = max;
        this.a = flags;
    }

    @Override
    public io.sentry.protocol.i j() {
        return new io.sentry.protocol.i(a);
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
