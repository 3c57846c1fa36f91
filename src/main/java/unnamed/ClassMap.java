/*
 * HashMap keyed by ClassRef; build returns the same map, not a copy.
 */
package unnamed;

import java.util.HashMap;

public final class ClassMap extends HashMap<ClassRef, Object> {
    public ClassMap(int capacity) {
        super(capacity);
    }

    public ClassMap build() {
        return this;
    }
}
