/*
 * Routes each LED event to one controller, chosen by the device's Build.MANUFACTURER compared
 * case-insensitively. For one manufacturer, a Build.MODEL substring test sends some models to the
 * first branch's controller instead. The five controllers are LazyValue holders, so only the one
 * picked is created, on its first use. When no manufacturer matches, the manufacturer/model pair
 * is reported once through the Sentry library with both values as extras. Later events from that
 * device return at once. Every path returns Unit or the suspension marker.
 */
package unnamed;

import android.os.Build;

import io.sentry.SentryLevel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.text.StringsKt;

public final class LedDeviceController implements Repository {
    public final LazyValue philipsController;
    public final LazyValue prodvxController;
    public final LazyValue qbicController;
    public final LazyValue iiyamaController;
    public final LazyValue rockchipController;
    /**
     * Keys of the form manufacturer + "/" + model that have already been reported; entries are
     * never removed.
     */
    public final LinkedHashSet reportedDevices = new LinkedHashSet();

    public LedDeviceController(LazyValue rockchip, LazyValue iiyama, LazyValue qbic, LazyValue prodvx, LazyValue philips, ErrorReporter reporter) {
        this.rockchipController = rockchip;
        this.iiyamaController = iiyama;
        this.qbicController = qbic;
        this.prodvxController = prodvx;
        this.philipsController = philips;
    }

    @Override
    public final Object handle(LedEvent ledEvent, SuspendContinuation continuation) {
        String manufacturer = Build.MANUFACTURER;
        // getClass() serves only as a null check on the manufacturer string.
        manufacturer.getClass();
        Locale locale = Locale.ROOT;
        // Both sides are uppercased with Locale.ROOT, so "AbC" and "abc" match and the device's
        // own locale cannot change the comparison.
        String upperManufacturer = manufacturer.toUpperCase(locale);
        if (upperManufacturer.equals("rockchip".toUpperCase(locale))) {
            // Controllers are lazy, so only the matched one is created; COROUTINE_SUSPENDED passes
            // through, and any other result becomes Unit.
            Object result = ((RockchipLedController) this.rockchipController.getValue()).handle(ledEvent, continuation);
            return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
        } else {
            if (upperManufacturer.equals("iiyama".toUpperCase(locale))) {
                String model = Build.MODEL;
                model.getClass();
                String upperModel = model.toUpperCase(locale);
                // Case-insensitive substring test: any model containing the fixed code goes to the
                // first branch's controller rather than this manufacturer's own one.
                if (StringsKt.contains(upperModel, "TW1025LASC".toUpperCase(locale), false)) {
                    Object result = ((RockchipLedController) this.rockchipController.getValue()).handle(ledEvent, continuation);
                    return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
                } else {
                    Object result = ((IiyamaLedController) this.iiyamaController.getValue()).handle(ledEvent, continuation);
                    return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
                }
            } else {
                if (upperManufacturer.equals("qbic".toUpperCase(locale))) {
                    Object result = ((LedHttpController) this.qbicController.getValue()).handle(ledEvent, continuation);
                    return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
                }
                if (upperManufacturer.equals("prodvx".toUpperCase(locale))) {
                    Object result = ((LedController) this.prodvxController.getValue()).handle(ledEvent, continuation);
                    return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
                }
                if (upperManufacturer.equals("philips".toUpperCase(locale))) {
                    Object result = ((LedSocketController) this.philipsController.getValue()).handle(ledEvent, continuation);
                    return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
                }
                String model = Build.MODEL;
                // Example: manufacturer "A" and model "B1" give the key "A/B1", so that pair is
                // reported once per controller instance.
                String deviceKey = manufacturer + "/" + model;
                // Each unsupported device is reported only once
                if (!this.reportedDevices.add(deviceKey)) {
                    return Unit.INSTANCE;
                }
                String message = "Unsupported LED device: no controller for manufacturer '" + manufacturer + "'";
                Pair[] pairs = {new Pair("led_device_manufacturer", manufacturer), new Pair("led_device_model", model)};
                // Map sized for the two extras; LinkedHashMap keeps the manufacturer before the
                // model.
                Map map = new LinkedHashMap<>(Maps.capacityFor(2));
                for (int i = 0; i < 2; i++) {
                    Pair pair = pairs[i];
                    map.put(pair.getFirst(), pair.getSecond());
                }
                EventDetails sentryEvent = new EventDetails(SentryLevel.WARNING, map, (byte) 0);
                io.sentry.f1 hub = io.sentry.i4.getCurrentScopes();
                // The message goes to captureMessage with level INFO and the event details
                // carrying the extras map.
                hub.captureMessage(message, SentryLevel.INFO, sentryEvent);
                return Unit.INSTANCE;
            }
        }
    }
}
