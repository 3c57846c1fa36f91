/*
 * Java access to Kotlin Result helpers: throwOnFailure rethrows a failed result's exception, and
 * createFailure wraps an exception as one.
 */
package unnamed;

import kotlin.ResultKt;

public final class KotlinResults {
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    static Object createFailure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
