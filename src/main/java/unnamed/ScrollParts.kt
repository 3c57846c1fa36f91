/*
 * Implements scroll and fling mechanics. Offsets are packed as two Float bit patterns in one Long,
 * and ScrollingState maps a single-axis delta into and out of that packing, negating both
 * components when reversed. AnimationRequest models an exponential decay that AnimationRunner
 * steps in 16 ms frames, handing each value to a VelocityCallback that scrolls by the change. The
 * loop ends at durationMs or once the receiver leaves more than half a unit unconsumed. MotionOps
 * runs mutations one at a time under a mutex and cancels a running mutation when one of equal or
 * higher priority arrives.
 */
package unnamed

import androidx.compose.foundation.MutatePriority
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.yield
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

fun interface ScrollHandler {
    fun scrollBy(delta: Float): Float
}

typealias ScrollReceiver = ScrollHandler

fun interface ScrollDispatcher {
    fun dispatchScroll(source: Int, offset: Long): Long
}

data class PackedOffset(val packedValue: Long) {
    companion object {
        /**
         * The raw bits of x fill the high 32 bits and those of y the low 32. y is masked so its
         * sign bit does not spread over x when widened to Long. Example: pack(1f, 2f) =
         * 0x3F80000040000000.
         */
        fun pack(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
        /**
         * ushr 32 moves the high word down, and toInt keeps it as the x bits.
         */
        fun x(packed: Long) = Float.fromBits((packed ushr 32).toInt())
        /**
         * toInt keeps only the low 32 bits, which hold y.
         */
        fun y(packed: Long) = Float.fromBits(packed.toInt())
    }
}

typealias PackedValue = PackedOffset

data class Velocity(val packedValue: Long)

class ScrollingState(@JvmField val scrollEnabled: MutableStateFlow<Boolean>, val vertical: Boolean, val reverse: Boolean) {
    /**
     * Negates both components only when reverse is set; reverseConsumed applies the same
     * transform.
     */
    fun reverseIfNeeded(offset: Long) = if (reverse) PackedOffset.pack(-PackedOffset.x(offset), -PackedOffset.y(offset)) else offset
    fun reverseConsumed(offset: Long) = reverseIfNeeded(offset)
    /**
     * Puts delta on y when vertical and on x otherwise; toFloat reads back the same axis, so
     * toFloat(toOffset(d)) returns d.
     */
    fun toOffset(delta: Float) = if (vertical) PackedOffset.pack(0f, delta) else PackedOffset.pack(delta, 0f)
    fun toFloat(offset: Long) = if (vertical) PackedOffset.y(offset) else PackedOffset.x(offset)
}

open class NestedScrollNode(var parent: NestedScrollNode? = null) {
    fun nearestNode() = parent
    open suspend fun onPreFling(available: Long) = Velocity(0L)
    open suspend fun onPostFling(consumed: Long, available: Long) = Velocity(0L)
}

class FlingHandler(val source: Float = 1f)

class VelocityCallback(val lastValue: FloatHolder, val receiver: ScrollReceiver, val velocity: FloatHolder, val owner: FlingHandler) {
    fun invoke(value: Float, velocityNow: Float): Boolean {
        val delta = value - lastValue.value
        val consumed = receiver.scrollBy(delta)
        lastValue.value = value
        velocity.value = velocityNow
        // True when the receiver took the whole step to within 0.5. Example: delta 10 with 9.7
        // consumed leaves 0.3 and continues; 9.0 consumed leaves 1.0 and stops. lastValue advances
        // by the full step either way.
        return abs(delta - consumed) <= 0.5f
    }
}

class AnimationRequest(friction: Float, val converter: Any?, initialValue: Any?, initialVelocity: Any?) {
    val start = (initialValue as Number).toFloat()
    val velocity = (initialVelocity as Number).toFloat()
    /**
     * decayRate is always negative because friction is clamped to at least 0.0001. durationMs is
     * the time for the speed to fall to 0.1. Example: friction 1 gives -4.2; velocity 1000 gives
     * ln(0.0001) × 1000 / -4.2 ≈ 2192 ms. Speeds of 0.1 or less give 0.
     */
    private val decayRate = -4.2f * max(friction, 0.0001f)
    val durationMs = if (abs(velocity) <= 0.1f) 0L else (ln(0.1f / abs(velocity)) * 1000f / decayRate).toLong()

    /**
     * This is the integral of velocityAt from time zero, so valueAt(0) is start and the value
     * approaches start - velocity / decayRate. Example: start 0, velocity 1000 and decayRate -4.2
     * head toward about 238.1.
     */
    fun valueAt(ms: Long): Float = start - velocity / decayRate + velocity / decayRate * exp(ms / 1000f * decayRate)

    fun velocityAt(ms: Long): Float = velocity * exp(ms / 1000f * decayRate)
}

object AnimationRunner {
    suspend fun animate(state: AnimationState, request: AnimationRequest, startNanos: Long, block: VelocityCallback) {
        // This is a do-while loop, so at least one frame always runs; with durationMs 0, the first
        // frame, at ms 0, is also the last.
        var ms = 0L
        do {
            delay(16)
            // Time advances a fixed 16 ms per delay and is clamped so the last frame lands exactly
            // on durationMs. The state is written before the callback sees the frame.
            ms = min(ms + 16, request.durationMs)
            val value = request.valueAt(ms)
            val velocity = request.velocityAt(ms)
            state.current.value = value
            state.velocityVector = velocity
        } while (block.invoke(value, velocity) && ms < request.durationMs)
    }
}

class DefaultAnimationSpec(val durationMillis: Int = 300)

class DefaultEasingSpec

class DefaultDurationSpec(val kind: Byte)

object AnimationSpecs {
    val DEFAULT = DefaultAnimationSpec()
}

class Animatable(var value: Float) {
    companion object {
        /**
         * Interpolates linearly in 16 ms steps. Example: from 0 to 100 over 300 ms gives 16 × 100
         * / 300 ≈ 5.33 after the first step.
         */
        suspend fun animate(target: Animatable, to: Float, spec: DefaultAnimationSpec) {
            val from = target.value
            var ms = 0
            while (ms < spec.durationMillis) {
                delay(16)
                ms = min(ms + 16, spec.durationMillis)
                target.value = from + (to - from) * ms / spec.durationMillis
            }
            // Sets exactly to even when durationMillis is 0 and the loop is skipped.
            target.value = to
        }
    }
}

class SemanticsConfig {
    val props = LinkedHashMap<Any, Any?>()
    /**
     * A live view of props' keys, so it reflects later puts and removals.
     */
    @JvmField
    val entries: Set<Any> = props.keys
    operator fun get(key: Any): Any? = props[key]
}

object SemanticsKeys {
    const val TARGET = "VerticalScrollAxisRange"
    const val autofillType = "ContentType"
}

object MotionKeys {
    const val CURRENT = "ScrollByOffset"
}

typealias AxisRange = ScrollAxisRange

class TypeAnimation(val node: Node) {
    class Node(val config: SemanticsConfig)
}

open class MotionOps : MutationTarget {
    private val mutex = Mutex()
    @Volatile
    @JvmField
    var value = 0L

    /**
     * Pairs the current mutation's priority with its job; it is read and written only inside
     * synchronized(this).
     */
    private var running: Pair<MutatePriority, Job>? = null

    override suspend fun mutate(priority: MutatePriority, block: suspend () -> Any?): Any? = coroutineScope {
        val mine = priority to coroutineContext.job
        // The check and the swap happen under the object's monitor, so two callers cannot both
        // pass it. A priority lower than the running one throws CancellationException; an equal or
        // higher priority takes its place.
        val old = synchronized(this@MotionOps) {
            val old = running
            if (old != null && priority < old.first) throw CancellationException("Current mutation had a higher priority")
            running = mine
            old
        }
        // The old job is cancelled outside the monitor. It keeps the mutex until it unwinds, so
        // the new block waits in withLock.
        old?.second?.cancel()
        mutex.withLock {
            try {
                // A Long result becomes the stored value; any other result leaves value unchanged.
                block().also { if (it is Long) value = it }
            } finally {
                // running is cleared only if it still holds this call's pair, so a newer mutation
                // that already replaced it stays recorded.
                synchronized(this@MotionOps) { if (running === mine) running = null }
            }
        }
    }

    override fun toPacked(value: Any?) = value as Long

    open suspend fun settle(value: Long, flag: Boolean) {
        // With flag set, the value goes through mutate at Default priority and follows its
        // priority rules; without it, value is written directly.
        if (flag) mutate(MutatePriority.Default, MutateBlock(value, null)) else this.value = value
    }

    open suspend fun schedule(value: Long) {
        // Lets other waiting coroutines run before the mutation starts.
        yield()
        settle(value, true)
    }

    companion object {
        suspend fun perform(controller: MotionOps, value: Long): Any? {
            controller.mutate(MutatePriority.Default, MutateBlock(value, null))
            return controller.value
        }
    }
}

class MutateBlock(val value: Long, val continuation: Any?) : suspend () -> Any? {
    override suspend fun invoke(): Any? = value
}

class ValueRef {
    var value: Any? = null
}

suspend fun applyDelta(target: MutationTarget, delta: Long, ref: ValueRef) {
    val ops = target as MotionOps
    // Each axis is unpacked, summed and repacked separately. Example: (1, 2) plus (3, -1) gives
    // (4, 1).
    ops.value = PackedOffset.pack(PackedOffset.x(ops.value) + PackedOffset.x(delta), PackedOffset.y(ops.value) + PackedOffset.y(delta))
    ref.value = ops.value
}

class DurationScale(@Volatile @JvmField var scale: Float) : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<DurationScale> {
        /**
         * A context without a DurationScale counts as scale 1.0.
         */
        fun of(context: CoroutineContext) = context[Key]?.scale ?: 1.0f
    }
}

object FrameClock : FrameClocks {
    /**
     * Waits a fixed 16 ms, then calls back with System.nanoTime() as the frame time.
     */
    override suspend fun withFrame(callback: (Long) -> Any?): Any? {
        delay(16)
        return callback(System.nanoTime())
    }
}
