/*
 * Growable int buffer: ensureCapacity reallocates only when the buffer is too short, and build
 * returns a copy trimmed to position.
 */
package unnamed;

import java.util.Arrays;

public final class IntArrayBuilder {
    public int[] buffer;
    public int position;

    public void ensureCapacity(int required) {
        if (buffer.length < required) {
            // Grows to at least double the length, so length 4 with required 5 becomes 8.
            buffer = Arrays.copyOf(buffer, Math.max(required, buffer.length * 2));
        }
    }

    public int[] build() {
        return Arrays.copyOf(buffer, position);
    }
}
