/*
 * Networking and context helper types. RequestInterceptor adds either request logging into a
 * per-call log buffer or a response observer to a Ktor client configuration. SocketCodec exposes a
 * plain socket as stream-backed source and sink, and SslSocketAdapter matches SSL sockets by class
 * and hands out their SSL parameters. The remaining types are small holders: an execution context
 * that stays wrapped through plus, a copy-on-add thread-id map, empty shared constants, and a
 * duration check that narrows milliseconds to Int.
 */
package unnamed

import android.content.Context
import android.content.ClipDescription
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.unit.LayoutDirection
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.observer.ResponseObserver
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpSendPipeline
import io.ktor.util.pipeline.PipelineContext
import io.ktor.utils.io.ByteReadChannel
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import javax.net.ssl.SSLParameters
import javax.net.ssl.SSLSocket
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import sun.misc.Unsafe
import timber.log.Timber

interface StreamPair {
    fun cancel()
    fun getHandler(): DataSink
    fun getCache(): DataSource
}

interface UriContent {
    fun getSource(): Uri
    fun getSourceUri(): Uri
}

interface ClipContent {
    fun getClipDescription(): ClipDescription
}

interface ObjectProvider {
    fun createContextHolder(): Any?
    fun getNullValue(): Any?
}

interface DataSource
interface DataSink
interface ByteDataSource : DataSource
interface FrameProvider
interface PaintProvider
interface ProvidedObject
interface SchemaSource
interface TypedSchemaSource : SchemaSource
interface Metadata
interface Options
interface Context2
interface Option
interface PlatformParams
interface RequestPart
interface RequestSource

interface KeyedEntry {
    fun getKey(): Any?
}

/**
 * Function values here map one untyped argument to one untyped result.
 */
interface Function : (Any?) -> Any?

interface Codec {
    fun carrier(): Carrier
    fun cancel()

    interface Carrier {
        fun source(): DataSource
        fun sink(): DataSink
    }
}

/**
 * Plain HashMap presized to the given capacity.
 */
class CapacityMap(capacity: Int) : HashMap<Any?, Any?>(capacity)
class ListRegistry : HashMap<Any?, Any?>()
class KindedValue(val kind: Byte)
class Converter(val kind: Byte)
class RequestInterceptor(val kind: Byte) {
    // Kind 4 writes each request into a fresh call log; kind 5 logs each response after its request.
    fun install(config: HttpClientConfig<*>) {
        // Installed under the name RequestLog; any kind other than 4 gets the response observer
        // instead.
        if (kind.toInt() == 4) config.install("RequestLog") {
            sendPipeline.intercept(HttpSendPipeline.Monitoring) {
                // A call whose attributes carry disableLogging is skipped before any log is
                // created.
                if (context.attributes.contains(LoggingAttributes.disableLogging)) return@intercept
                val log = HttpLogBuffer(TimberHttpLogger)
                // The buffer is stored under callLogger, so later steps of the same call can find
                // it through the request attributes.
                context.attributes.put(LoggingAttributes.callLogger, log)
                log.logRequest("REQUEST: ${context.url.buildString()}")
                log.logRequest("METHOD: ${context.method.value}")
                // Closes the request part of the log once both lines are written.
                log.closeRequestLog()
            }
        } else config.ResponseObserver { response ->
            suspendCoroutineUninterceptedOrReturn<Any?> {
                // Builds a DeviceStateSuspendLambda at INFO level, wraps it in another over the
                // response, and runs it on the observer's continuation.
                DeviceStateSuspendLambda(DeviceStateSuspendLambda(LogLevel.INFO, null, 3), response, null, 6).invoke(null, it)
            }
        }
    }
}

object TimberHttpLogger : HttpLogger {
    /**
     * Every line goes to Timber at info level under the HttpClient tag.
     */
    override fun log(message: String) = Timber.tag("HttpClient").i(message)
}

/**
 * The codec is its own carrier, and each source or sink call wraps the socket's streams in a new
 * wrapper object.
 */
class SocketCodec(private val socket: Socket) : Codec, Codec.Carrier {
    override fun carrier() = this
    override fun source(): DataSource = StreamSource(socket.getInputStream())
    override fun sink(): DataSink = StreamSink(socket.getOutputStream())
    /**
     * Closing the socket also closes both of its streams.
     */
    override fun cancel() = socket.close()
}

class StreamSource(@JvmField val input: InputStream) : DataSource
class StreamSink(@JvmField val output: OutputStream) : DataSink

class SslSocketAdapter(private val socketClass: Class<out SSLSocket>) : SocketPlatformAdapter {
    /**
     * isInstance also matches subclasses of the given socket class.
     */
    override fun matchesSocket(sslSocket: SSLSocket) = socketClass.isInstance(sslSocket)
    override fun getPlatformParams(sslSocket: SSLSocket) = SocketParams(sslSocket.sslParameters)
}

class SocketParams(@JvmField val parameters: SSLParameters) : PlatformParams
class OwnerHolder(@JvmField val owner: Any?, val kind: Byte)
class KeyedFactory(val key: KeyedEntry, val kind: Byte)
class LocationState
class Exchange(@JvmField val codec: Codec)
class CodecSource(val exchange: Exchange, val delegate: DataSource, val contentLength: Long, val isStream: Boolean) : DataSource
class CodecSink(val exchange: Exchange, val delegate: DataSink, val contentLength: Long, val isStream: Boolean) : DataSink
class ProvidedValue(val local: ByteCodec, val value: Any?)
class ContextProvider(@JvmField var value: Any?)
class ContextHolder(@JvmField var context: Context)
class ContextBoundObject(val obj: ProvidedObject, val context: Context)
class Wrapper(val context: Context2, val option: Option) : Pipeline
open class RequestBase(val source: RequestSource, val parts: Array<RequestPart>)

class ByteCodec(@JvmField val defaultFactory: () -> Any?, val kind: Byte) {
    /**
     * Pairs this codec with a value, leaving defaultFactory for callers that have no value to
     * give.
     */
    fun provides(value: Any?) = ProvidedValue(this, value)
}

class ByteSource(val kind: Byte) : () -> Any? {
    /**
     * Always returns null.
     */
    override fun invoke(): Any? = null
}

class ByteSequence(@JvmField val data: ByteArray) {
    companion object {
        /**
         * One shared empty sequence.
         */
        @JvmField val shared = ByteSequence(ByteArray(0))
    }
}

class TypeInfo(@JvmField val channel: ByteReadChannel) {
    companion object {
        @JvmField val companion = Any()
    }
}

object DefaultTypeInfo {
    /**
     * TypeInfo over Ktor's empty read channel.
     */
    @JvmField val instance = TypeInfo(ByteReadChannel.Empty)
}

class ComposedFunction(val first: Function?, val second: Function, val kind: Byte) : Function {
    override fun invoke(value: Any?): Any? {
        // The first function's result is discarded; only the second one's result is returned, and
        // a null first is skipped.
        first?.invoke(value)
        return second(value)
    }
}

class DrawState {
    @JvmField val params = Params()

    class Params {
        @JvmField var frameProvider: FrameProvider? = null
        @JvmField var paintProvider: PaintProvider? = null
        @JvmField var layoutDirection: LayoutDirection? = null
        // Duration in nanoseconds, starting at 0; the providers and direction start null.
        @JvmField var durationNanos = 0L
    }
}

class HttpClientBuilder {
    /**
     * All settings start off or zero, and interceptors start empty.
     */
    @JvmField var followRedirects = false
    @JvmField var followSslRedirects = false
    @JvmField var expectSuccess = false
    @JvmField var connectTimeout = 0
    @JvmField var readTimeout = 0
    @JvmField val interceptors = ArrayList<RequestInterceptor>()
}

object Durations {
    @JvmStatic fun checkDuration(millis: Long): Int {
        // Accepts 0 through Int.MAX_VALUE inclusive: 1500 returns 1500, while -1 or 2147483648
        // throws IllegalArgumentException.
        require(millis in 0..Int.MAX_VALUE) { "timeout out of range: $millis" }
        return millis.toInt()
    }
}

class ExecutionContext(@JvmField val context: CoroutineContext) : CoroutineContext by context {
    @Suppress("UNCHECKED_CAST")
    fun getElement(key: CoroutineContext.Key<*>): Any? = context[key as CoroutineContext.Key<CoroutineContext.Element>]

    /**
     * Wrapping the sum keeps the result an ExecutionContext instead of a plain CoroutineContext.
     */
    override fun plus(context: CoroutineContext) = ExecutionContext(this.context + context)
}

class ThreadIdMap(@JvmField val ids: LongArray, @JvmField val values: Array<Any?>) {
    /**
     * Returns the first matching index, or -1 when the id is absent.
     */
    fun indexOf(id: Long) = ids.indexOf(id)

    /**
     * Copies both arrays, leaving this map unchanged; a repeated id is appended again, and indexOf
     * still finds the earlier one.
     */
    fun plus(id: Long, value: Any?) = ThreadIdMap(ids + id, values + value)
}

object ThreadMaps {
    @JvmField val initial = ThreadIdMap(LongArray(0), arrayOf())
}

object Threads {
    /**
     * Id of the thread making the call.
     */
    @JvmStatic fun currentThreadId() = Thread.currentThread().id
}

object MainThread {
    /**
     * Read once, on first access to MainThread.
     */
    @JvmField val id = Looper.getMainLooper().thread.id
}

object LongArrays {
    @JvmField val values = LongArray(0)
}

object DefaultValues {
    const val value = 0
}

object TextChecks {
    @JvmStatic fun isBlank(text: CharSequence) = text.isBlank()
}

object ArgumentErrors {
    @JvmStatic fun fail(message: String) {
        throw IllegalArgumentException(message)
    }
}

object UnsafeHolder {
    /**
     * Reads the private theUnsafe singleton by reflection; getDeclaredField throws if the field
     * does not exist.
     */
    @JvmField val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
}

typealias HttpLogger = io.ktor.client.plugins.logging.Logger
typealias Body = io.ktor.http.content.OutgoingContent
/**
 * A suspend function of two untyped arguments, despite the name.
 */
typealias SuspendTriFunction = suspend (Any?, Any?) -> Any?
typealias TransformCollector = PipelineContext<Any, HttpRequestBuilder>

data class Attribute(val typeInfo: io.ktor.util.reflect.TypeInfo)

suspend fun TransformCollector.emit(value: Body) {
    // Hands the body to the next stage of the request pipeline in place of the current subject.
    proceedWith(value)
}
