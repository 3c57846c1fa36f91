/*
 * Returns the exception held by a failed kotlin.Result value, or null for a success or any other
 * object.
 */
package unnamed;

import kotlin.Result;

public final class ResultUtils {
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
