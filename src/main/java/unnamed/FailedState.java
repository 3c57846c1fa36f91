/*
 * Subclass of the coroutine library's CompletedExceptionally that looks up the memory offset of
 * the inherited volatile handled flag through UnsafeAccess once, when the class loads.
 */
package unnamed;

import kotlinx.coroutines.CompletedExceptionally;

public final class FailedState extends CompletedExceptionally {
    public static final long handledOffset;

    static {
        try {
            handledOffset = UnsafeAccess.unsafe.objectFieldOffset(CompletedExceptionally.class.getDeclaredField("_handled$volatile"));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public FailedState(Throwable cause, boolean handled) {
        super(cause, handled);
    }
}
