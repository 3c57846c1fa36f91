/*
 * Exercises a set of coroutine, flow, lifecycle, storage and collection helpers by building each
 * object directly, invoking it from runBlocking or through suspendCoroutineUninterceptedOrReturn,
 * and checking what it leaves behind in local lists, flows, files or channels. Several
 * constructors, such as MultiStageContinuation and TranslationCacheCoroutine, are reused with
 * different argument shapes, and each test pins the behaviour tied to that shape. Tests share no
 * state; every object is created inside the test that uses it.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import java.io.File
import java.io.IOException
import io.ktor.utils.io.ByteReadChannel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class RuntimeTest {
    /**
     * If the block returns normally, fail() throws an AssertionError that is caught by the same
     * catch, so the type check fails and reports it. The helper therefore passes only when an
     * exception of type T escapes the block, and the failure message is that exception's toString.
     */
    private inline fun <reified T : Throwable> fails(block: () -> Unit) = try {
        block()
        fail()
    } catch (e: Throwable) {
        assertTrue(e.toString(), e is T)
    }

    @Test
    fun tableScanVisitsFilledSlots() {
        val sink = Sink()
        // The value array holds i * 10 in slot i, so a visited slot 9 must show value 90. The
        // metadata words decide which slots count as filled, and the expected result below says
        // only slots 9 and 11 do.
        val table = Table(Table.Storage(longArrayOf(0x8080808080808080UL.toLong(), 0x0280808001800580L, -1L), Array(24) { it * 10 }))
        val visited = ArrayList<Any?>()
        // Each visit appends the sink's current index before the value, so every filled slot adds
        // two entries, for example 9 and then 90.
        runBlocking { TableScanLambda(table, sink).invoke { visited += sink.index; visited += it } }
        assertEquals(listOf(9, 90, 11, 110), visited)
    }

    @Test
    fun sharingAndLocking() = runBlocking {
        val commands = ArrayList<SharingCommand>()
        // The call given 2 and the launched call given 0 must together add exactly START and then
        // STOP. The launched one is cancelled after a single yield so the test never waits on it.
        SharingCommandEmitter(SharingStarted.Lazily).invoke({ commands += it }, 2)
        val waiting = launch { SharingCommandEmitter(SharingStarted.Lazily).invoke({ commands += it }, 0) }
        yield()
        waiting.cancel()
        assertEquals(listOf(SharingCommand.START, SharingCommand.STOP), commands)

        val upstream = flowOf(1, 2, 3)
        // Every policy shares the same three-item upstream into a replay-1 flow. Only EAGER fills
        // the replay cache before anyone subscribes; LAZY and WhileSubscribed must still show an
        // empty cache until the subscriber at 68 appears, after which all three replay the last
        // item, 3.
        for (policy in listOf(StartPolicies.EAGER, StartPolicies.LAZY, SharingStarted.WhileSubscribed())) {
            val shared = MutableSharedFlow<Any?>(1)
            val sharing = launch { suspendCoroutineUninterceptedOrReturn { TranslationCacheCoroutine(policy, upstream, shared, null, null).invoke(this, it) } }
            // EAGER is polled for up to 5 s until it replays 3. The fixed 20 ms wait after this
            // gives the other policies time to start early, which the next assertion would catch
            // if they did.
            if (policy === StartPolicies.EAGER) withTimeout(5000) { while (shared.replayCache != listOf(3)) delay(5) }
            delay(20)
            assertEquals(if (policy === StartPolicies.EAGER) listOf(3) else listOf(), shared.replayCache)
            val subscriber = launch { shared.collect { } }
            withTimeout(5000) { while (shared.replayCache != listOf(3)) delay(5) }
            assertEquals(listOf(3), shared.replayCache)
            subscriber.cancel()
            sharing.cancel()
        }

        val state = MutableStateFlow<Any?>(0)
        val tracer = Tracer(state, 0)
        // START collects the input into the tracer's state flow, leaving its last item, 5. The
        // STOP call on the next line leaves the value at 5, so its input 6 is never collected.
        MultiStageContinuation(3, EmptyCoroutineContext, input = flowOf(4, 5), source = tracer, extra = 9).invoke(SharingCommand.START)
        MultiStageContinuation(3, EmptyCoroutineContext, input = flowOf(6), source = tracer, extra = 9).invoke(SharingCommand.STOP)
        assertEquals(5, state.value)
        // Resetting the replay cache writes the extra argument, 9, into the state. With
        // ResponseFetcher.noValue as the extra argument, the same command throws instead.
        MultiStageContinuation(3, EmptyCoroutineContext, source = tracer, extra = 9).invoke(SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
        assertEquals(9, state.value)
        fails<UnsupportedOperationException> {
            MultiStageContinuation(3, EmptyCoroutineContext, source = tracer, extra = ResponseFetcher.noValue).invoke(SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
        }

        val lock = LockHandle()
        for (failing in listOf(false, true)) {
            // The block checks that the mutex is held while it runs. In the second pass it throws,
            // which must reach the caller as the same IOException.
            val block: CoroutineBlock = { _, _ -> assertTrue(lock.mutex.isLocked); if (failing) throw IOException() else Unit }
            try {
                suspendCoroutineUninterceptedOrReturn<Any?> { TranslationCacheCoroutine(lock, block, null).invoke(this, it) }
                assertTrue(!failing)
            } catch (e: IOException) {
                assertTrue(failing)
            }
            // Whether the block returned or threw, the mutex must be released afterwards.
            assertTrue(!lock.mutex.isLocked)
        }
    }

    @Test
    fun lifecycleStepsAndRepeats() = runBlocking {
        val owner = object : StateOwner() {
            // Each read of lifecycle builds a new ActivityLifecycle around the owner, so no state
            // carries over between reads.
            override val lifecycle get() = ActivityLifecycle(this)
        }
        val second = ObserverRegistry(owner)
        val removed = ArrayList<Lifecycle.Event>()
        var removing: LifecycleObserver? = null
        // The observer removes itself from inside its own callback. The registry moves an observer
        // up one event at a time, so after the first event, ON_CREATE, no later event reaches it
        // even though ON_RESUME was requested.
        removing = LifecycleEventObserver { _, e -> removed += e; second.removeObserver(removing!!) }
        second.addObserver(removing)
        second.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        assertEquals(listOf(Lifecycle.Event.ON_CREATE), removed)

        val lifecycle = ActivityLifecycle(owner)
        lifecycle.handleEvent(Lifecycle.Event.ON_CREATE)
        var runs = 0
        var running = false
        // The block has to run only while the lifecycle is at least STARTED. awaitCancellation
        // keeps it running until the lifecycle drops, and the finally clears running, so the flag
        // shows whether a run is active right now.
        val repeating = launch {
            repeatOnLifecycleBlock(lifecycle, Lifecycle.State.STARTED, object : TaskScope {
                override val coroutineContext = this@launch.coroutineContext
            }) {
                runs++
                running = true
                try {
                    awaitCancellation()
                } finally {
                    running = false
                }
            }
        }
        for (e in listOf(Lifecycle.Event.ON_START, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_START, Lifecycle.Event.ON_DESTROY)) {
            // The yields on both sides of handleEvent let the launched coroutine react before the
            // running flag is checked. Each ON_START starts a new run, and ON_STOP and ON_DESTROY
            // cancel it.
            yield()
            lifecycle.handleEvent(e)
            yield()
            assertEquals(e == Lifecycle.Event.ON_START, running)
        }
        // ON_DESTROY ends repeatOnLifecycleBlock, so the join returns. Two ON_START events give
        // two runs, and the observer added while waiting must be gone from the map afterwards.
        repeating.join()
        assertEquals(2, runs)
        assertTrue((lifecycle.registry.observers.primary as ObserverMap).isEmpty())
        // On an already destroyed lifecycle the call returns at once without running the block,
        // because fail() would throw if it ran.
        repeatOnLifecycleBlock(lifecycle, Lifecycle.State.STARTED, object : TaskScope {
            override val coroutineContext = EmptyCoroutineContext
        }) { fail() }
    }

    @Test
    fun dataStoreReadsAndUpdates() = runBlocking {
        val cache = MutableStateFlow<Any?>(StoreData("a"))
        val store = CachedStore(this, CachedStore.Cache(cache))
        // Reads a single value with a collector that ignores emissions; used below to check how
        // error and uninitialized cache states surface.
        val read: suspend () -> Any? = { suspendCoroutineUninterceptedOrReturn { DeviceStateSuspendLambda(store, null, 0).invoke(FlowCollector<Any?> { }, it) } }
        val values = ArrayList<Any?>()
        val reader = launch {
            suspendCoroutineUninterceptedOrReturn<Any?> { c -> DeviceStateSuspendLambda(store, null, 0).invoke(FlowCollector<Any?> { values += it }, c) }
        }
        // The yields let the reader collect "a" and then "b" before StoreClosed is set, which ends
        // the collection so join returns with exactly those two values.
        yield()
        cache.value = StoreData("b")
        yield()
        cache.value = StoreClosed()
        reader.join()
        assertEquals(listOf("a", "b"), values)
        // A read error state rethrows its stored IOException, and an uninitialized state raises
        // IllegalStateException.
        cache.value = StoreReadError(IOException())
        fails<IOException> { read() }
        cache.value = StoreUninitialized()
        fails<IllegalStateException> { read() }

        // With either an empty context or Dispatchers.Default, both upstream items must reach the
        // channel in order.
        for (context in listOf(EmptyCoroutineContext, Dispatchers.Default)) {
            val channel = Channel<Any?>(Channel.UNLIMITED)
            suspendCoroutineUninterceptedOrReturn<Any?> { DeviceStateSuspendLambda(context, flowOf(1, 2), channel, null).invoke(null, it) }
            assertEquals(listOf(1, 2), List(2) { channel.receive() })
        }

        val migrations = object : Migrations() {
            var prepared: Throwable? = null
            override fun config() = Config(flowOf("x", "y"))
            override suspend fun prepare() = prepared?.let { throw it } ?: Unit
            override suspend fun switchMode(flag: Boolean) = Failure(IOException(), if (flag) 1 else 0)
            override suspend fun execute(flag: Boolean): Any? = null
        }
        // The follower waits on readyGate, so the status stays null until the gate is completed by
        // hand. It then ends at "y", the last value of the config flow.
        val follower = launch { modeSwitchCoroutine(migrations, 0) }
        yield()
        assertEquals(null, migrations.status.current())
        (migrations.readyGate.gate as CompletableDeferred<Unit>).complete(Unit)
        follower.join()
        assertEquals("y", migrations.status.current())
        // The call given 1 must report version 0, which is what switchMode returns when its flag
        // is false.
        assertEquals(0, (modeSwitchCoroutine(migrations, 1) as Failure).version)
        // A throwing prepare must come back as a Failure that carries that exact exception rather
        // than a copy. An Errors status is returned as the result itself.
        migrations.prepared = IOException()
        assertSame(migrations.prepared, (modeSwitchCoroutine(migrations, 1) as Failure).error)
        migrations.status.value = Errors()
        assertSame(migrations.status.value, modeSwitchCoroutine(migrations, 1))

        val hits = ArrayList<Any?>()
        val ref = Ref.ObjectRef<Any?>().apply { element = StateHit(1) }
        // The ref starts at StateHit(1) and the updates then supply 2, StateLoading and 3. Only 1
        // and 2 reach the collector, so StateHit(3) after the loading entry is never emitted.
        MultiStageContinuation(1, EmptyCoroutineContext, source = ref, extra = object : ScrollOwner {
            override val updates = listOf(StateHit(2), StateLoading, StateHit(3)).iterator()
        }).invoke(FlowCollector<Any?> { hits += (it as StateHit).value })
        // The old content is longer than "new", so the final readText check also proves that the
        // file is truncated, not just overwritten at the start.
        val file = File.createTempFile("copy", ".bin").apply { writeText("older and longer") }
        MultiStageContinuation(2, EmptyCoroutineContext, extra = file).invoke(object : FileSource {
            override val content = ByteReadChannel("new")
        })
        val entries = arrayListOf<Any?>(1, 2)
        val holder = Ref.ObjectRef<Any?>().apply { element = Holder() }
        val request = object : Request {}
        // This call moves the queued entries into the holder's snapshot, empties the queue, and
        // reports the request to the tracker's finish. That report is the third entry of hits.
        MultiStageContinuation(5, Job(), holder, object : RequestQueue {
            override val entries = entries
            override val dispatcher = Dispatchers.Default
        }, object : EventSink {
            override fun tracker() = object : EventSink.Tracker {
                override fun finish(request: Request) { hits += request }
            }
        }, request).invoke(null)
        assertEquals(listOf(1, 2, request), hits)
        assertEquals(listOf(1, 2), (holder.element as Holder).snapshot)
        assertTrue(entries.isEmpty() && file.readText() == "new")

        class Store : MultiValueStore {
            constructor(kind: Byte) : super(kind)
            constructor(unsafe: sun.misc.Unsafe) : super(unsafe)
            override fun release() {}
            override fun getDouble(offset: Long, target: Any?) = 0.0
            override fun putBoolean(target: Any?, offset: Long, value: Boolean) {}
            override fun putDouble(target: Any?, offset: Long, value: Double) {}
            override fun putByte(target: Any?, offset: Long, value: Byte) {}
            override fun putFloat(target: Any?, offset: Long, value: Float) {}
            override fun getFloat(offset: Long, target: Any?) = 0f
            override fun createAccessor(spec: Spec?): Function? = null
            override fun setSink(sink: Sink?) {}
            override fun reset() {}
            override fun getBoolean(offset: Long, target: Any?) = false
            override fun setSpec(spec: Spec?) {}
            override fun isReady() = true
        }
        // putAll and addValue append to a key's existing list; here "4" lands after "1" and "2".
        // entries keeps the order keys were first added, b before a.
        val multi = Store(1)
        multi.putAll("b", listOf("1", "2"))
        multi.addValue("a", "3")
        multi.addValue("b", "4")
        assertEquals("[b=[1, 2, 4], a=[3]]", multi.entries().toString())
        // The entries view cannot be changed; clear raises UnsupportedOperationException.
        fails<UnsupportedOperationException> { (multi.entries() as MutableSet<Any?>).clear() }
        assertEquals("3", multi.getFirst("a"))
        val registered = Store(1)
        // register hands each key and its values to the callback, which adds them in call order.
        registered.register { action -> action.accept("a", listOf("1")); action.accept("b", listOf("2", "3")) }
        assertEquals("[a=[1], b=[2, 3]]", registered.entries().toString())
        // A Store built from a kind byte throws ClassCastException when asked about unsafe access,
        // while one built from an Unsafe instance answers true.
        fails<ClassCastException> { multi.hasUnsafeAccess() }
        assertTrue(Store(UnsafeAccess.unsafe).hasUnsafeAccess())
        val tree = Store(0)
        val leaf = SourceLeaf()
        val inner = SourceInfo().apply { children = arrayListOf(SourceLeaf(), leaf) }
        val root = SourceInfo().apply { children = arrayListOf(SourceInfo().apply { children = arrayListOf() }, inner) }
        // A leaf that does not occur under root makes align return false. The leaf that sits under
        // inner makes it return true and records the path.
        assertTrue(!tree.align(3, root, SourceLeaf()))
        assertTrue(tree.align(3, root, leaf))
        // Innermost first, each node with its level and the child it went through.
        assertEquals(listOf(inner to leaf, root to inner), (tree.backing as List<Node>).map { it.source to it.path })
    }
}
