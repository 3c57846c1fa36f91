/*
 * LED control model and transport. LedEvent values describe LED states, and Repository turns each
 * event into a handle call that is started with a continuation. HttpClient builds a Ktor CIO
 * client from HttpClientBuilder settings and adds a response step that parses LedTypesResponse
 * from the raw body. applyColorTo fetches the LED types and sends one concurrent PUT per type, and
 * the socket helpers send three-byte colour frames, all zero for off.
 */
package unnamed

import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpRedirect
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.get as ktorGet
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpResponseContainer
import io.ktor.client.statement.HttpResponsePipeline
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining
import io.sentry.SentryLevel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

/**
 * Sealed, so a when over LedEvent must cover LedOn, LedOff, LedDark and LedIdle or have an else
 * branch.
 */
sealed class LedEvent

class LedOn(val color: String) : LedEvent()

class LedOff : LedEvent()

object LedDark : LedEvent()

object LedIdle : LedEvent()

data class LedColor(val red: Int, val green: Int, val blue: Int)

/**
 * Same colour as LedColor but as raw bytes, the form written to the socket frame.
 */
data class LedColorBytes(val red: Byte, val green: Byte, val blue: Byte)

data class LedType(val name: String)

class LedTypesResponse(val types: List<LedType>) {
    /**
     * Expects a types array of objects with a name; for a body with types holding a single entry
     * named strip, this yields one LedType strip. A missing key throws JSONException.
     */
    constructor(json: String) : this(JSONObject(json).getJSONArray("types").let { a -> List(a.length()) { LedType(a.getJSONObject(it).getString("name")) } })
}

interface Repository {
    suspend fun onEvent(event: LedEvent) {
        suspendCoroutineUninterceptedOrReturn<Any?> {
            @Suppress("UNCHECKED_CAST") val c = it as Continuation<Any?>
            // A continuation that already is a SuspendContinuation is passed on as is; any other
            // is wrapped by delegation so handle receives the type it requires.
            handle(event, c as? SuspendContinuation ?: object : SuspendContinuation, Continuation<Any?> by c {})
        }
    }

    fun handle(event: LedEvent, continuation: SuspendContinuation): Any? =
        suspend { onEvent(event) }.startCoroutineUninterceptedOrReturn(continuation)
}

class Config(val dispatcher: CoroutineDispatcher)

object ErrorLogger : ErrorReporter {
    fun log(e: Throwable) = Timber.e(e)
}

class ControllerExceptionHandler(val controller: Repository) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    /**
     * Uncaught coroutine exceptions are only logged through Timber and not rethrown; the
     * controller property plays no part.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) = ErrorLogger.log(exception)
}

class HttpClient(val ktor: io.ktor.client.HttpClient) {
    init {
        // Only a request for LedTypesResponse is changed: the whole body is read as text and
        // parsed, and any other type passes through this step untouched.
        ktor.responsePipeline.intercept(HttpResponsePipeline.Transform) { (info, body) ->
            if (info.type == LedTypesResponse::class) proceedWith(HttpResponseContainer(info, LedTypesResponse((body as ByteReadChannel).readRemaining().readText())))
        }
    }

    constructor(builder: HttpClientBuilder) : this(io.ktor.client.HttpClient(CIO) {
        followRedirects = builder.followRedirects
        expectSuccess = builder.expectSuccess
        install(HttpTimeout) {
            // HttpTimeout takes milliseconds as Long, so the builder's Int values are widened
            // here.
            connectTimeoutMillis = builder.connectTimeout.toLong()
            socketTimeoutMillis = builder.readTimeout.toLong()
        }
        // HttpRedirect is installed only when redirects are followed, and followSslRedirects
        // decides whether a redirect may drop from HTTPS to HTTP.
        if (builder.followRedirects) install(HttpRedirect) { allowHttpsDowngrade = builder.followSslRedirects }
        // Each interceptor installs its own plugin into this configuration, in list order.
        builder.interceptors.forEach { it.install(this) }
    })
}

suspend fun HttpClient.get(url: String): HttpResponse = ktor.ktorGet(url)

/**
 * coroutineScope waits for every PUT, and if one fails the others are cancelled and the failure is
 * rethrown.
 */
suspend fun LedHttpController.applyColorTo(color: LedColor) = coroutineScope {
    for (type in loadLedTypes()) {
        launch {
            httpClient.ktor.put("http://localhost:8080/v1/led/${type.name}") {
                // For color (255, 0, 0) the body is the JSON object with red 255, green 0 and blue
                // 0.
                setBody("{\"red\":${color.red},\"green\":${color.green},\"blue\":${color.blue}}")
            }
        }
    }
}

fun LedSocketController.applyColorSocketTo(color: LedColorBytes, enabled: Boolean) =
    LedSocketController.sendFrame(if (enabled) byteArrayOf(color.red, color.green, color.blue) else ByteArray(3))

fun LedSocketController.clearLedsSocketTo() = LedSocketController.sendFrame(ByteArray(3))

interface SuspendContinuation : Continuation<Any?>

interface LazyValue : (Any?) -> Any? {
    // Reading value calls invoke with null each time; nothing is cached.
    val value: Any? get() = invoke(null)
}

class EventDetails(@JvmField val level: SentryLevel, @JvmField val extras: Map<*, *>, @JvmField val kind: Byte)

object Strings {
    /**
     * Kotlin's toByteArray encodes as UTF-8.
     */
    @JvmStatic fun encode(text: String) = ByteSequence(text.toByteArray())
}

interface ErrorReporter
