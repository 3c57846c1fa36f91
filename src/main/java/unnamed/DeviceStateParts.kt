/*
 * Store states and small suspend lambdas that combine flows of them, with helpers bridging Ktor
 * channel, response-logging and flush calls into continuation-passing form. WrappedFlow turns a
 * flow of states into plain values, CombinedFlow picks a flow operator by kind, and the lambdas
 * fit its handlers and predicates.
 */
package unnamed

import io.ktor.client.statement.HttpResponse
import io.ktor.util.AttributeKey
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.InternalAPI
import io.ktor.utils.io.copyTo
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

class CachedStore(val scope: CoroutineScope, val cache: Cache) {
    class Cache(val flow: Any?)
}

sealed class StoreState

class StoreData(val value: Any?) : StoreState()

class StoreReadError(val error: Throwable) : StoreState()

class StoreClosed : StoreState()

class StoreUninitialized : StoreState()

class StoreInvalid : StoreState()

/**
 * The cache's flow is untyped; this reads it as a StateFlow and throws ClassCastException
 * otherwise.
 */
class StoreSuspendLambda(val store: CachedStore, completion: Continuation<Any?>?, val kind: Byte) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? = (store.cache.flow as StateFlow<*>).value
}

class StoreFlowLambda(val store: CachedStore, completion: Continuation<Any?>?, val kind: Byte) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? = Unit
}

class PlainSuspendLambda(val arity: Int, completion: Continuation<Any?>?, val kind: Byte) : suspend (Any?) -> Any? {
    /**
     * True for every state except StoreClosed, so as a takeWhile predicate it ends collection at
     * the first close.
     */
    override suspend fun invoke(receiver: Any?): Any? = receiver !is StoreClosed
}

class StateSuspendLambda(val state: Any?, completion: Continuation<Any?>?, val kind: Byte) : suspend (Any?) -> Any? {
    /**
     * Compares by identity, so an equal but distinct state object gives false.
     */
    override suspend fun invoke(receiver: Any?): Any? = receiver === state
}

class StoreCompletionLambda(val store: CachedStore, completion: Continuation<Any?>?) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? = Unit
}

@Suppress("UNCHECKED_CAST")
class CombinedFlow(val first: Any?, val second: Any?, val kind: Byte) : Flow<Any?> {
    /**
     * Kind 0 runs second with the completion cause, null on normal end; 1 runs first with the
     * collector before upstream starts; 2 drops leading items while second holds; others take
     * items until it fails.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) = when (kind.toInt()) {
        0 -> (first as Flow<Any?>).onCompletion { (second as suspend (Any?) -> Any?)(it) }
        1 -> (second as Flow<Any?>).onStart { (first as suspend (Any?) -> Any?)(this) }
        2 -> (first as Flow<Any?>).dropWhile { (second as suspend (Any?) -> Any?)(it) as Boolean }
        else -> (first as Flow<Any?>).takeWhile { (second as suspend (Any?) -> Any?)(it) as Boolean }
    }.collect(collector)
}

class WrappedFlow(val flow: Flow<Any?>, val kind: Byte) : Flow<Any?> {
    /**
     * [StoreData(1), StoreData(2)] emits 1 then 2; a StoreReadError rethrows its error, and any
     * other state fails.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) = flow.collect {
        when (it) {
            is StoreData -> collector.emit(it.value)
            is StoreReadError -> throw it.error
            else -> Errors.fail("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
        }
    }
}

@OptIn(InternalAPI::class)
fun HttpResponse.rawContent(): ByteReadChannel = rawContent

object LoggingAttributes {
    val callLogger = AttributeKey<HttpLogBuffer>("CallLogger")
    val disableLogging = AttributeKey<Unit>("DisableLogging")
}

/**
 * Returns COROUTINE_SUSPENDED when the call suspends, else its result; the same bridge serves
 * flushAndClose and copy.
 */
fun HttpLogBuffer.closeResponseLog(continuation: Continuation<Any?>): Any? = suspend { closeResponseLog() }.startCoroutineUninterceptedOrReturn(continuation)

object ResponseLogging {
    fun logResponse(logger: HttpLogBuffer, response: HttpResponse, continuation: Continuation<Any?>): Any? {
        // Three lines such as RESPONSE: 200 OK, METHOD: GET and FROM: with the request URL.
        logger.responseLog.append("RESPONSE: ${response.status}\nMETHOD: ${response.call.request.method.value}\nFROM: ${response.call.request.url}\n")
        // The monitor is completed right after appending, and Unit returns without suspending.
        logger.responseMonitor.complete()
        return Unit
    }
}

class WriteTarget(val channel: ByteWriteChannel)

fun ByteWriteChannel.flushAndClose(continuation: Continuation<Any?>): Any? = suspend { flushAndClose() }.startCoroutineUninterceptedOrReturn(continuation)

class ChannelCopier(val source: ByteReadChannel, val scope: CoroutineScope, val channel: ByteWriteChannel, val limit: Long) {
    // Copies at most limit bytes from source to channel.
    fun copy(flag: Boolean, continuation: Continuation<Any?>): Any? = suspend { source.copyTo(channel, limit) }.startCoroutineUninterceptedOrReturn(continuation)
}
