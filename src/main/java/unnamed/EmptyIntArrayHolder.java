/*
 * Provides one shared zero-length int array, created at class load.
 */
package unnamed;

public abstract class EmptyIntArrayHolder {
    public static final int[] EMPTY;

    static {
        new MutableIdSet(0);
        EMPTY = new int[0];
    }
}
