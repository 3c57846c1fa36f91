/*
 * Runs a slot-table composition over LayoutNode trees and supplies the value types, tokens and
 * helpers that composed widgets read. UiComposerImpl keeps a flat slots list of Group markers,
 * remembered values and nodes, walked by a cursor pos, plus a stack of frames holding each open
 * group's marker index, end index and the caller's inserting flag. While reusing, a matching key
 * steps into the old slots and a mismatch deletes them; while inserting, new slots are added.
 * Nodes enter the tree through the LayoutNodeAdapter, whose current node is the parent for inserts
 * and property setters. Side effects queued on the change list run after the block returns, and
 * locals flow down through a stack of copied LocalValues maps.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.AndroidComposeView
import androidx.lifecycle.Lifecycle
import com.norvanix.ui.compose.components.controls.toggle.ToggleStyle
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.BiConsumer
import java.util.function.Consumer
import java.util.function.ObjIntConsumer
import java.util.function.Supplier
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.ReflectionFactory
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.reflect.KClass
import kotlin.reflect.KVariance
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

interface UiComposer

class UiComposerImpl(root: LayoutNode, @JvmField var parentContext: ParentContext?) : UiComposer {
    /**
     * Rotated left by 3 and XORed with each key on group entry, then undone on exit, so inside a
     * group it encodes the path of keys from the root and returns to the parent's value after the
     * matching endGroup.
     */
    @JvmField var compoundKeyHash = 0L
    /**
     * True while the visited slots are new; it turns on when a key misses and is restored from the
     * frame when that group ends, so a fresh subtree does not leave its parent in insert mode.
     */
    @JvmField var inserting = true
    @JvmField val changeListWriter = ChangeListWriter()
    @JvmField val applier = LayoutNodeAdapter()
    @JvmField val slots = ArrayList<Any?>()
    /**
     * Cursor into slots; each start, rememberedValue, createNode and useNode advances it by one,
     * so calls must come in the same order on every pass for old slots to line up.
     */
    @JvmField var pos = 0
    @JvmField var locals = LocalValues()
    /**
     * Open groups, each as [marker index, exclusive end index, 1 if the enclosing code was
     * inserting]; the bottom frame spans the whole list and has no marker of its own.
     */
    private val frames = ArrayList<IntArray>()
    /**
     * LocalValues maps shadowed by startProviders, popped in reverse order by endProviders.
     */
    private val saved = ArrayList<LocalValues>()

    /**
     * Marker slot heading a group; size counts the slots after it that belong to the group, nested
     * groups included, and endGroup recomputes it.
     */
    private class Group(val key: Int) {
        var size = 0
    }

    class ChangeListWriter {
        @JvmField val changeList = ChangeList()
    }

    class ChangeList {
        @JvmField val operations = OperationStack()
    }

    /**
     * The root starts as both primary and current node, so top-level createNode calls insert under
     * it.
     */
    init {
        applier.primary = root
        applier.current = root
        applier.secondary = ArrayList<Any?>()
    }

    /**
     * Runs one pass of block over the slot list. An empty list means a first composition, so
     * everything is inserted; otherwise old slots are matched in order, and any the block no
     * longer reaches are deleted after it returns. Queued operations are drained last, after the
     * tree changes of this pass.
     */
    fun compose(block: ObjIntConsumer<UiComposer>, changed: Int) {
        pos = 0
        inserting = slots.isEmpty()
        // Root frame: marker 0 is never read, the end is the old slot count, and the saved flag
        // means not inserting.
        frames.add(intArrayOf(0, slots.size, 0))
        block.accept(this, changed)
        if (!inserting && pos < top()[1]) delete(pos, top()[1])
        // Frames belong to one pass; the next compose rebuilds the root frame.
        frames.clear()
        val ops = changeListWriter.changeList.operations.items
        // Operations are stored as operation/argument pairs, hence step 2; only SIDE_EFFECT
        // entries run, by calling their argument as a ValueSupplier, and other kinds are skipped.
        for (i in 0 until ops.size step 2) if (ops[i] === Operations.SIDE_EFFECT) (ops[i + 1] as ValueSupplier).get()
        // Emptied so the next pass starts with no pending operations.
        ops.clear()
    }

    private fun top() = frames[frames.size - 1]

    /**
     * Inserts and removals happen at or after pos, which lies inside every open frame, so every
     * end index moves by the same amount; for example, one slot added inside a nested group moves
     * both its end and the root end by 1.
     */
    private fun shift(by: Int) {
        for (frame in frames) frame[1] += by
    }

    /**
     * Removes slots [from, to). Each LayoutNode in the range that is a direct child of the current
     * parent is also detached from the tree at its present index; a node whose parent is another
     * node in the range is only dropped from the slots. Open frame ends are then pulled back by
     * the count.
     */
    private fun delete(from: Int, to: Int) {
        val parent = applier.current as LayoutNode
        for (i in to - 1 downTo from) {
            val slot = slots[i]
            // The child index is looked up at each removal because earlier removals shift the
            // children.
            if (slot is LayoutNode && slot.parent === parent) applier.removeNodes(parent.children.vector.indexOf(slot), 1)
        }
        slots.subList(from, to).clear()
        shift(from - to)
    }

    /**
     * Opens a group with key. While reusing, a Group with the same key at pos is entered and its
     * old contents become the frame. Otherwise any Group at pos is deleted with its contents and a
     * new marker is inserted, and insert mode stays on until that group ends. A non-Group slot at
     * pos is kept, and the new marker goes before it.
     */
    private fun start(key: Int) {
        val slot = if (!inserting && pos < top()[1]) slots[pos] else null
        // Saved in the frame so endGroup can restore the caller's mode.
        val was = if (inserting) 1 else 0
        if (slot is Group && slot.key == key) {
            // For a reused group the frame end is marker + 1 + size; for example, a marker at 4
            // with size 3 gives contents 5..7 and end 8.
            pos++
            frames.add(intArrayOf(pos - 1, pos + slot.size, was))
        } else {
            // size counts only the contents, so 1 is added for the marker itself.
            if (slot is Group) delete(pos, pos + 1 + slot.size)
            slots.add(pos++, Group(key))
            shift(1)
            inserting = true
            frames.add(intArrayOf(pos - 1, pos, was))
        }
        // Example: hash 0 entering key 5 becomes 5; endGroup XORs 5 back and rotates right by 3,
        // giving 0 again.
        compoundKeyHash = java.lang.Long.rotateLeft(compoundKeyHash, 3) xor key.toLong()
    }

    fun startGroup(key: Int) = start(key)

    fun startReplaceGroup(key: Int) = start(key)

    /**
     * The first slot of a restart group holds its UpdateScope, created on first entry and reused
     * afterwards; endRestartGroup reads it back from the slot right after the marker.
     */
    fun startRestartGroup(key: Int) {
        start(key)
        if (rememberedValue() !is UpdateScope) updateRememberedValue(UpdateScope())
    }

    fun endRestartGroup(): UpdateScope? {
        // Read before endGroup pops the frame, since the marker index comes from the top frame.
        val scope = slots[top()[0] + 1] as UpdateScope
        endGroup(false)
        return scope
    }

    /**
     * Closes the top group. While reusing, slots between pos and the frame end were not visited
     * this pass and are deleted. The group's size is set from how far pos moved, then the caller's
     * insert mode and key hash are restored. A true node marks a group opened around createNode or
     * useNode, so the adapter's current parent is popped too.
     */
    fun endGroup(node: Boolean) {
        val frame = top()
        if (!inserting && pos < frame[1]) delete(pos, frame[1])
        val group = slots[frame[0]] as Group
        // Example: a marker at 4 with pos now at 9 gives size 4.
        group.size = pos - frame[0] - 1
        frames.removeAt(frames.size - 1)
        inserting = frame[2] == 1
        compoundKeyHash = java.lang.Long.rotateRight(compoundKeyHash xor group.key.toLong(), 3)
        if (node) applier.pop()
    }

    /**
     * Only while reusing: jumps past the group's old contents so they stay as they are, and
     * endGroup then finds nothing to delete. While inserting there is nothing to skip.
     */
    fun skipToGroupEnd() {
        if (!inserting) pos = top()[1]
    }

    /**
     * A body runs when its input changed, on first insertion, or when forced is nonzero.
     */
    fun shouldExecute(forced: Int, changed: Boolean) = changed || inserting || forced != 0

    /**
     * Returns the slot at pos and advances. When no reusable value is there (inserting, past the
     * group end, or a Group marker), Remembered.EMPTY is inserted first, so the first read in a
     * new group yields EMPTY.
     */
    fun rememberedValue(): Any? {
        if (inserting || pos >= top()[1] || slots[pos] is Group) {
            slots.add(pos, Remembered.EMPTY)
            shift(1)
        }
        return slots[pos++]
    }

    fun nextRememberedValue() = rememberedValue()

    /**
     * Overwrites the slot just returned by rememberedValue, so it must follow that call directly.
     */
    fun updateRememberedValue(value: Any?) {
        slots[pos - 1] = value
    }

    /**
     * Compares with equals against the stored slot and stores value on a difference. Each call
     * uses one slot. On a first pass the stored EMPTY matches nothing but itself, so the result is
     * true.
     */
    fun changed(value: Any?) = (rememberedValue() != value).also { if (it) updateRememberedValue(value) }

    /**
     * Same as changed but by identity, so an equal yet distinct instance counts as a change.
     */
    fun changedInstance(value: Any?) = (rememberedValue() !== value).also { if (it) updateRememberedValue(value) }

    /**
     * The primitive is boxed and compared with equals, so an unchanged value reports false on
     * reuse.
     */
    fun changedBoolean(value: Boolean) = changed(value)

    fun changedInt(value: Int) = changed(value)

    fun changedFloat(value: Float) = changed(value)

    fun changedLong(value: Long) = changed(value)

    /**
     * Fixed-key group around default-argument code; endDefaults closes it without popping a node.
     */
    fun startDefaults() = start(-127)

    fun getDefaultsInvalid() = false

    fun endDefaults() = endGroup(false)

    /**
     * Fixed key for a node group; its first slot is the LayoutNode created or reused right after.
     */
    fun startReusableNode() = start(125)

    /**
     * Inserts a new node into slots and under the current parent. Its child index is the number of
     * earlier slots holding a node with the same parent, that is, the siblings already placed
     * before it. The node then becomes current, so setters and nested nodes target it until
     * endGroup(true) pops it.
     */
    fun createNode(factory: Supplier<out LayoutNode>) {
        val node = factory.get()
        slots.add(pos++, node)
        shift(1)
        val parent = applier.current
        applier.insertNode((0 until pos - 1).count { (slots[it] as? LayoutNode)?.parent === parent }, node)
        applier.withParent(node)
    }

    /**
     * Reuse path of createNode: the node already sits at pos and becomes the current parent, with
     * nothing inserted.
     */
    fun useNode() = applier.withParent(slots[pos++])

    fun currentLocalValues() = locals

    /**
     * A key present in locals wins even with a null value; otherwise the key's defaultFactory
     * builds a fresh default on each call.
     */
    fun consume(key: ByteCodec): Any? = if (locals.containsKey(key)) locals[key] else key.defaultFactory.invoke()

    /**
     * Pushes the caller's map and replaces it with a copy holding provided.value under
     * provided.local, so the override reaches everything composed before endProviders, and the
     * parent map is never written.
     */
    fun startProviders(provided: ProvidedValue) {
        saved.add(locals)
        // Inside also, locals still names the outer map, because the assignment happens after the
        // block.
        locals = LocalValues().also { it.putAll(locals); it[provided.local] = provided.value }
    }

    /**
     * Must pair with startProviders in reverse order; with nothing saved, removeAt(-1) throws
     * IndexOutOfBoundsException.
     */
    fun endProviders() {
        locals = saved.removeAt(saved.size - 1)
    }
}

/**
 * Kept in the first slot of a restart group; block holds whatever the caller assigns there.
 */
class UpdateScope {
    @JvmField var block: ObjIntConsumer<UiComposer>? = null
}

class ScopeHolderKey(val name: String) {
    override fun toString() = name
}

object Remembered {
    /**
     * Placeholder that rememberedValue puts into a fresh slot; ScopeHolderKey does not override
     * equals, so only this instance matches it.
     */
    @JvmField val EMPTY = ScopeHolderKey("Empty")
}

class LocalValues : HashMap<Any?, Any?>()

class ParentContext(val context: CoroutineContext)

/**
 * Flat list of operation/argument pairs. push adds the operation with a null argument slot that
 * OperationArgs.setObject fills afterwards.
 */
class OperationStack {
    val items = ArrayList<Any?>()

    fun push(operation: Any?) {
        items.add(operation)
        items.add(null)
    }
}

object Operations {
    @JvmField val SIDE_EFFECT = Any()
}

object OperationArgs {
    /**
     * index counts back from the end, so 0 targets the argument slot of the most recent push.
     */
    @JvmStatic fun setObject(stack: OperationStack, index: Int, value: Any?) {
        stack.items[stack.items.size - 1 - index] = value
    }
}

object NodeUpdater {
    /**
     * Uses one remembered slot per call, so the order of set calls must stay fixed. The setter
     * runs on the current node only when the value differs by equals from the last pass, which
     * includes first insertion.
     */
    @JvmStatic fun set(composer: UiComposerImpl, setter: BiConsumer<LayoutNode, Any?>, value: Any?) {
        if (composer.changed(value)) setter.accept(composer.applier.current as LayoutNode, value)
    }

    @JvmStatic fun update(composer: UiComposerImpl) {}
}

object Materializer {
    @JvmStatic fun materialize(composer: UiComposerImpl, modifier: Pipeline) = modifier
}

fun interface Slot {
    fun invoke(composer: UiComposer, changed: Int)
}

class DensityConverter(val density: Float) {
    /**
     * Example: 4 dp at density 2.5 gives 10 px.
     */
    fun toPx(dp: Float) = dp * density
}

object Locals {
    /**
     * Default when no provider sets it: density 1, so dp and px coincide.
     */
    @JvmField val density = ByteCodec({ DensityConverter(1f) }, 0)
}

/**
 * Colors are packed with the ARGB value in the upper 32 bits of a Long, which is why the constants
 * shift left by 32.
 */
class ColorValue(@JvmField val value: Long) {
    companion object {
        const val KIND = 0
        const val UNSPECIFIED = 16L

        /**
         * Keeps the low 56 bits and replaces the top byte with alpha scaled to 0..255; for
         * example, alpha 0.5 gives 127.5, rounded to 128, so the top byte becomes 0x80.
         */
        @JvmStatic fun withAlpha(alpha: Float, color: Long) = color and 0x00FFFFFFFFFFFFFFL or ((alpha * 255).roundToLong() shl 56)

        /**
         * Prints the upper 32 bits, the ARGB part, in uppercase hex, or the sentinel's name for
         * UNSPECIFIED.
         */
        @JvmStatic fun describe(color: Long) =
            if (color == UNSPECIFIED) "Color.Unspecified" else "Color(#" + java.lang.Long.toHexString(color ushr 32).uppercase() + ")"
    }
}

object ContentColors {
    @JvmField val LOCAL = ByteCodec({ ColorValue(0xFF000000L shl 32) }, 0)
}

class LinkColors(@JvmField val color: Long)

object LinkColorLocals {
    @JvmField val LOCAL = ByteCodec({ LinkColors(0xFF1A73E8L shl 32) }, 0)
}

class AlignmentValue(val horizontal: Float, val vertical: Float)

class LayoutPolicy(val alignment: AlignmentValue, val propagateMinConstraints: Boolean)

object LayoutKeys {
    @JvmField val topStart = AlignmentValue(-1f, -1f)
    @JvmField val trackAlignment = AlignmentValue(0f, 0f)
    @JvmField val thumbAlignment = AlignmentValue(-1f, 0f)
    /**
     * Setters passed to NodeUpdater.set; setKeyHash needs an Int value and throws
     * ClassCastException otherwise.
     */
    @JvmField val setMeasurePolicy = BiConsumer<LayoutNode, Any?> { n, v -> n.measurePolicy = v }
    @JvmField val setLocalValues = BiConsumer<LayoutNode, Any?> { n, v -> n.localValues = v }
    @JvmField val setKeyHash = BiConsumer<LayoutNode, Any?> { n, v -> n.keyHash = v as Int }
    @JvmField val setModifier = BiConsumer<LayoutNode, Any?> { n, v -> n.modifier = v }
}

class CornerSpec

class RoundedShape(val topStart: CornerSpec, val topEnd: CornerSpec, val bottomEnd: CornerSpec, val bottomStart: CornerSpec)

object Shapes {
    /**
     * One CornerSpec instance is shared by all four corners.
     */
    @JvmField val CIRCLE = CornerSpec().let { RoundedShape(it, it, it, it) }
}

object Boxes {
    @JvmStatic fun measurePolicy(alignment: AlignmentValue, propagateMinConstraints: Boolean) =
        LayoutPolicy(alignment, propagateMinConstraints)

    /**
     * Emits one childless node as a replace group around a reusable node group. The key hash and
     * locals are captured before the node group opens, so the hash reflects the replace group's
     * path. The four set calls each use one slot after the node, in this fixed order.
     * endGroup(true) then pops the node from the adapter, and endGroup(false) closes the outer
     * group.
     */
    @JvmStatic fun box(modifier: Pipeline, composer: UiComposerImpl, changed: Int) {
        composer.startReplaceGroup(-211209833)
        // Long.hashCode XORs the two 32-bit halves into an Int, the type setKeyHash expects.
        val hash = composer.compoundKeyHash.hashCode()
        val locals = composer.currentLocalValues()
        val materialized = Materializer.materialize(composer, modifier)
        composer.startReusableNode()
        if (composer.inserting) composer.createNode(LayoutNode.Constructor) else composer.useNode()
        NodeUpdater.set(composer, LayoutKeys.setMeasurePolicy, measurePolicy(LayoutKeys.topStart, false))
        NodeUpdater.set(composer, LayoutKeys.setLocalValues, locals)
        NodeUpdater.set(composer, LayoutKeys.setKeyHash, hash)
        NodeUpdater.set(composer, LayoutKeys.setModifier, materialized)
        composer.endGroup(true)
        composer.endGroup(false)
    }
}

class EmptyPipeline private constructor() : Pipeline {
    /**
     * then on the empty pipeline just yields the other pipeline.
     */
    override fun then(other: Pipeline) = other

    companion object {
        @JvmField val INSTANCE = EmptyPipeline()
    }
}

class OffsetElement(val offset: LazyValue) : Pipeline

class AlignElement(val alignment: AlignmentValue) : Pipeline

class BackgroundElement(val color: Long, val shape: RoundedShape) : Pipeline

class TextElement(
    val text: Any?, val style: TextStyleSpec, val overflow: Int, val softWrap: Boolean, val maxLines: Int, val minLines: Int,
) : Pipeline

class IndicationProvider(val radius: Int, val color: Long)

object Ripples {
    @JvmStatic fun create(radius: Int, color: Long) = IndicationProvider(radius, color)
}

object Indications {
    @JvmStatic fun indication(modifier: Pipeline, interactions: InteractionTracker?, indication: IndicationProvider) =
        modifier.then(Element(interactions, indication))

    class Element(val interactions: InteractionTracker?, val indication: IndicationProvider) : Pipeline
}

class TouchTargets(val size: Float) : Pipeline {
    companion object {
        @JvmField val MINIMUM = TouchTargets(48f)
    }
}

class ToggleRole(val value: Int)

class ToggleablePipeline(
    val value: Boolean, val interactions: InteractionTracker?, val enabled: Boolean, val role: ToggleRole,
    val onValueChange: LazyValue,
) : Pipeline

class TweenConfig(val durationMillis: Int, val easing: Any?, val flags: Int)

class InteractionTracker {
    val pressed = ArrayList<PressInteraction>()

    /**
     * Tracks the presses still down: a press is added, and a release or cancel removes the press
     * it carries; a release for an unknown press changes nothing, and other interactions are
     * ignored.
     */
    fun emit(interaction: Any?, continuation: Continuation<*>?): Any? {
        when (interaction) {
            is PressInteraction -> pressed.add(interaction)
            is PressRelease -> pressed.remove(interaction.press)
            is PressCancel -> pressed.remove(interaction.press)
        }
        return Unit
    }
}

class PressInteraction

class PressRelease(val press: PressInteraction)

class PressCancel(val press: PressInteraction)

class InteractionHost {
    @JvmField var interactions: InteractionTracker? = null
}

fun interface StateValue {
    fun getValue(): Any?
}

object InteractionStates {
    /**
     * The StateValue reads the tracker each time it is asked, so it reflects presses added after
     * this call rather than a snapshot.
     */
    @JvmStatic fun collectPressed(interactions: InteractionTracker, composer: UiComposerImpl, changed: Int) =
        StateValue { interactions.pressed.isNotEmpty() }
}

class ScopeState(@JvmField val text: RichText?, value: Any?) {
    @JvmField val valueState = MutableStateFlow(value)
    @JvmField val handlers = ArrayList<Any?>()
}

/**
 * initial seeds state.valueState; lowerBound starts at 0 until AnimationEffect sets it.
 */
class AnimatedFloat(initial: Float, val converter: Any?, val visibilityThreshold: Float, flags: Int) {
    @JvmField val state = ScopeState(null, initial)
    var lowerBound = 0f
}

object VectorConverters {
    @JvmField val FLOAT: Any = ScopeHolderKey("Float")
}

class ThumbPosition(val travel: Float, val padding: Float) : LazyValue {
    /**
     * Target offset: travel when checked, padding otherwise; the argument must be a Boolean.
     */
    override fun invoke(checked: Any?): Any? = if (checked as Boolean) travel else padding
}

class ThumbOffset(val offset: Float) : LazyValue {
    /**
     * Math-style rounding with ties toward positive infinity, e.g. 2.5 gives 3 and -2.5 gives -2;
     * the density argument plays no part in the result.
     */
    override fun invoke(density: Any?): Any? = offset.roundToInt()
}

class AnimationEffect(val animated: AnimatedFloat, val padding: Float) : ValueSupplier {
    /**
     * Sets the animation's lower bound to padding and returns no value.
     */
    override fun get(): Any? {
        animated.lowerBound = padding
        return null
    }
}

class AnimateToTarget(val animated: AnimatedFloat, val target: Float, val scope: TaskScope, val kind: Byte) : LazyValue {
    /**
     * Jumps the state straight to target; the scope argument plays no part.
     */
    override fun invoke(coroutineScope: Any?): Any? {
        animated.state.valueState.value = target
        return Unit
    }
}

class RememberedScope(parent: ParentContext?) : TaskScope {
    /**
     * Takes the parent composition's context, or an empty one, and puts a new Job into it; that
     * Job has no parent, so cancelling this scope leaves the parent's Job alone.
     */
    override val coroutineContext: CoroutineContext = (parent?.context ?: EmptyCoroutineContext) + Job()
}

class ToggleStyleUpdate(
    val checked: Boolean, val enabled: Boolean, val animation: ScopeState?, val interactions: InteractionTracker?,
    val style: ToggleStyle?, val changed: Int,
) : ObjIntConsumer<UiComposer> {
    /**
     * Reruns Toggle with the captured arguments and the captured changed flags with bit 1 set,
     * whatever force is passed.
     */
    override fun accept(composer: UiComposer, force: Int) =
        ToggleComponents.Toggle(checked, enabled, animation, interactions, style, composer, changed or 1)
}

class ToggleLayoutUpdate(
    val modifier: Pipeline?, val style: ToggleStyle?, val checked: Boolean, val onCheckedChange: LazyValue?,
    val enabled: Boolean, val interactions: InteractionTracker?, val changed: Int,
) : ObjIntConsumer<UiComposer> {
    /**
     * Same rerun pattern as ToggleStyleUpdate, for ToggleWithBody.
     */
    override fun accept(composer: UiComposer, force: Int) = ToggleComponents.ToggleWithBody(
        modifier, style, checked, onCheckedChange, enabled, interactions, composer, changed or 1)
}

class ThemeColors {
    @JvmField val toggle = Toggle()
    @JvmField val accent = Accent()
    @JvmField val surface = Surface()

    class Toggle {
        @JvmField val trackCheckedEnabled = ColorPalette.colorMedium
        @JvmField val trackUncheckedEnabled = 0xFFBDBDBDL shl 32
        @JvmField val trackCheckedDisabled = ColorPalette.colorLight
        @JvmField val trackUncheckedDisabled = 0xFFE0E0E0L shl 32
        @JvmField val thumb = 0xFFFFFFFFL shl 32
    }

    class Accent {
        @JvmField val checkedTrack = ColorPalette.colorDeep
        @JvmField val uncheckedTrack = ColorPalette.colorLight
    }

    class Surface {
        @JvmField val thumb = 0xFFFAFAFAL shl 32
    }
}

object Themes {
    @JvmField val LOCAL = ByteCodec({ ThemeColors() }, 0)

    /**
     * When no provider has set LOCAL, each call gets a new ThemeColors.
     */
    @JvmStatic fun colors(composer: UiComposerImpl) = composer.consume(LOCAL) as ThemeColors
}

object TextUnits {
    const val UNSPECIFIED = 0x7FC00000L

    /**
     * Packs the float's raw bits into the low 32 bits with bit 32 set; for example, sp(14) uses
     * the bits 0x41600000 of 14f and gives 0x141600000.
     */
    @JvmStatic fun sp(value: Int) = 0x100000000L or (value.toFloat().toRawBits().toLong() and 0xFFFFFFFFL)
}

class TextWeight(val weight: Int) {
    companion object {
        @JvmField val regular = TextWeight(400)
        @JvmField val medium = TextWeight(500)
    }
}

class TextFont(val name: String)

object Fonts {
    @JvmField val defaultFamily = TextFont("default")
}

class TextAlignment(@JvmField val value: Int)

class TextDecorations(val mask: Int) {
    companion object {
        @JvmField val UNDERLINE = TextDecorations(1)
    }
}

class TextStyleSpec(
    val color: Long, val fontSize: Long, val weight: TextWeight?, val font: TextFont?, val lineHeight: Long,
    val letterSpacing: Long, val textAlign: Int,
) {
    /**
     * Color, letter spacing and alignment are left unspecified, and a lineHeight of 0 is read as
     * unspecified; flags is not stored.
     */
    constructor(fontSize: Long, weight: TextWeight, font: TextFont, lineHeight: Long, flags: Int) : this(
        ColorValue.UNSPECIFIED, fontSize, weight, font, if (lineHeight == 0L) TextUnits.UNSPECIFIED else lineHeight,
        TextUnits.UNSPECIFIED, 0)

    /**
     * Field-wise override: each field of other wins unless it is unspecified (UNSPECIFIED, a null
     * weight or font, or textAlign 0), and a null other returns this. For example, merging a style
     * with only fontSize set keeps this color and font.
     */
    fun merge(other: TextStyleSpec?): TextStyleSpec = if (other == null) this else TextStyleSpec(
        if (other.color != ColorValue.UNSPECIFIED) other.color else color,
        if (other.fontSize != TextUnits.UNSPECIFIED) other.fontSize else fontSize,
        other.weight ?: weight, other.font ?: font,
        if (other.lineHeight != TextUnits.UNSPECIFIED) other.lineHeight else lineHeight,
        if (other.letterSpacing != TextUnits.UNSPECIFIED) other.letterSpacing else letterSpacing,
        if (other.textAlign != 0) other.textAlign else textAlign)

    companion object {
        // Builds an overlay from the arguments and merges it onto style, so passing UNSPECIFIED or
        // 0 for a field keeps the style's own value.
        @JvmStatic fun copyWith(
            style: TextStyleSpec, color: Long, fontSize: Long, letterSpacing: Long, textAlign: Int, lineHeight: Long,
            flags: Int,
        ) = style.merge(TextStyleSpec(color, fontSize, null, null, lineHeight, letterSpacing, textAlign))
    }
}

class TextStyleBuilder(val kind: Byte) : () -> Any? {
    /**
     * Default body style: 14 sp, regular weight, default family, and a line height that the
     * constructor turns from 0 into unspecified.
     */
    override fun invoke(): Any? = TextStyleSpec(TextUnits.sp(14), TextWeight.regular, Fonts.defaultFamily, 0L, 16777177)
}

class RecomposeBlock(val textStyle: TextStyleSpec?, val content: Slot?, val changed: Int, val kind: Byte) :
    ObjIntConsumer<UiComposer> {
    /**
     * Same rerun pattern as the toggle updates, here for Text.
     */
    override fun accept(composer: UiComposer, force: Int) = ComposeWidgets.Text(textStyle, content, composer, changed or 1)
}

class LabelUpdate(
    val text: String?, val modifier: Pipeline?, val color: Long, val fontSize: Long, val letterSpacing: Long,
    val alignment: TextAlignment?, val lineHeight: Long, val overflow: Int, val softWrap: Boolean,
    val maxLines: Int, val minLines: Int, val textStyle: TextStyleSpec?, val changed: Int, val defaults: Int,
) : ObjIntConsumer<UiComposer> {
    override fun accept(composer: UiComposer, force: Int) = ComposeWidgets.Label(
        text, modifier, color, fontSize, letterSpacing, alignment, lineHeight, overflow, softWrap, maxLines,
        minLines, textStyle, composer, changed or 1, defaults)
}

class PanelUpdate(
    val text: RichText?, val modifier: Pipeline?, val color: Long, val fontSize: Long, val letterSpacing: Long,
    val lineHeight: Long, val overflow: Int, val softWrap: Boolean, val maxLines: Int, val minLines: Int,
    val inlineContent: Map<*, *>?, val onTextLayout: LazyValue?, val textStyle: TextStyleSpec?, val changed: Int,
) : ObjIntConsumer<UiComposer> {
    override fun accept(composer: UiComposer, force: Int) = ComposeWidgets.Panel(
        text, modifier, color, fontSize, letterSpacing, lineHeight, overflow, softWrap, maxLines,
        minLines, inlineContent, onTextLayout, textStyle, composer, changed or 1)
}

class ProgressLazy(val kind: Byte) : LazyValue {
    override fun invoke(layout: Any?): Any? = Unit
}

class MapHolder : AbstractMap<Any?, Any?>() {
    /**
     * Read-only map with no entries; EMPTY is one shared instance.
     */
    override val entries: Set<Map.Entry<Any?, Any?>> get() = emptySet()

    companion object {
        @JvmField val EMPTY = MapHolder()
    }
}

class SpanStyleSpec(
    val color: Long, val fontSize: Long, weight: Any?, style: Any?, synthesis: Any?, font: Any?, features: Any?,
    val letterSpacing: Long, shift: Any?, transform: Any?, locales: Any?, val background: Long,
    val decoration: TextDecorations?, shadow: Any?, flags: Int,
)

class LinkStyles(val style: SpanStyleSpec?, val focused: SpanStyleSpec?, val hovered: SpanStyleSpec?, val pressed: SpanStyleSpec?)

data class RichText(val text: String, val linkStyles: LinkStyles?) {
    fun transform(transform: LinkStyleTransform): Any = transform.apply(this)
}

class LinkStyleTransform(val value: Any?, val kind: Byte) {
    /**
     * Keeps the text and swaps in value as the link styles; value must be a LinkStyles or null.
     */
    fun apply(text: RichText) = RichText(text.text, value as LinkStyles?)
}

object NeutralTokens {
    const val base = 0xFFE4E6EBL shl 32
    const val dark = 0xFF8A8F98L shl 32
    const val timeSlot = 0xFFD0D4DAL shl 32
    const val darker = 0xFF5F6570L shl 32
    const val lighter = 0xFFF2F3F5L shl 32
    const val darkBase = 0xFF3A3F47L shl 32
    const val darkLighter = 0xFF4A505AL shl 32
    const val darkFloorMap = 0xFF2C3036L shl 32
    const val darkNotificationTag = 0xFF2F343BL shl 32
}

object StateTokens {
    const val hover = 0xFFB8BEC7L shl 32
    const val focus = 0xFF2F6FEBL shl 32
    const val timeNow = 0xFFE5484DL shl 32
    const val calendarMobile = 0xFFDADDE2L shl 32
    const val hoverDarker = 0xFF7C828CL shl 32
    const val floorMap = 0xFFC9CED6L shl 32
    const val darkHover = 0xFF5A606AL shl 32
    const val darkFocus = 0xFF6E9BF5L shl 32
    const val darkCalendarMobile = 0xFF444A53L shl 32
    const val darkHoverDarker = 0xFF9AA0A9L shl 32
}

object CriticalTokens {
    const val critical = 0xFFD92D20L shl 32
}

object ColorUtils {
    @JvmStatic fun sameColor(a: Long, b: Long) = a == b
}

object ColorConstants {
    const val flag = 0
}

object DpUtils {
    /**
     * Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
     */
    @JvmStatic fun equal(a: Float, b: Float) = java.lang.Float.compare(a, b) == 0
}

object ULongUtils {
    @JvmStatic fun equal(a: Long, b: Long) = a == b
}

object HashUtils {
    /**
     * Adds the value's hash to h and multiplies by factor, the step of a field-by-field hashCode;
     * for example, mixInt(3, 1, 31) gives (1 + 3) * 31 = 124.
     */
    @JvmStatic fun mixFloat(value: Float, h: Int, factor: Int) = (h + value.hashCode()) * factor

    /**
     * Here the value comes last, unlike in mixFloat and mixInt.
     */
    @JvmStatic fun mixLong(h: Int, factor: Int, value: Long) = (h + value.hashCode()) * factor

    @JvmStatic fun mixInt(value: Int, h: Int, factor: Int) = (h + value) * factor
}

class SyncObject(val kind: Byte)

class StyleGroup

class TagColors

class ScheduleStatusColors

class ValueKey(val name: String)

class ValueFallback(val name: String)

object Keys {
    @JvmField val defaultKey = ValueKey("default")
}

object Fallbacks {
    @JvmField val primary = ValueFallback("primary")
    @JvmField val secondary = ValueFallback("secondary")
}

class KeyedValue(val key: ValueKey, val fallback: ValueFallback)

class IntState(var value: Int)

class StateRef(val state: Any?)

object StateFactory {
    @JvmStatic fun create(state: Any?) = StateRef(state)
}

interface IntStateSource

interface InputNode

interface ContextOwner

interface InputAdapter

interface OutputInfo

interface RootInfo

interface InstanceFactoryEntry

interface FontCallback

class StateStore

class PointerEventData

class TimeUpdate

class FormatConfig

class RegistryEntry

class AnimationBounds

class NodeVector {
    /**
     * Array-backed list; only the first size cells are live.
     */
    @JvmField var content = arrayOfNulls<Any>(16)
    @JvmField var size = 0

    fun add(index: Int, item: Any?) {
        // Doubles capacity when full, so the 17th add grows the array from 16 to 32; index must
        // lie in 0..size.
        if (size == content.size) content = content.copyOf(size * 2)
        System.arraycopy(content, index, content, index + 1, size - index)
        content[index] = item
        size++
    }

    fun removeAt(index: Int): Any? {
        val item = content[index]
        // Shifts the tail left and nulls the freed last cell so the array no longer holds the
        // removed item.
        System.arraycopy(content, index + 1, content, index, size - index - 1)
        content[--size] = null
        return item
    }

    /**
     * Identity search that returns -1 when the item is absent.
     */
    fun indexOf(item: Any?) = (0 until size).firstOrNull { content[it] === item } ?: -1

    fun clear() {
        // Only the live range needs nulling; the capacity is kept.
        content.fill(null, 0, size)
        size = 0
    }
}

fun interface ChangeCallback {
    fun invoke()
}

/**
 * Insertion-ordered and duplicate-free, so a node queued twice is held once at its first position.
 */
class NodeTreeSet : LinkedHashSet<LayoutNode>()

class NodeQueue(val kind: Byte) {
    @JvmField val set = NodeTreeSet()

    fun add(node: LayoutNode) {
        set.add(node)
    }
}

interface NodeApplier {
    fun getCurrent(): Any?
    fun withParent(parent: Any?)
    fun pop()
    fun insertNode(index: Int, instance: Any?)
    fun removeNodes(index: Int, count: Int)
    fun moveNodes(from: Int, to: Int, count: Int)
    fun onNodeRemoved(index: Int, instance: Any?)
    fun reuseNode()
}

interface CancellableChannel {
    fun getOutputInfo(): OutputInfo
    fun getRootInfo(): RootInfo
    @Throws(IOException::class) fun cancel()
}

interface KeyedElement {
    fun getKey(): TypedKey
    fun createRecomposer(mutex: ValueConsumer): Any?
    fun applyFrame(frame: Any?, context: ExecutionContext)
}

class OutputInfoWrapper(val delegate: OutputInfo) : OutputInfo

class RootInfoWrapper(val delegate: RootInfo) : RootInfo

interface ValueSupplier : Supplier<Any?>

interface ValueConsumer : Consumer<Any?>

interface UnaryCallback : (Any?) -> Any?

interface ObservableValue : StateValue

interface ValueProvider {
    fun getValue(): Any?
}

class ContextSnapshot(@JvmField val key: TypedKey?, @JvmField val state: Any?, @JvmField val callback: ValueConsumer?) {
    @JvmField var result: Any? = null
}

class ContextRestore(val key: TypedKey?, val context: ExecutionContext?, val state: Any?) {
    @JvmField val actions = ArrayList<PendingAction>()
    @JvmField var result: Any? = null
}

class PendingAction(@JvmField val target: Target, @JvmField val value: Any?) {
    fun interface Target {
        fun restore(context: ExecutionContext, value: Any?)
    }
}

object Invariants {
    @JvmStatic fun fail(message: String) {
        throw IllegalStateException(message)
    }
}

open class InteropViewHolder(context: Context, @JvmField val view: View) : FrameLayout(context) {
    @JvmField var resetCallback = ChangeCallback {}
}

open class ModifierNode {
    @JvmField var parent: ModifierNode? = null
    @JvmField var child: ModifierNode? = null
    @JvmField var attached = false

    fun reset() {}

    fun runDetachLifecycle() {}

    fun markAsDetached() {
        attached = false
    }

    fun markAsAttached() {
        attached = true
    }
}

object IdGenerator {
    @JvmField val counter = AtomicInteger()
}

class NodeRectTracker {
    val nodes = HashSet<LayoutNode>()

    fun addNode(node: LayoutNode) {
        nodes.add(node)
    }

    fun removeNode(node: LayoutNode) {
        nodes.remove(node)
    }
}

interface PlatformAutofill {
    fun notifyVisibilityChanged(view: AndroidComposeView, id: Int, visible: Boolean)
}

class AutofillController(@JvmField val view: AndroidComposeView, @JvmField val platformAutofill: PlatformAutofill) {
    @JvmField val trackedIds = MutableIdSet(0)
}

class MutableIdSet(capacity: Int) {
    val ids = HashSet<Int>(capacity)

    fun add(id: Int) = ids.add(id)

    fun remove(id: Int) = ids.remove(id)
}

class OwnerEntry(@JvmField val owner: StateOwner)

class KClassRef(val kClass: KClass<*>)

object ClassNames {
    /**
     * Java binary name, so a nested class prints as Outer$Inner.
     */
    @JvmStatic fun fullName(type: KClassRef): String = type.kClass.java.name
}

interface DefinitionQualifier {
    fun getValue(): String?
}

class TypeParameterRef(val container: KClassRef, val variance: KVariance) {
    var upperBounds: List<Any?> = emptyList()
}

class TypeRef(val classifier: Any?, val arguments: List<*>?, val flags: Int)

class TypeDescriptor(val type: KClassRef, val nullable: Boolean, val kotlinType: TypeRef?)

class TypedKey(val name: String, val type: TypeDescriptor) {
    override fun toString() = "TypedKey: $name"
}

object TypeProjections {
    @JvmField val companion = this
}

object ReflectionSupport {
    @JvmField val factory = ReflectionFactory()

    @JvmStatic fun kotlinClass(type: Class<*>) = KClassRef(type.kotlin)

    /**
     * Non-generic type: empty argument list and flags 0.
     */
    @JvmStatic fun typeOf(type: Class<*>) = TypeRef(kotlinClass(type), emptyList<Any>(), 0)

    @JvmStatic fun parameterizedTypeOf(type: Class<*>, arguments: List<*>?) = TypeRef(kotlinClass(type), arguments, 0)

    @JvmStatic fun setUpperBounds(parameter: TypeParameterRef, bound: Any?) {
        // Replaces any earlier bounds with a one-element list.
        parameter.upperBounds = listOf(bound)
    }
}

object DrawableLoader {
    @JvmStatic fun load(context: Context, resourceId: Int): Drawable? = context.getDrawable(resourceId)
}

class DrawableManager {
    @JvmField val resourceManager = ResourceManager()

    class ResourceManager {
        fun getDrawable(context: Context, resourceId: Int, failIfNotKnown: Boolean): Drawable? = context.getDrawable(resourceId)
    }

    companion object {
        private val INSTANCE = DrawableManager()

        @JvmStatic fun get() = INSTANCE
    }
}

object FontLoader {
    @JvmStatic fun loadFont(
        context: Context, resourceId: Int, value: TypedValue, style: Int, callback: FontCallback?, isXmlFont: Boolean,
    ): Typeface {
        // Fills value from the resource, resolving references, then loads the font family and
        // applies style to it through Typeface.create.
        context.resources.getValue(resourceId, value, true)
        return Typeface.create(context.resources.getFont(resourceId), style)
    }
}

interface LifecycleStateRegistry {
    fun handleLifecycleEvent(event: Lifecycle.Event)
}

class LifecycleDispatchRunnable(val registry: LifecycleStateRegistry, val event: Lifecycle.Event) : Runnable {
    private var done = false

    /**
     * Dispatches at most once; later runs of the same runnable do nothing.
     */
    override fun run() {
        if (!done) {
            done = true
            registry.handleLifecycleEvent(event)
        }
    }
}

interface FocusNode {
    fun performAction(action: Int): Boolean
    fun checkAction(action: Int): Boolean
}

class ScopeEntry(@JvmField val text: RichText?)

class ScopeValue(@JvmField val entry: ScopeEntry?)

data class ValueRange(val start: Float = 0f, val end: Float = 0f) {
    /**
     * Prints as start..end, e.g. 0.0..1.0.
     */
    override fun toString() = "$start..$end"
}

abstract class Clearable {
    abstract fun clear()
}

class ObjectList(capacity: Int) {
    @JvmField var items = arrayOfNulls<Any>(capacity)
    @JvmField var size = 0

    fun get(index: Int): Any? {
        // Bounds are checked against size rather than capacity, so cells past size are never
        // returned.
        if (index < 0 || index >= size) throw IndexOutOfBoundsException("Index $index out of bounds for size $size")
        return items[index]
    }
}

class ProviderFactory(val kind: Byte)

open class Action(val target: Any?, val kind: Byte) : Runnable, BiConsumer<String, Iterable<*>> {
    constructor() : this(null, -1)

    // Kind 15 only takes names and their values; CleanupTask's kinds run.
    override fun run() {}

    // Kind 15: the store's entry for one name and its values, put into its target store.
    override fun accept(name: String, values: Iterable<*>) = (target as MultiValueMap).putAll(name, values)
}

class EitherHolder {
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
}

class PairedActions(@JvmField val firstAction: Releasable, @JvmField val secondAction: Cancellable) {
    fun interface Releasable {
        fun release()
    }

    fun interface Cancellable {
        fun cancel()
    }
}

class Registry {
    @JvmField val entries = ArrayList<RegistryEntry>()
}

class ResourceCache(capacity: Int) : HashMap<Any?, Any?>(capacity)

class CascadingMenu {
    @JvmField var closingImmediately = false
}

interface MenuEntry {
    fun isEnabled(): Boolean
    fun hasSubMenu(): Boolean
}

interface MenuBuilder {
    fun close(closeAllMenus: Boolean)
    fun performItemAction(item: MenuEntry, presenter: Any?, flags: Int): Boolean
}

class MenuInfo(@JvmField val menu: MenuBuilder)

interface ViewAnimation {
    fun onAnimationStart(view: View, bounds: AnimationBounds)
}

object ViewAnimationDispatcher {
    @JvmStatic fun dispatchStart(view: View, animation: ViewAnimation, bounds: AnimationBounds) =
        animation.onAnimationStart(view, bounds)
}

abstract class RangeFormatter(val config: FormatConfig) {
    abstract fun formatRange(levelContext: LevelContext): String
}

class LevelContext(@JvmField val digits: String, @JvmField val offset: Int) {
    /**
     * Digit count, used by formatScaled for the exponent.
     */
    @JvmField val length = digits.length

    /**
     * The value is digits × 10^offset; for example, digits 125 with offset -1 prints 12.5, and
     * offset 2 prints 12500 without an exponent.
     */
    fun format(formatter: RangeFormatter): String = java.math.BigDecimal(java.math.BigInteger(digits), -offset).toPlainString()

    /**
     * Puts the point after the first scale digits and moves the exponent to keep the value; for
     * example, digits 125 with offset 0 and scale 1 give 1.25E2, and scale 3 gives 125E0. scale
     * must not exceed length.
     */
    fun formatScaled(scale: Int, formatter: RangeFormatter): String =
        digits.substring(0, scale) + (if (length > scale) "." + digits.substring(scale) else "") + "E" + (offset + length - scale)
}

interface TextSink {
    fun write(text: String)
}

open class TextComposer(output: TextSink) {
    @JvmField val secondary: Any = output

    open fun printQuoted(string: String) {
        val sb = StringBuilder().append('"')
        for (c in string) when {
            c == '"' || c == '\\' -> sb.append('\\').append(c)
            c < ' ' -> sb.append(String.format("\\u%04x", c.code))
            else -> sb.append(c)
        }
        (secondary as TextSink).write(sb.append('"').toString())
    }
}

interface TimestampListener {
    fun onTimestamp(timestamp: Long)
}
