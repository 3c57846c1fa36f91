/*
 * Composes toggle, text and panel components into a LayoutNode tree through UiComposerImpl, then
 * checks the modifier elements each node ends up with. Modifiers are flattened from
 * Pipeline.Combined chains into a list, and helpers pick out backgrounds, offsets and sizes. Each
 * compose call takes the current values of the local variables, so a test changes them and
 * composes again to drive recomposition. The last two tests call applier, queue, key lookup,
 * remembered value, cleanup and number-format helpers directly.
 */
package unnamed

import androidx.compose.ui.node.Invalidation
import androidx.compose.ui.node.LayoutNode
import com.norvanix.ui.compose.components.controls.toggle.ToggleStyle
import java.util.concurrent.ConcurrentHashMap
import java.util.function.ObjIntConsumer
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class UiComponentsTest {
    /**
     * Flattens nested combinations depth first, outer before inner.
     */
    private fun parts(p: Any?): List<Any?> = if (p is Pipeline.Combined) parts(p.outer) + parts(p.inner) else listOf(p)
    private inline fun <reified T> LayoutNode.el(): List<T> = parts(modifier).filterIsInstance<T>()
    /**
     * Reads the children vector's backing array only up to its size, so spare capacity is never
     * read.
     */
    private fun LayoutNode.kids() = children.vector.let { v -> (0 until v.size).map { v.content[it] as LayoutNode } }
    private fun LayoutNode.color() = el<BackgroundElement>().single().color
    /**
     * Evaluates the offset lambda with a null argument and returns its value.
     */
    private fun LayoutNode.offset() = el<OffsetElement>().single().offset.invoke(null)
    private fun composer(root: LayoutNode) = UiComposerImpl(root, ParentContext(EmptyCoroutineContext))
    private val colors = ThemeColors()

    @Test fun toggleWithBody() {
        val root = LayoutNode(); val c = composer(root)
        var checked = false; var enabled = true; var style = ToggleStyle.DEFAULT; var cb: LazyValue? = ThumbOffset(0f)
        val block = ObjIntConsumer<UiComposer> { k, _ ->
            ToggleComponents.ToggleWithBody(EmptyPipeline.INSTANCE, style, checked, cb, enabled, null, k, 0) }
        c.compose(block, 0)
        val box = root.kids().single(); val track = box.kids().single(); val thumb = track.kids().single()
        // The track is 64 by 32. The thumb offset is 4 when unchecked and 34 when checked.
        assertEquals(listOf(64f, 32f), track.el<androidx.compose.foundation.layout.SizeKt.Size>().map { it.value })
        assertEquals(listOf<Any>(colors.toggle.trackUncheckedEnabled, colors.toggle.thumb, 4), listOf(track.color(), thumb.color(), thumb.offset()))
        val tracker = box.el<ToggleablePipeline>().single().interactions
        checked = true; c.compose(block, 0)
        // Recomposing keeps the same interaction tracker instead of creating a new one.
        assertSame(tracker, box.el<ToggleablePipeline>().single().interactions)
        assertEquals(listOf<Any>(colors.toggle.trackCheckedEnabled, 34), listOf(track.color(), thumb.offset()))
        style = ToggleStyle.ACCENT; enabled = false
        // With the accent style disabled, the track uses alpha 0.2 when checked and 0.6 when
        // unchecked, and the thumb switches to the surface color.
        for ((ch, color) in listOf(true to ColorValue.withAlpha(0.2f, colors.accent.checkedTrack),
                false to ColorValue.withAlpha(0.6f, colors.accent.uncheckedTrack))) {
            checked = ch; c.compose(block, 0)
            assertEquals(color, track.color())
            assertEquals(colors.surface.thumb, track.kids().single().color())
        }
        // Without a change callback, the box gets no toggleable or touch target elements.
        cb = null; c.compose(block, 0)
        assertTrue(box.el<ToggleablePipeline>().isEmpty() && box.el<TouchTargets>().isEmpty())
    }

    @Test fun toggleSkipsUnchangedAndPressed() {
        val root = LayoutNode(); val c = composer(root)
        val anim = ScopeState(null, 10f); val tracker = InteractionTracker(); var enabled = true
        val block = ObjIntConsumer<UiComposer> { k, _ ->
            Contexts.provide(Locals.density.provides(DensityConverter(2f)),
                Slot { k2, _ -> ToggleComponents.Toggle(true, enabled, anim, tracker, ToggleStyle.DEFAULT, k2, 0) }, k, 0) }
        val off = { root.kids().single().kids().single().offset() }
        // While the toggle is enabled and not pressed, the offset stays at 10 even after
        // valueState changes to 20. Disabling it shows the new 20.
        c.compose(block, 0); anim.valueState.value = 20f; c.compose(block, 0)
        assertEquals(10, off())
        enabled = false; c.compose(block, 0)
        assertEquals(20, off())
        val press = PressInteraction(); val host = InteractionHost().also { it.interactions = tracker }; val lambda = StateNotifyLambda(host, press, null, 2)
        // Running the press step twice still records the press only once. A pressed, enabled
        // toggle gives an offset of 64, and the step with 0 removes the press again.
        lambda.invokeSuspend(Unit); lambda.invokeSuspend(Unit)
        assertEquals(listOf(press), tracker.pressed)
        enabled = true; c.compose(block, 0)
        assertEquals(64, off())
        StateNotifyLambda(host, press, null, 0).invokeSuspend(Unit)
        assertTrue(tracker.pressed.isEmpty())
    }

    @Test fun textLabelAndPanelResolveColors() {
        val root = LayoutNode()
        val red = 0xFFFF0000L shl 32; val blue = 0xFF0000FFL shl 32; val link = 0xFF00FF00L shl 32
        val u = TextUnits.UNSPECIFIED; val plain = TextStyleSpec(16L, u, null, null, u, u, 0)
        composer(root).compose({ k, _ ->
            val c = k as UiComposerImpl
            // The label reads the default text style that Text provides, so it inherits red and a
            // font size of 14 sp.
            ComposeWidgets.Text(TextStyleSpec(red, u, null, null, u, u, 0),
                { k2, _ -> ComposeWidgets.Label("a", null, 16L, 0, 0, null, 0, 0, false, 0, 0,
                    (k2 as UiComposerImpl).consume(ComposeWidgets.defaultTextStyle) as TextStyleSpec, k2, 0, 2 or 4 or 0x400) }, c, 0)
            ComposeWidgets.Label("b", EmptyPipeline.INSTANCE, blue, 0, 0, TextAlignment(3), 0, 0, false, 0, 0, plain, c, 0, 0)
            // These labels pass 16L instead of a color: "c" takes blue from the content color
            // local, while the panel takes link styling from the link color local.
            Contexts.provide(ContentColors.LOCAL.provides(ColorValue(blue)), { k2, _ ->
                ComposeWidgets.Label("c", null, 16L, 0, 0, null, 0, 0, false, 0, 0, plain, k2, 0, 6) }, c, 0)
            Contexts.provide(LinkColorLocals.LOCAL.provides(LinkColors(link)), { k2, _ ->
                ComposeWidgets.Panel(RichText("d", null), null, red, 0, 0, 0, 0, false, 0, 0, null, null, plain, k2, 0) }, c, 0)
        }, 0)
        val texts = root.kids().map { it.el<TextElement>().single() }
        assertEquals(listOf(red, blue, blue, red), texts.map { it.style.color })
        assertEquals(TextUnits.sp(14), texts[0].style.fontSize)
        // Label "b" uses its explicit blue and alignment 3, with defaults of unlimited max lines,
        // one min line and soft wrap.
        assertEquals(listOf(3, Int.MAX_VALUE, 1, true), texts[1].run { listOf(style.textAlign, maxLines, minLines, softWrap) })
        val styles = (texts[3].text as RichText).linkStyles!!.style!!
        assertEquals(listOf(link, TextDecorations.UNDERLINE), listOf(styles.color, styles.decoration))
    }

    @Test fun nodeApplierOperations() {
        val root = LayoutNode()
        val app = LayoutNodeAdapter().also { it.primary = root; it.current = root; it.secondary = ArrayList<Any?>() }
        val n = List(5) { LayoutNode() }
        n.forEachIndexed { i, x -> app.insertNode(i, x) }
        val child = LayoutNode()
        // withParent makes n[0] the current node for the insert, and pop returns to root.
        app.withParent(n[0]); app.insertNode(0, child); app.pop()
        assertSame(n[0], child.parent); assertSame(root, app.current)
        // moveNodes takes from, to and count: moving two from index 3 to 0 gives 3, 4, 0, 1, 2,
        // and moving two from 0 to 4 restores the order.
        app.moveNodes(3, 0, 2)
        assertEquals(listOf(3, 4, 0, 1, 2), root.kids().map { n.indexOf(it) })
        app.moveNodes(0, 4, 2)
        assertEquals(listOf(0, 1, 2, 3, 4), root.kids().map { n.indexOf(it) })
        // Removed nodes lose their parent.
        app.removeNodes(1, 2)
        assertEquals(listOf(n[0], n[3], n[4]), root.kids()); assertEquals(null, n[1].parent)
        // clearAndPush empties root's children and sets root as current again.
        app.withParent(n[0]); app.clearAndPush()
        assertSame(root, app.current); assertTrue(root.kids().isEmpty() && n[0].parent == null)
    }

    @Test fun applierKindsAndPieces() {
        val q = LayoutNodeAdapter(3.toByte())
        val a = LayoutNode(); val b = LayoutNode().also { it.lookaheadRoot = Any() }
        // The three invalidations leave a in every queue, while b, which has a lookahead root,
        // appears only in the third.
        q.invalidateNode(a, Invalidation.Measurement); q.invalidateNode(b, Invalidation.Placement)
        q.invalidateNode(a, Invalidation.LookaheadPlacement)
        assertEquals(listOf(setOf(a), setOf(a), setOf(b, a)), listOf(q.primary, q.secondary, q.current).map { (it as NodeQueue).set })
        assertTrue(q.hasPendingChanges())
        val m = LayoutNodeAdapter(8.toByte())
        // The entry is stored under a key made of class name, qualifier and scope, joined by
        // colons, and findByKey must return that same object.
        val entry = object : InstanceFactoryEntry {}; (m.secondary as ConcurrentHashMap<Any, Any>)["java.lang.String:q:null"] = entry
        assertSame(entry, m.findByKey(ReflectionSupport.kotlinClass(String::class.java), object : DefinitionQualifier { override fun getValue() = "q" }, null))
        var v = 1; var pv = 1
        val done = LayoutNodeAdapter(object : ObservableValue { override fun getValue() = v },
            LayoutNodeAdapter(object : ObservableValue { override fun getValue() = pv }, null))
        // isDone is false while both values are unchanged and true once either of them changes.
        assertEquals(listOf(false, true, true), listOf(done.isDone(), done.also { pv = 2 }.isDone(), done.also { pv = 1; v = 2 }.isDone()))
        val c = composer(LayoutNode()); val seen = ArrayList<KeyedValue>()
        var k2 = ValueKey("k"); var flags = 0
        val block = ObjIntConsumer<UiComposer> { k, _ -> seen.add(RememberedValues.rememberValue(k2, k, flags)) }
        // The same key with the same flags returns the same value; flags of 4 give a new one, and
        // a new key is kept as the value's key.
        c.compose(block, 0); c.compose(block, 0); flags = 4; c.compose(block, 0); flags = 0; k2 = ValueKey("j"); c.compose(block, 0)
        assertSame(seen[0], seen[1]); assertNotEquals(seen[1], seen[2]); assertSame(k2, seen[3].key)
        val log = ArrayList<String>(); val pair = PairedActions({ log.add("release") }, { log.add("cancel") })
        // With both sides set, the task runs cancel; with only the second side set, it runs
        // release.
        CleanupTask(EitherHolder().also { it.first = 1; it.second = 2 }, pair, 0).run()
        CleanupTask(EitherHolder().also { it.second = 2 }, pair, 0).run()
        assertEquals(listOf("cancel", "release"), log)
        val enc = LevelRangeEncoder(FormatConfig())
        // formatRange writes the digits at the given level: 123 at 4 becomes 1230000, longer or
        // smaller values switch to E notation, and 12 at -4 stays plain as 0.0012.
        assertEquals(listOf("1230000", "1.234E7", "0.0012", "1.2E-4"), listOf(LevelContext("123", 4),
            LevelContext("1234", 4), LevelContext("12", -4), LevelContext("12", -5)).map { enc.formatRange(it) })
    }
}
