package unnamed

import io.ktor.client.call.HttpClientCall
import io.ktor.client.statement.HttpResponse
import io.ktor.util.AttributeKey
import io.ktor.util.Attributes
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.InternalAPI
import io.ktor.utils.io.copyTo
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

class e00(val b: CoroutineScope, val l: Cache) {
    class Cache(val b: Any?)
}

typealias ia2 = Flow<Any?>

sealed class ea2

class cz(val b: Any?) : ea2()

class fu1(val b: Throwable) : ea2()

class fb0 : ea2()

class jk2 : ea2()

class rf1 : ea2()

class StoreSuspendLambda(val store: e00, completion: wx?, val kind: Byte) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? = (store.l.b as StateFlow<*>).value
}

class StoreFlowLambda(val store: e00, completion: wx?, val kind: Byte) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? = Unit
}

class PlainSuspendLambda(val arity: Int, completion: wx?, val kind: Byte) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? = receiver !is fb0
}

class StateSuspendLambda(val state: Any?, completion: wx?, val kind: Byte) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? = receiver === state
}

class mz(val store: e00, completion: wx?) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? = Unit
}

@Suppress("UNCHECKED_CAST")
class CombinedFlow(val first: Any?, val second: Any?, val kind: Byte) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) = when (kind.toInt()) {
        0 -> (first as wb0).onCompletion { (second as suspend (Any?) -> Any?)(it) }
        1 -> (second as wb0).onStart { (first as suspend (Any?) -> Any?)(this) }
        2 -> (first as wb0).dropWhile { (second as suspend (Any?) -> Any?)(it) as Boolean }
        else -> (first as wb0).takeWhile { (second as suspend (Any?) -> Any?)(it) as Boolean }
    }.collect(collector)
}

class WrappedFlow(val flow: wb0, val kind: Byte) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) = flow.collect {
        when (it) {
            is cz -> collector.emit(it.b)
            is fu1 -> throw it.b
            else -> Errors.fail("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
        }
    }
}

typealias xo0 = HttpResponse
typealias cn0 = HttpLogBuffer

fun HttpResponse.k(): HttpClientCall = call

@OptIn(InternalAPI::class)
fun HttpResponse.b(): ByteReadChannel = rawContent

fun Attributes.b(key: AttributeKey<*>): Boolean = contains(key)

fun <T : Any> Attributes.c(key: AttributeKey<T>): T = get(key)

object j71 {
    val a = AttributeKey<HttpLogBuffer>("CallLogger")
    val b = AttributeKey<Unit>("DisableLogging")
}

fun HttpLogBuffer.b(continuation: wx): Any? = suspend { closeResponseLog() }.startCoroutineUninterceptedOrReturn(continuation)

object n21 {
    fun I(logger: cn0, response: xo0, continuation: wx): Any? {
        logger.responseLog.append("RESPONSE: ${response.status}\nMETHOD: ${response.call.request.method.value}\nFROM: ${response.call.request.url}\n")
        logger.responseMonitor.complete()
        return nk2.a
    }
}

typealias ym = CoroutineScope
typealias wy = ByteReadChannel

object wc1 {
    val a: ym = GlobalScope
}

class lr2(val a: ByteWriteChannel)

fun ByteWriteChannel.d(continuation: wx): Any? = suspend { flushAndClose() }.startCoroutineUninterceptedOrReturn(continuation)

class vl(val source: wy, val scope: ym, val channel: ByteWriteChannel, val limit: Long) {
    fun d(flag: Boolean, continuation: wx): Any? = suspend { source.copyTo(channel, limit) }.startCoroutineUninterceptedOrReturn(continuation)
}
