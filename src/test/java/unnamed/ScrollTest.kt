/*
 * Tests scroll and motion helpers: fling decay driven through a scroll callback, nested fling
 * dispatch to a parent node, value transformers, mutation priority, and three coroutine loops for
 * drag events, animation frames and queued events. The start helper runs a
 * TranslationCacheCoroutine body in a launched coroutine with the scope as its receiver, so each
 * loop can later be cancelled through its Job. The decay helper records the y part of every offset
 * the fling asks to scroll and lets each test decide how much of it is consumed.
 */
package unnamed

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.FlingCancellationException
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class ScrollTest {
    /**
     * Launches the body with this scope as its first argument and the new coroutine's continuation
     * as its second, so cancelling the returned Job stops the loop.
     */
    private fun CoroutineScope.start(body: TranslationCacheCoroutine) =
        launch { suspendCoroutineUninterceptedOrReturn<Any?> { body.invoke(this, it) } }

    /**
     * The callback checks that the source argument is 2, records the y delta, and returns whatever
     * consume gives back as the consumed offset.
     */
    private fun decay(enabled: MutableStateFlow<Boolean>, deltas: MutableList<Float>, consume: (Long) -> Long) =
        ScrollFlingDecay(ScrollingState(enabled, true, true)) { source, offset ->
            assertEquals(2, source)
            deltas += PackedOffset.y(offset)
            consume(offset)
        }

    @Test
    fun flingDecaysScrollsAndReturnsWhatIsLeft() = runBlocking {
        val enabled = MutableStateFlow(true)
        val deltas = ArrayList<Float>()
        // Velocities of 0.5, -1 and NaN come back unchanged without a single scroll. assertEquals
        // with a delta counts NaN equal to NaN.
        for (v in listOf(0.5f, -1f, Float.NaN)) assertEquals(v, floatAnimationCoroutine(v, FlingHandler(10f), decay(enabled, deltas) { it }), 0f)
        assertTrue(deltas.isEmpty())

        // A velocity of 1000 scrolls in the opposite sign, so every delta is negative, and leaves
        // less than 1 unconsumed. The total scrolled must lie within 0.5 of -1000/42.
        val left = floatAnimationCoroutine(1000f, FlingHandler(10f), decay(enabled, deltas) { it })
        assertTrue(left > 0f && left < 1f)
        assertTrue(deltas.all { it < 0f })
        assertEquals(-1000f / 42f, deltas.sum(), 0.5f)

        deltas.clear()
        // When a frame consumes only half of its delta, the fling stops after that single frame
        // and returns the leftover, which is between -1000 and -1.
        val partly = floatAnimationCoroutine(-1000f, FlingHandler(10f), decay(enabled, deltas) { PackedOffset.pack(0f, PackedOffset.y(it) / 2) })
        assertEquals(1, deltas.size)
        assertTrue(partly < -1f && partly > -1000f)

        deltas.clear()
        // Turning enabled off during the third scroll ends the fling after exactly three deltas.
        // The remaining velocity is returned, not thrown.
        val cancelled = floatAnimationCoroutine(1000f, FlingHandler(10f), decay(enabled, deltas) { if (deltas.size == 3) enabled.value = false; it })
        assertEquals(3, deltas.size)
        assertTrue(cancelled > 1f && cancelled < 1000f)

        val disabled = decay(enabled, deltas) { it }
        // On a disabled state, a zero scroll still returns 0, while any nonzero scroll throws
        // FlingCancellationException with the fixed message below.
        assertEquals(0f, disabled.scrollBy(0f), 0f)
        try {
            disabled.scrollBy(1f)
            fail()
        } catch (e: FlingCancellationException) {
            assertEquals("The fling animation was cancelled", e.message)
        }
    }

    @Test
    fun nestedFlingGoesToParentOrLastKnownOne() = runBlocking {
        class Parent(val add: Long) : NestedScrollNode() {
            /**
             * Each parent adds its value to what it receives, so the results show which parent
             * handled the call: post gives 1 + 2 + add, pre gives 4 + add.
             */
            override suspend fun onPreFling(available: Long) = Velocity(available + add)
            override suspend fun onPostFling(consumed: Long, available: Long) = Velocity(consumed + available + add)
        }
        val handler = NestedScrollFlingHandler()
        // With no nested node and no parent, both calls return 0.
        assertEquals(0L, handler.postFling(1, 2).packedValue)
        assertEquals(0L, handler.preFling(4).packedValue)
        handler.lastKnownParentNode = Parent(100)
        handler.nestedScrollNode = NestedScrollNode(Parent(10))
        // The attached node's parent, with add 10, handles both calls: 13 for post and 14 for pre.
        assertEquals(13L, handler.postFling(1, 2).packedValue)
        assertEquals(14L, handler.preFling(4).packedValue)
        handler.nestedScrollNode = NestedScrollNode()
        // Once the node has no parent, postFling falls back to lastKnownParentNode (1 + 2 + 100 =
        // 103), while preFling has no fallback and returns 0.
        assertEquals(103L, handler.postFling(1, 2).packedValue)
        assertEquals(0L, handler.preFling(4).packedValue)
        try {
            // Without an attached node, coroutineScope throws, and its message names the modifier.
            handler.coroutineScope()
            fail()
        } catch (e: IllegalStateException) {
            assertTrue(e.message!!.contains("`Modifier.nestedScroll`"))
        }
    }

    @Test
    fun valuesScrollAnimateAndMutate() = runBlocking {
        val config = SemanticsConfig()
        val transformer = FloatValueTransformer(TypeAnimation(TypeAnimation.Node(config)))
        try {
            // With none of the needed semantics properties set, invoke rejects the value with
            // IllegalArgumentException.
            transformer.invoke(8f)
            fail()
        } catch (e: IllegalArgumentException) {
        }
        // The scroll action gives back a quarter of the y it receives, so an input of 8 reports 2.
        val scroll: suspend (PackedOffset) -> PackedOffset = { PackedOffset(PackedOffset.pack(0f, PackedOffset.y(it.packedValue) / 4)) }
        config.props[MotionKeys.CURRENT] = scroll
        config.props[SemanticsKeys.TARGET] = ScrollAxisRange(null, null)
        assertEquals(2f, transformer.invoke(8f))
        val animatable = Animatable(1f)
        // With a target of 3 and a null argument, the animatable must end exactly at 3.
        FloatValueTransformer(animatable, 3f).invoke(null)
        assertEquals(3f, animatable.value, 0f)

        val ops = MotionOps()
        // Two calls with (1, 2) must report (2, 4), so the first call's effect is kept in ops.
        MutatorHelper.mutateLong(ops, PackedOffset.pack(1f, 2f))
        assertEquals(PackedOffset.pack(2f, 4f), MutatorHelper.mutateLong(ops, PackedOffset.pack(1f, 2f)).packedValue)

        // A mutation of lower priority than the running one is refused; settling without a flag
        // and a higher one go through.
        val running = launch { ops.mutate(MutatePriority.UserInput) { awaitCancellation() } }
        yield()
        val request = DeferredResult({ null }, null)
        request.controller = ops
        // Mode 2 throws CancellationException while the UserInput mutation is running. Mode 3
        // writes 9, mode 1 cancels the running job, and mode 0 returns its value, 7.
        assertTrue(runCatching { mutateCoroutine(request, 2, 9) }.exceptionOrNull() is CancellationException)
        mutateCoroutine(request, 3, 9)
        assertEquals(9L, ops.value)
        mutateCoroutine(request, 1, 8)
        assertTrue(running.isCancelled)
        assertEquals(7L, mutateCoroutine(request, 0, 7))
        // Any Scope with a target can also drive a mutation, and ops.value ends at the 5 passed
        // here.
        mutateCoroutine(object : Scope {
            override val target = ops
            override val coroutineContext = EmptyCoroutineContext
        }, 4, 5)
        assertEquals(5L, ops.value)
    }

    @Test
    fun dragFrameAndEventLoops() = runBlocking {
        val events = Channel<DragEvent>(Channel.UNLIMITED)
        val ops = MotionOps()
        val log = ArrayList<String>()
        val node = object : DragNode {
            override val eventChannel = events
            override val mutationTarget = ops
            override suspend fun onDragStarted(event: DragStarted) { log += "started" }
            override suspend fun onDragStopped(event: DragStopped) { log += "stopped" }
            override suspend fun onDragCancelled() { log += "cancelled" }
        }
        val drag = start(TranslationCacheCoroutine(node, null, 0))
        // The leading DragStopped arrives before any start and is ignored. DragCancelled logs
        // "cancelled", and the last DragStarted leaves a drag open.
        events.send(DragStopped())
        events.send(DragStarted())
        events.send(DragStopped())
        events.send(DragStarted())
        events.send(DragCancelled)
        events.send(DragStarted())
        delay(50)
        assertEquals(listOf("started", "stopped", "started", "cancelled", "started"), log)
        val request = DeferredResult({ null }, null)
        request.controller = ops
        // A mutation started from outside while a drag is open cancels that drag, so the log ends
        // with "cancelled" and ops holds 3.
        mutateCoroutine(request, 1, 3)
        delay(50)
        assertEquals("cancelled", log.last())
        assertEquals(3L, ops.value)
        drag.cancel()

        // A duration scale of 0 keeps the frame loop from changing the state, which is still 0
        // after 100 ms. After the scale becomes 1, the value must grow and then keep growing.
        val scale = DurationScale(0f)
        val state = AnimationState(0L, null)
        val frames = launch(FrameClock + scale) { start(TranslationCacheCoroutine(object : AnimationTarget {}, state, null)) }
        delay(100)
        assertEquals(0L, state.current.value)
        scale.scale = 1f
        withTimeout(5000) { while (state.current.value as Long == 0L) delay(5) }
        val first = state.current.value as Long
        withTimeout(5000) { while (state.current.value as Long == first) delay(5) }
        assertTrue(state.current.value as Long > first)
        frames.cancel()

        val queue = Channel<QueuedEvent>(Channel.UNLIMITED)
        val processed = ArrayList<QueuedEvent>()
        val processor = object : EventProcessor {
            override var job: Job? = null
            override val target = ops
            override val channel = queue
            override suspend fun process(target: MutationTarget, event: QueuedEvent) { processed += event }
        }
        // The loop saves its own Job in the processor so the test can check that it is cleared
        // when the loop is cancelled.
        val loop = launch { processor.job = coroutineContext.job; start(TranslationCacheCoroutine(processor, null, 4)) }
        val sent = List(3) { object : QueuedEvent {} }
        sent.forEach { queue.send(it) }
        delay(50)
        // Queued events are processed one by one in the order they were sent.
        assertEquals(sent, processed)
        assertTrue(processor.job != null)
        loop.cancel()
        loop.join()
        assertEquals(null, processor.job)
    }
}
