/*
 * Drives the LED status view model, its blink loop, the kiosk screen and the maker-specific LED
 * controllers under Robolectric. The paused main looper only runs posted work when idle() advances
 * its clock. Status strings become LED states, and LED states reach a Repository as LedEvent
 * values. A device controller picks a single controller from the build's maker and model. Tests
 * read controllers from GlobalKoin; tearDown clears that and the other process-wide settings
 * through AppState.reset and removes every Timber tree, so the next test starts clean.
 */
package unnamed

import android.os.Looper
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import com.norvanix.kiosk.app.KioskActivity
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class LedTest {
    /**
     * recorder stores the colour for each LedOn and the event's simple class name, such as
     * LedDark, for every other event.
     */
    private val sent = mutableListOf<String>()
    private val recorder = object : Repository {
        override suspend fun onEvent(event: LedEvent) {
            sent += if (event is LedOn) event.color else event.javaClass.simpleName
        }
    }

    @After
    fun tearDown() {
        AppState.reset()
        Timber.uprootAll()
    }

    /**
     * Advances the main looper's clock by millis and runs everything due by then; with 0 it runs
     * only work that is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Feeds one status line and returns the resulting solid colour, or null when the new state is
     * not a SolidLed.
     */
    private fun color(vm: DeviceViewModel, status: String): String? {
        vm.onEvent(StatusReceived(status))
        return (vm.ledState.value as? SolidLed)?.color
    }

    @Test
    fun panelEventsSetTheLedStateEmitEffectsAndRunActions() {
        var primary = 0
        var secondary = 0
        // The second and third lambdas count calls, which the test later expects to be one each
        // after PrimaryAction and SecondaryAction.
        val vm = DeviceViewModel({}, { primary++ }, { secondary++ })
        val effects = mutableListOf<Any>()
        // The collector is started before any effect is requested, and effects are only checked
        // after idle() has run the pending work.
        vm.scope.launch { vm.effects.collect { effects += it } }
        assertEquals("#FF0000", color(vm, "LED_STATUS: OCCUPIED"))
        assertEquals("#FFFF00", color(vm, "LED_STATUS: PENDING_CHECK_IN"))
        assertEquals("#00FF00", color(vm, "LED_STATUS: AVAILABLE"))
        assertEquals("#FFFFFF", color(vm, "LED_STATUS: SETUP"))
        val before = vm.ledState.value
        vm.onEvent(StatusReceived("LED_STATUS: BUSY"))
        // An unknown status keeps the same state object in place rather than replacing it.
        assertSame(before, vm.ledState.value)
        vm.onEvent(StatusReceived("LED_STATUS: SETUP_IN_PROGRESS"))
        assertTrue(vm.ledState.value is AnimatedLed)
        vm.onEvent(MessageRequested("hello"))
        vm.onEvent(EffectRequested)
        vm.onEvent(PrimaryAction)
        vm.onEvent(SecondaryAction)
        vm.onEvent(SetFlag)
        idle()
        assertEquals("hello", (effects[0] as MessageEffect).message)
        assertSame(SimpleEffect, effects[1])
        // Only MessageRequested and EffectRequested add effects, so there are two, and each action
        // ran its callback exactly once.
        assertEquals(listOf(1, 1, 2), listOf(primary, secondary, effects.size))
        assertTrue(vm.flag.value)
    }

    @Test
    fun tapsSelectionAndDelayedEventsFollowTheirRules() {
        var multiTaps = 0
        var started = 0
        // updates counts a start and then suspends forever, so each run stays active until it is
        // cancelled; this lets the test see an earlier run cancelled.
        val vm = DeviceViewModel({ multiTaps++ }, updates = { started++; awaitCancellation() })
        val effects = mutableListOf<Any>()
        vm.scope.launch { vm.effects.collect { effects += it } }
        // The count starts over after the fifth tap.
        repeat(9) { vm.onEvent(Tapped()) }
        // Nine taps reach the fifth tap once, and the remaining four do not reach five again, so
        // the multi-tap callback ran once.
        assertEquals(1, multiTaps)

        vm.onEvent(SetFlag)
        vm.onEvent(ItemSelected("a"))
        vm.onEvent(ItemSelected("b"))
        idle()
        val first = vm.updatesJob!!
        // Selecting "b" right after "a" leaves a single update run (started is 1), and a selection
        // clears the flag that was set just before.
        assertEquals(listOf("b", false, 1), listOf(vm.selectedItem.value, vm.flag.value, started))
        vm.onEvent(StopUpdates)
        vm.onEvent(ItemSelected("c"))
        idle()
        // StopUpdates cancels the running job, and the next selection starts a fresh run, which
        // brings started to 2.
        assertTrue(first.isCancelled)
        assertEquals(2, started)

        vm.onEvent(DelayedEvent(1000, EffectRequested))
        idle(500)
        vm.onEvent(DelayedEvent(1000, MessageRequested("later")))
        idle(2000)
        // Only "later" arrives: the second DelayedEvent, sent 500 ms into the first one's 1000 ms
        // wait, causes the pending EffectRequested to be dropped.
        assertEquals(listOf("later"), effects.map { (it as MessageEffect).message })
    }

    @Test
    fun animatedStateBlinksUntilTheNextState() {
        val vm = DeviceViewModel({})
        vm.showOn(recorder)
        vm.ledState.value = AnimatedLed()
        idle()
        // Setting AnimatedLed sends white at once; 1500 ms later LedDark follows, and at 3000 ms
        // white is sent again.
        assertEquals(listOf("#FFFFFF"), sent)
        idle(1500)
        assertEquals(listOf("#FFFFFF", "LedDark"), sent)
        idle(1500)
        vm.ledState.value = SolidLed("#00FF00")
        idle(4000)
        // After the solid state replaces the animation, 4000 ms of idling add only the green
        // colour, so the blink loop stopped when the state changed.
        assertEquals(listOf("#FFFFFF", "LedDark", "#FFFFFF", "#00FF00"), sent)
    }

    @Test
    fun aRecreatedScreenSendsEachStatusOnceAndADestroyedOneNone() {
        ShadowBuild.setManufacturer("rockchip")
        // recreate() destroys the first activity and builds a new one, so exactly one LedOn below
        // means the old instance no longer forwards statuses.
        val screen = Robolectric.buildActivity(KioskActivity::class.java).setup().recreate()
        val webView = screen.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val client = shadowOf(webView as android.webkit.WebView).webChromeClient
        // The status arrives as a web console message through the web view's chrome client.
        client.onConsoleMessage(ConsoleMessage("LED_STATUS: OCCUPIED", "", 0, ConsoleMessage.MessageLevel.LOG))
        idle()
        val hardware = GlobalKoin.koin!!.get(RockchipLedController::class.java)
        // single() fails if either zero or more than one event was sent.
        assertEquals("#FF0000", (hardware.sent.single() as LedOn).color)
        screen.pause().stop().destroy()
        client.onConsoleMessage(ConsoleMessage("LED_STATUS: AVAILABLE", "", 0, ConsoleMessage.MessageLevel.LOG))
        idle()
        // After destroy, a status sent through the same client adds nothing.
        assertEquals(1, hardware.sent.size)
    }

    @Test
    fun eachMakerIsRoutedToItsOwnControllerAndUnknownOnesReportedOnce() {
        val config = Config(Dispatchers.IO)
        // Each triple holds a maker, a model and the index in makes of the only factory expected
        // to run. The same maker written in different letter case goes to index 0 or 1 depending
        // on the model.
        val makers = listOf(
            Triple("Rockchip", "X", 0), Triple("IIYAMA", "ProLite TW1025LASC-B1", 0), Triple("iiyama", "T2455", 1),
            Triple("QBIC", "BXP", 2), Triple("ProDVX", "APPC", 3), Triple("philips", "10BDL", 4),
        )
        for ((maker, model, index) in makers) {
            ShadowBuild.setManufacturer(maker)
            ShadowBuild.setModel(model)
            val created = mutableListOf<Int>()
            val makes = listOf({ RockchipLedController() }, { IiyamaLedController() },
                { LedHttpController(config, HttpClient(io.ktor.client.HttpClient()), ErrorLogger) }, { LedController() },
                { LedSocketController(config, ErrorLogger) })
            // Each factory is wrapped in a lazy value that records its index when first built, so
            // created shows exactly which controllers the device controller touched.
            val lazies = makes.mapIndexed { i, make -> object : LazyValue {
                val made by lazy { created += i; make() }
                override fun invoke(p: Any?) = made
            } }
            val controller = LedDeviceController(lazies[0], lazies[1], lazies[2], lazies[3], lazies[4], ErrorLogger)
            runBlocking { controller.onEvent(LedIdle) }
            // The maker is the failure message, so a failure names the case that broke.
            assertEquals(maker, listOf(index), created)
        }
        val hub = io.sentry.i4.getCurrentScopes()
        val before = hub.captured.size
        // With null factories and an unknown maker no controller is built; only an error report is
        // captured.
        val controller = LedDeviceController(null, null, null, null, null, ErrorLogger)
        ShadowBuild.setManufacturer("Acme")
        for (model in listOf("K1", "K1", "K2")) {
            ShadowBuild.setModel(model)
            runBlocking { controller.onEvent(LedIdle) }
        }
        // Events for models K1, K1 and K2 give two reports: a repeated maker and model pair is
        // reported once, and a new model reports again.
        assertEquals(before + 2, hub.captured.size)
        val last = hub.captured.last()
        assertEquals("Unsupported LED device: no controller for manufacturer 'Acme'", last[0])
        // The extras of the last report carry the maker and the newest model.
        assertEquals(mapOf("led_device_manufacturer" to "Acme", "led_device_model" to "K2"), (last[2] as EventDetails).extras)
    }

    @Test
    fun httpControllerPutsTheColourToEachListedLedType() {
        val controller = GlobalKoin.koin!!.get(LedHttpController::class.java)
        // The service is created with the types front and back and keeps the last body put for
        // each type; each LedOn must reach both.
        LedHttpService("front", "back").use { service ->
            runBlocking { controller.onEvent(LedOn("#FF8000")) }
            // "#FF8000" becomes red 255, green 128 (0x80) and blue 0.
            val orange = "{\"red\":255,\"green\":128,\"blue\":0}"
            assertEquals(mapOf("front" to orange, "back" to orange), service.colors)
            runBlocking { controller.onEvent(LedDark) }
            assertEquals("{\"red\":0,\"green\":0,\"blue\":0}", service.colors["back"])
            runBlocking { controller.onEvent(LedOff()) }
            val white = "{\"red\":255,\"green\":255,\"blue\":255}"
            // Polls up to 100 times at 50 ms, about five seconds, for LedOff's white to reach
            // front before asserting.
            for (i in 0 until 100) if (service.colors["front"] != white) Thread.sleep(50)
            assertEquals(white, service.colors["front"])
            // listed is 1 after three events, so the list of LED types is fetched once and then
            // reused.
            assertEquals(1, service.listed)
        }
    }

    @Test
    fun httpControllerRules() {
        // Only the first six hex digits become red, green and blue, and the trailing "AA" is
        // ignored; a three-digit colour fails to parse.
        assertEquals(LedColor(255, 128, 0), LedHttpController.parseColor("FF8000AA"))
        assertTrue(runCatching { LedHttpController.parseColor("#FFF") }.isFailure)
        val logged = mutableListOf<Throwable?>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += t }
        })
        val controller = LedHttpController(Config(Dispatchers.IO), HttpClient(io.ktor.client.HttpClient()), ErrorLogger)
        LedHttpService().use { service ->
            runBlocking { repeat(2) { controller.onEvent(LedOn("#FF0000")) } }
            assertEquals(2, service.listed)
        }
        // Nothing is logged while the service answers, even though its list is empty.
        assertTrue(logged.isEmpty())
        runBlocking { controller.onEvent(LedOn("#FF0000")) }
        // Once the service is closed, the failed request is logged once through Timber instead of
        // being thrown.
        assertEquals(1, logged.size)
    }

    @Test
    fun socketControllerSendsOneChecksummedFramePerColour() {
        val controller = GlobalKoin.koin!!.get(LedSocketController::class.java)
        LedSocketService().use { service ->
            runBlocking { controller.onEvent(LedOn("#FF8000")) }
            // One exact frame per colour is expected within five seconds; poll returns null on
            // timeout, which fails the comparison.
            assertArrayEquals(byteArrayOf(7, 1, 0, -1, -128, 0, 0x79), service.frames.poll(5, TimeUnit.SECONDS))
            runBlocking { controller.onEvent(LedDark) }
            assertArrayEquals(byteArrayOf(7, 1, 0, 0, 0, 0, 6), service.frames.poll(5, TimeUnit.SECONDS))
        }
    }
}
