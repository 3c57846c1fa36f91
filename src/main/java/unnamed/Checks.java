/*
 * Throw helpers: each method always throws, so a call ends the current path.
 */
package unnamed;

public final class Checks {
    public static void fail() {
        throw new IllegalStateException();
    }

    public static void unreachable() {
        throw new IllegalStateException("unreachable");
    }

    public static void abort() {
        throw new IllegalStateException();
    }

    public static void failWith(int value, String message) {
        // The value is appended to the message: failWith(5, "bad size: ") reads "bad size: 5".
        throw new IllegalArgumentException(message + value);
    }

    public static void stateError(Object state, String message) {
        throw new IllegalStateException(message + state);
    }

    public static void noWhenBranchMatched() {
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
