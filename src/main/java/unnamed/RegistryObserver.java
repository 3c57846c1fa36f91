/*
 * Ties one registered result key to a lifecycle. While the owner is started, the observer sits in
 * the registry's keyToCallback map, so ResultRegistry.dispatchResult hands results straight to the
 * callback. After ON_STOP it is removed, and results for the key are parked in pendingResults
 * instead. On each ON_START a parked result is taken out, parsed by the contract and delivered.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class RegistryObserver implements LifecycleEventObserver {
    public final ResultRegistry registry;
    public final String key;
    public final ResultCallback callback;
    public final ResultContract contract;

    public RegistryObserver(ResultRegistry registry, String key, ResultCallback callback, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            registry.keyToCallback.put(key, this);
            // The parked result is removed before the callback runs, so a later ON_START does not
            // deliver it a second time.
            if (registry.pendingResults.containsKey(key)) {
                ActivityResult result = registry.pendingResults.getParcelable(key);
                registry.pendingResults.remove(key);
                callback.onActivityResult(contract.parseResult(result.resultCode, result.data));
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            // From here until the next ON_START, dispatchResult finds no observer for this key and
            // stores results in pendingResults.
            registry.keyToCallback.remove(key);
        }
    }
}
