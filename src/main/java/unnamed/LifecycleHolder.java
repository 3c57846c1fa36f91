/*
 * Pairs a Lifecycle with a mutable list of RegistryObserver entries, starting empty, that callers
 * fill.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;

public final class LifecycleHolder {
    public final Lifecycle lifecycle;
    public final ArrayList<RegistryObserver> observers = new ArrayList<>();

    public LifecycleHolder(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }
}
