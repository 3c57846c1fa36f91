/*
 * Grows a builder so one more element fits past its position.
 */
package unnamed;

public final class ArrayBuilders {
    public static void ensureCapacity(IntArrayBuilder builder) {
        builder.ensureCapacity(builder.position + 1);
    }
}
