// Stands in for Sentry SDK internals: collection helpers.
package io.sentry.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class b {
    public static List z(CopyOnWriteArrayList list) {
        return new ArrayList(list);
    }
}
