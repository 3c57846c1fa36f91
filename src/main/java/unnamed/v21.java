package unnamed;

import kotlin.ResultKt;

public final class v21 {
    public static void B(Object result) {
        ResultKt.throwOnFailure(result);
    }

    static Object failure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
