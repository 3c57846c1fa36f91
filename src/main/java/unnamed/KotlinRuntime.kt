/*
 * Lets code that passes continuations by hand call suspend APIs. Each helper wraps one suspend
 * call in a lambda and starts it straight on the given continuation without a dispatcher,
 * returning either the result or the suspension marker, after which the continuation is resumed.
 * Also holds two flow collectors, one that fails on its first value and one that forwards each
 * value into a channel.
 */
package unnamed

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.discard
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface SuspendCallable {
    /**
     * Continuation-passing form of a one-argument suspend call, with the continuation passed as an
     * untyped value.
     */
    fun invoke(value: Any?, continuation: Any?): Any?
}

object BranchErrors {
    /**
     * Thrown when a when expression has no matching branch.
     */
    fun unmatched(): Nothing = throw NoWhenBranchMatchedException()
}

@Suppress("UNCHECKED_CAST")
object CoroutineBuilders {
    fun withContext(context: CoroutineContext, block: Any?, continuation: Continuation<Any?>): Any? =
        suspend { withContext(context, block as suspend CoroutineScope.() -> Any?) }.startCoroutineUninterceptedOrReturn(continuation)

    /**
     * The mask is ignored; a null context falls back to EmptyCoroutineContext and a null start
     * mode to CoroutineStart.DEFAULT.
     */
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Any?, mask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block as suspend CoroutineScope.() -> Unit)
}

object ByteChannels {
    fun discard(channel: ByteReadChannel, max: Long, continuation: Continuation<Any?>): Any? =
        suspend { channel.discard(max) }.startCoroutineUninterceptedOrReturn(continuation)
}

object Delays {
    fun delay(duration: Duration, continuation: Continuation<Any?>): Any? = suspend { delay(duration) }.startCoroutineUninterceptedOrReturn(continuation)
}

fun FlowCollector<Any?>.emit(value: Any?, continuation: Continuation<Any?>): Any? = suspend { emit(value) }.startCoroutineUninterceptedOrReturn(continuation)

class ThrowingCollector(val error: Throwable) : FlowCollector<Any?> {
    // Fails on the first value, so a flow collected into it stops there with the stored error.
    override suspend fun emit(value: Any?): Unit = throw error
}

class ForwardingCollector(val sink: SendChannel<Any?>, val kind: Byte) : FlowCollector<Any?> {
    /**
     * The kind is not used; send suspends while the channel is full, holding back the flow until
     * there is room.
     */
    override suspend fun emit(value: Any?) = sink.send(value)
}
