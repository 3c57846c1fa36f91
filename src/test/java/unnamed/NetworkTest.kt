/*
 * Tests the app's HTTP client, its request and response logging, a Sentry scope that combines
 * three scopes, and small ktor pipeline, encoding and socket helpers. setUp plants a Timber tree
 * that collects log messages and starts a minimal HTTP/1.1 responder on a loopback port. tearDown
 * removes the tree, closes the socket so the responder loop ends, and resets app state. Logging
 * happens off the test thread, so tests poll or sleep before checking the collected messages.
 */
package unnamed

import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.request.get
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsText
import io.ktor.http.content.TextContent
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readRemaining
import io.sentry.MemoryScope
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.protocol.SentryId
import io.sentry.protocol.User
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.io.readString
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /**
     * A copy-on-write list, because the tree may be called from client threads while the test
     * reads it.
     */
    private val logs = CopyOnWriteArrayList<String>()
    /**
     * Port 0 picks a free port, and binding to loopback keeps the server on the local machine.
     */
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val base = "http://127.0.0.1:${server.localPort}"
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logs.add(message) }
    }

    @Before fun setUp() {
        Timber.plant(tree)
        // Local HTTP service: /old redirects to /new, /missing is not found, any other path answers with its own path.
        Thread {
            // runCatching stops one failed connection from ending the loop; an accept that throws
            // after close lands here too, and the loop then sees isClosed.
            while (!server.isClosed) runCatching {
                server.accept().use { s ->
                    val path = s.getInputStream().bufferedReader().readLine().split(" ")[1]
                    val body = "at $path"
                    val head = if (path == "/old") "302 Found\r\nLocation: /new\r\nContent-Length: 0"
                        else if (path == "/missing") "404 Not Found\r\nContent-Length: ${body.length}"
                        else "200 OK\r\nContent-Length: ${body.length}"
                    // Content-Length matches the body and the connection is closed after one
                    // reply, so the client reads exactly that body; the redirect sends none.
                    s.getOutputStream().write("HTTP/1.1 $head\r\nConnection: close\r\n\r\n${if (path == "/old") "" else body}".toByteArray())
                }
            }
        }.apply { isDaemon = true }.start()
    }

    @After fun tearDown() {
        Timber.uproot(tree)
        server.close()
        AppState.reset()
    }

    /**
     * Waits up to five seconds for count messages and returns either way, leaving the following
     * assertion to report any shortfall.
     */
    private fun awaitLogs(count: Int) {
        val end = System.currentTimeMillis() + 5000
        while (logs.size < count && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    /**
     * Runs the lambda with the coroutine's own continuation and returns its result directly, or
     * suspends if the lambda suspends.
     */
    private suspend fun run(lambda: DeviceStateSuspendLambda, receiver: Any?) =
        suspendCoroutineUninterceptedOrReturn<Any?> { lambda.invoke(receiver, it) }

    @Test fun combinedScopeReadsNarrowestAndWritesByDefaultType() {
        val options = SentryOptions()
        val global = MemoryScope(options); val isolation = MemoryScope(options); val current = MemoryScope(options)
        val scope = CompositeScope(global, isolation, current, 0.toByte())
        val user = User()
        global.user = user
        // Reads take the narrowest scope that holds a value: global's user is returned until
        // current gets one of its own.
        assertSame(user, scope.getUser())
        current.user = User()
        assertSame(current.user, scope.getUser())
        isolation.span = object : io.sentry.i1 {}
        assertSame(isolation.span, scope.getSpan())
        global.extras["a"] = 1
        // With only global extras set, the same map object comes back rather than a merged copy.
        assertSame(global.extras, scope.getExtras())
        current.extras["a"] = 2; current.extras["b"] = 3
        // Once current has extras they merge over global's, with current's "a" = 2 replacing
        // global's 1.
        assertEquals(mapOf("a" to 2, "b" to 3), scope.getExtras())
        scope.setLevel(SentryLevel.ERROR)
        // setLevel writes to the isolation scope only.
        assertEquals(SentryLevel.ERROR, isolation.level)
        assertNull(global.level); assertNull(current.level)
        assertEquals(SentryLevel.ERROR, scope.getLevel())
        val replay = SentryId()
        scope.z(replay)
        assertTrue(listOf(global, isolation, current).all { it.replayId === replay })
        assertSame(replay, scope.getReplayId())
        val failure = RuntimeException()
        scope.setSpanContext(failure, null, "span")
        // The throwable goes only to global, a different target from the one setLevel writes to.
        assertSame(failure, global.lastThrowable)
        assertNull(isolation.lastThrowable); assertNull(current.lastThrowable)
        // Flags merge newest first across the scopes, a flag keeping its newest entry, oldest first in the result.
        val (a1, b2, a3, c4) = listOf("a" to 1L, "b" to 2L, "a" to 3L, "c" to 4L).map { io.sentry.featureflags.a.Entry(it.first, it.second) }
        global.featureFlags = io.sentry.featureflags.a(100, listOf(a1, c4))
        current.featureFlags = io.sentry.featureflags.a(100, listOf(b2, a3))
        // b2 and a3 come from current and c4 from global; a1 is dropped in favour of the newer a3,
        // leaving timestamps 2, 3, 4.
        assertEquals(listOf(b2, a3, c4), scope.getFeatureFlags().values)
    }

    @Test fun appClientFollowsRedirectsLogsAndFailsOnAnErrorStatus() = runBlocking<Unit> {
        // Takes the app's configured client from GlobalKoin.
        val client = GlobalKoin.koin!!.get(HttpClient::class.java) as HttpClient
        // The client follows the 302 to /new and returns that page's body.
        assertEquals("at /new", client.get("$base/old").bodyAsText())
        awaitLogs(4)
        // Each hop is logged, its request before its response.
        val hops = listOf("REQUEST: $base/old\nMETHOD: GET", "RESPONSE: 302 Found\nMETHOD: GET\nFROM: $base/old",
            "REQUEST: $base/new\nMETHOD: GET", "RESPONSE: 200 OK\nMETHOD: GET\nFROM: $base/new")
        assertEquals(hops.toSet(), logs.toSet())
        // The set check above ignores order; this requires only that each hop's request is logged
        // before its response.
        assertTrue(logs.indexOf(hops[0]) < logs.indexOf(hops[1]) && logs.indexOf(hops[2]) < logs.indexOf(hops[3]))
        logs.clear()
        // The disableLogging attribute on the request turns off both its logs; the sleep gives any
        // stray log time to arrive.
        client.ktor.get("$base/quiet") { attributes.put(LoggingAttributes.disableLogging, Unit) }
        Thread.sleep(200)
        assertEquals(emptyList<String>(), logs)
        // An error status fails the call.
        assertEquals(HttpStatusCode.NotFound, assertThrows(ClientRequestException::class.java) {
            // The 404 surfaces as a ClientRequestException that carries the response and its
            // status.
            runBlocking { client.get("$base/missing") } }.response.status)
    }

    @Test fun logBufferWritesEachLogOnceAndInOrder() = runBlocking<Unit> {
        var calls = 0
        // This logger counts its calls and always throws, to check that the buffer writes only
        // once even when writing fails.
        val failing = HttpLogBuffer(object : HttpLogger {
            override fun log(message: String) { calls++; throw IllegalStateException() }
        })
        failing.logRequest("  REQUEST: x ")
        // closeRequestLog rethrows the logger's error but still completes requestMonitor, so the
        // second close writes nothing and calls stays 1.
        assertThrows(IllegalStateException::class.java) { failing.closeRequestLog() }
        assertTrue(failing.requestMonitor.isCompleted)
        failing.closeRequestLog()
        assertEquals(1, calls)

        val buffer = HttpLogBuffer(TimberHttpLogger)
        buffer.logRequest("REQUEST: y")
        buffer.responseLog.append("RESPONSE: z")
        // closeResponseLog runs on another thread; after 100 ms nothing is logged, so the response
        // log is held back until the request log is closed.
        val response = Thread { runBlocking { buffer.closeResponseLog() } }.apply { start() }
        Thread.sleep(100)
        assertEquals(emptyList<String>(), logs)
        buffer.closeRequestLog()
        response.join(5000)
        // A second closeResponseLog adds nothing, so each message appears once, the request first.
        buffer.closeResponseLog()
        assertEquals(listOf("REQUEST: y", "RESPONSE: z"), logs)
    }

    @Test fun responseLoggingSkipsAndBodiesAreCopiedOrDiscarded() = runBlocking<Unit> {
        val plain = io.ktor.client.HttpClient(CIO)
        val response = plain.get("$base/a")
        // LogLevel.NONE returns Unit without logging anything.
        assertEquals(Unit, run(DeviceStateSuspendLambda(LogLevel.NONE, null, 3), response))
        // With logging on, the disableLogging attribute still skips the response log.
        assertEquals(Unit, run(DeviceStateSuspendLambda(LogLevel.INFO, null, 3), plain.get("$base/b") { attributes.put(LoggingAttributes.disableLogging, Unit) }))
        assertEquals(emptyList<String>(), logs)

        // execute hands over the response with its body still unread, as raw streamed content.
        plain.prepareGet("$base/c").execute { streamed ->
            val failing = object : SuspendCallable { override fun invoke(value: Any?, continuation: Any?): Any? = throw IllegalStateException() }
            // The callable throws, yet the lambda still returns Unit, and the streamed content
            // ends up closed for reading.
            assertEquals(Unit, run(DeviceStateSuspendLambda(failing, streamed, null, 6), null))
            assertTrue(streamed.rawContent().isClosedForRead)
        }

        val channel = ByteChannel()
        // The bytes of "body" are copied into channel through WriteTarget; readRemaining only
        // returns once channel is closed, and the timeout bounds that wait.
        run(DeviceStateSuspendLambda(GlobalScope, ByteReadChannel("body"), null, 4), WriteTarget(channel))
        assertEquals("body", withTimeout(5000) { channel.readRemaining().readString() })
    }

    @Test fun exchangeAndRequestPiecesFollowTheirRules() = runBlocking<Unit> {
        assertEquals(51, DomainNameUtil.scaleDelta(1000, false, 1))
        assertEquals(1, DomainNameUtil.scaleDelta(700, true, 1))
        // Digits 0 to 25 map to 'a' to 'z' and 26 to 35 map to '0' to '9'; 36 is out of range and
        // throws.
        assertEquals(listOf('a', 'z', '0', '9').map { it.code }, listOf(0, 25, 26, 35).map { DomainNameUtil.digitToChar(it) })
        assertThrows(IllegalArgumentException::class.java) { DomainNameUtil.digitToChar(36) }

        val type = Attribute(io.ktor.util.reflect.typeInfo<String>())
        // A blank name is rejected.
        assertThrows(IllegalArgumentException::class.java) { AttributeKey(" ", type) }
        assertEquals(AttributeKey("k", type), AttributeKey("k", type))
        // Keys compare by name and type, so the same name with Int differs from the one with
        // String.
        assertNotEquals(AttributeKey("k", type), AttributeKey("k", Attribute(io.ktor.util.reflect.typeInfo<Int>())))

        val pipeline = object : Pipeline {}
        // With both optional arguments null, the pipeline itself is returned.
        assertSame(pipeline, ProtoConstants.appendOptional(pipeline, null, null))

        val requests = HttpRequestPipeline()
        val seen = CopyOnWriteArrayList<Any?>()
        // TransformLambda calls the function only for TextContent bodies: the plain string passes
        // through untouched and is never recorded in seen.
        requests.intercept(HttpRequestPipeline.Transform) { TransformLambda(0, { _, input -> seen.add(input); if ((input as TextContent).text == "none") null else TextContent("out", ContentType.Text.Plain) }).invoke(this, it) }
        assertEquals("text", requests.execute(HttpRequestBuilder(), "text"))
        val body = TextContent("in", ContentType.Text.Plain)
        assertEquals("out", (requests.execute(HttpRequestBuilder(), body) as TextContent).text)
        val none = TextContent("none", ContentType.Text.Plain)
        // When the function returns null, the original body continues unchanged.
        assertSame(none, requests.execute(HttpRequestBuilder(), none))
        assertEquals(listOf<Any?>(body, none), seen)

        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { listener ->
            val socket = Socket(listener.inetAddress, listener.localPort)
            listener.accept().use { peer ->
                val exchange = CompositeScope(Exchange(SocketCodec(socket)))
                exchange.cancel()
                // After cancel, both the input the source reads from and the output the sink
                // writes to throw.
                assertThrows(Exception::class.java) { ((exchange.getCache() as CodecSource).delegate as StreamSource).input.read() }
                assertThrows(Exception::class.java) { ((exchange.getHandler() as CodecSink).delegate as StreamSink).output.write(1) }
            }
        }
    }
}
