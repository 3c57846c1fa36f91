/*
 * Lazily fetches an activity's dependency from the global container: kind 3 gives the
 * LedDeviceController, kind 4 the ApkDownloader, and every other kind the DeviceOwnerManager.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ActivityLazyInitializer implements Function0<Object> {
    public final byte kind;

    public ActivityLazyInitializer(ComponentActivityBase activity, byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 3:
                return GlobalKoin.koin.get(LedDeviceController.class);
            case 4:
                return GlobalKoin.koin.get(ApkDownloader.class);
            default:
                return GlobalKoin.koin.get(DeviceOwnerManager.class);
        }
    }
}
