package unnamed;

import android.os.Build;

import io.sentry.SentryLevel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Routes each LED event to a controller chosen by device manufacturer, and reports unmatched
 * devices through Sentry.
 */
public final class LedDeviceController implements Repository {
    public final LazyValue philipsController;
    public final LazyValue prodvxController;
    public final LazyValue qbicController;
    public final LazyValue iiyamaController;
    public final LazyValue rockchipController;
    public final LinkedHashSet reportedDevices = new LinkedHashSet();

    /**
     * Argument order differs from field order: the first lazy value fills rockchipController and
     * the fifth fills philipsController.
     */
    public LedDeviceController(LazyValue lazyValue, LazyValue lazyValue2, LazyValue lazyValue3, LazyValue lazyValue4, LazyValue lazyValue5, ErrorReporter reporter) {
        this.rockchipController = lazyValue;
        this.iiyamaController = lazyValue2;
        this.qbicController = lazyValue3;
        this.prodvxController = lazyValue4;
        this.philipsController = lazyValue5;
    }

    @Override
    public final Object handle(LedEvent ledEvent, SuspendContinuation continuation) {
        // Null-checks the manufacturer; both sides are upper-cased with Locale.ROOT, so matching
        // ignores case and the device locale.
        String str = Build.MANUFACTURER;
        str.getClass();
        Locale locale = Locale.ROOT;
        String upperCase2 = str.toUpperCase(locale);
        upperCase2.getClass();
        String upperCase3 = "rockchip".toUpperCase(locale);
        upperCase3.getClass();
        if (upperCase2.equals(upperCase3)) {
            // Controllers are lazy, so only the matched one is created; COROUTINE_SUSPENDED passes
            // through, and any other result becomes UnitResult.
            Object a = ((RockchipLedController) this.rockchipController.getValue()).handle(ledEvent, continuation);
            return a != CoroutineSingletons.COROUTINE_SUSPENDED ? UnitResult.instance : a;
        } else {
            String upperCase4 = "iiyama".toUpperCase(locale);
            upperCase4.getClass();
            if (upperCase2.equals(upperCase4)) {
                String str2 = Build.MODEL;
                str2.getClass();
                String upperCase5 = str2.toUpperCase(locale);
                upperCase5.getClass();
                String upperCase6 = "TW1025LASC".toUpperCase(locale);
                upperCase6.getClass();
                // One model under this manufacturer is routed to rockchipController instead,
                // matched as a substring of the upper-cased model.
                if (StringMatching.containsText(upperCase5, upperCase6, false)) {
                    Object a2 = ((RockchipLedController) this.rockchipController.getValue()).handle(ledEvent, continuation);
                    return a2 != CoroutineSingletons.COROUTINE_SUSPENDED ? UnitResult.instance : a2;
                } else {
                    Object a3 = ((IiyamaLedController) this.iiyamaController.getValue()).handle(ledEvent, continuation);
                    return a3 != CoroutineSingletons.COROUTINE_SUSPENDED ? UnitResult.instance : a3;
                }
            } else {
                String upperCase7 = "qbic".toUpperCase(locale);
                upperCase7.getClass();
                if (upperCase2.equals(upperCase7)) {
                    Object a4 = ((LedHttpController) this.qbicController.getValue()).handle(ledEvent, continuation);
                    return a4 != CoroutineSingletons.COROUTINE_SUSPENDED ? UnitResult.instance : a4;
                }
                String upperCase8 = "prodvx".toUpperCase(locale);
                upperCase8.getClass();
                if (upperCase2.equals(upperCase8)) {
                    Object a5 = ((LedController) this.prodvxController.getValue()).handle(ledEvent, continuation);
                    return a5 != CoroutineSingletons.COROUTINE_SUSPENDED ? UnitResult.instance : a5;
                }
                String upperCase9 = "philips".toUpperCase(locale);
                upperCase9.getClass();
                if (upperCase2.equals(upperCase9)) {
                    Object a6 = ((LedSocketController) this.philipsController.getValue()).handle(ledEvent, continuation);
                    return a6 != CoroutineSingletons.COROUTINE_SUSPENDED ? UnitResult.instance : a6;
                }
                String str3 = Build.MODEL;
                // The key joins the raw manufacturer and model, so different models from one
                // manufacturer are reported separately.
                String str4 = str + "/" + str3;
                // Each unsupported device is reported only once
                if (!this.reportedDevices.add(str4)) {
                    return UnitResult.instance;
                }
                String message = Strings.concat("Unsupported LED device: no controller for manufacturer '", str, "'");
                KeyValuePair[] pairs = {new KeyValuePair("led_device_manufacturer", str), new KeyValuePair("led_device_model", str3)};
                // Manufacturer and model are added as extras, in that order, to a map sized for
                // two entries.
                Map map = new LinkedHashMap<>(Maps.capacityFor(2));
                for (int i = 0; i < 2; i++) {
                    KeyValuePair pair = pairs[i];
                    map.put(pair.first, pair.second);
                }
                EventDetails sentryEvent = new EventDetails(SentryLevel.WARNING, map, (byte) 0);
                io.sentry.f1 hub = io.sentry.i4.getCurrentScopes();
                // The message is captured through the Sentry hub at INFO level, with WARNING set
                // in the attached event details.
                hub.captureMessage(message, SentryLevel.INFO, sentryEvent);
                return UnitResult.instance;
            }
        }
    }
}
