/*
 * Orders versions numerically by major, then minor, then patch, so 1.10.2 sorts after 1.9.0.
 */
package unnamed;

import java.util.Comparator;

public record Version(int major, int minor, int patch) implements Comparable<Version> {
    @Override
    public int compareTo(Version other) {
        return Comparator.comparingInt(Version::major).thenComparingInt(Version::minor).thenComparingInt(Version::patch)
                .compare(this, other);
    }
}
