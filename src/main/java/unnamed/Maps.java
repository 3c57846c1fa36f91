/*
 * Uses Kotlin's mapCapacity to size a HashMap for an expected entry count.
 */
package unnamed;

import kotlin.collections.MapsKt;

public final class Maps {
    public static int capacityFor(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
