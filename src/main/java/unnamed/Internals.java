/*
 * Exposes the coroutine library's waiting-for-children completion marker, and wraps a whole byte
 * array in a read channel held by a TypeInfo.
 */
package unnamed;

import io.ktor.utils.io.ByteChannelCtorKt;

public final class Internals {
    public static final Object completingWaiting = kotlinx.coroutines.JobSupportKt.COMPLETING_WAITING_CHILDREN;

    public static TypeInfo fromBytes(byte[] bytes) {
        return new TypeInfo(ByteChannelCtorKt.ByteReadChannel(bytes, 0, bytes.length));
    }
}
