/*
 * Every helper throws, either IllegalArgumentException or IllegalStateException with the given
 * message, and none returns normally. The Void-returning variant can also stand where an
 * expression or return value is required.
 */
package unnamed;

public abstract class Throwers {
    public static final void throwIllegalArgument(String message) {
        IllegalArgumentException exc = new IllegalArgumentException(message);
        throw exc;
    }

    public static final void throwIllegalState(String message) {
        IllegalStateException exc = new IllegalStateException(message);
        throw exc;
    }

    public static final Void throwIllegalStateAsVoid(String message) {
        IllegalStateException exc = new IllegalStateException(message);
        throw exc;
    }

}
