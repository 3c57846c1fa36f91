/*
 * Keeps the bookkeeping for activity results keyed by string. Each key gets a unique random
 * request code, launched keys are listed, and results that arrive while no observer is listed for
 * their key are parked in a Bundle. dispatchResult maps an incoming request code back to its key,
 * then either calls the listed RegistryObserver's callback or stores the result for that
 * observer's next ON_START. restore refills the maps from saved state.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class ResultRegistry {
    public final Activity activity;
    public final LinkedHashMap<String, Integer> keyToRequestCode = new LinkedHashMap<>();
    public final LinkedHashMap<String, RegistryObserver> keyToCallback = new LinkedHashMap<>();
    public final LinkedHashMap<String, LifecycleHolder> lifecycleHolders = new LinkedHashMap<>();
    public final ArrayList<String> launchedKeys = new ArrayList<>();
    public final Bundle pendingResults = new Bundle();
    private final Random random = new Random();

    public ResultRegistry(Activity activity) {
        this.activity = activity;
    }

    public void registerKey(String key) {
        // Registering a key twice keeps its first code.
        if (keyToRequestCode.containsKey(key)) {
            return;
        }
        // nextInt(2147418112) yields 0 to 2147418111, so adding 65536 gives codes from 65536 up to
        // 2147483647, which is Integer.MAX_VALUE. Drawing again until the code is unused keeps
        // codes unique across keys.
        int code = random.nextInt(2147418112) + 65536;
        while (keyToRequestCode.containsValue(code)) {
            code = random.nextInt(2147418112) + 65536;
        }
        keyToRequestCode.put(key, code);
    }

    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        for (Map.Entry<String, Integer> entry : keyToRequestCode.entrySet()) {
            // Comparing the Integer with an int unboxes it, so this is a numeric match. Only the
            // first key holding this code is handled, and false is returned when no key matches.
            if (entry.getValue() == requestCode) {
                String key = entry.getKey();
                launchedKeys.remove(key);
                RegistryObserver observer = keyToCallback.get(key);
                // No observer is listed for the key, for example while its owner is stopped, so
                // the raw result waits in pendingResults under the key.
                if (observer == null) {
                    pendingResults.putParcelable(key, new ActivityResult(data, resultCode));
                } else {
                    observer.callback.onActivityResult(observer.contract.parseResult(resultCode, data));
                }
                return true;
            }
        }
        return false;
    }

    public void restore(Bundle state) {
        if (state == null) {
            return;
        }
        // Codes and keys are saved as two parallel lists, and the i-th key gets the i-th code, so
        // both lists must keep the same order.
        ArrayList<Integer> codes = state.getIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS");
        ArrayList<String> keys = state.getStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS");
        for (int i = 0; i < keys.size(); i++) {
            keyToRequestCode.put(keys.get(i), codes.get(i));
        }
        launchedKeys.addAll(state.getStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS"));
        pendingResults.putAll(state.getBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT"));
    }
}
