package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Random;

public class ResultRegistry {
    public final LinkedHashMap<String, Integer> keyToRequestCode = new LinkedHashMap<>();
    public final LinkedHashMap<String, RegistryObserver> keyToCallback = new LinkedHashMap<>();
    public final LinkedHashMap<String, LifecycleHolder> lifecycleHolders = new LinkedHashMap<>();
    public final ArrayList<String> launchedKeys = new ArrayList<>();
    public final Bundle pendingResults = new Bundle();
    private final Random random = new Random();

    public void registerKey(String key) {
        if (keyToRequestCode.containsKey(key)) {
            return;
        }
        int code = random.nextInt(2147418112) + 65536;
        while (keyToRequestCode.containsValue(code)) {
            code = random.nextInt(2147418112) + 65536;
        }
        keyToRequestCode.put(key, code);
    }
}
