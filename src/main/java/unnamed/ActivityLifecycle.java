/*
 * Adapts a lifecycle owner to the Lifecycle API by forwarding observer changes and events to an
 * ObserverRegistry, which also supplies the reported current state.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/** The activity's lifecycle: its observers are kept and stepped by an ObserverRegistry. */
public final class ActivityLifecycle extends Lifecycle {
    public final LifecycleOwner owner;
    /**
     * Last event's target state, kept beside the registry's own; getCurrentState reads the
     * registry, not this field.
     */
    public Lifecycle.State state = Lifecycle.State.INITIALIZED;
    public final ObserverRegistry registry;

    public ActivityLifecycle(LifecycleOwner owner) {
        this.owner = owner;
        // The registry sees the owner's lifecycle only through this callback, read on each call.
        this.registry = new ObserverRegistry(new StateOwner() {
            @Override
            public Lifecycle getLifecycle() {
                return owner.getLifecycle();
            }
        });
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        registry.addObserver(observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        registry.removeObserver(observer);
    }

    @Override
    public Lifecycle.State getCurrentState() {
        return registry.currentState;
    }

    public void handleEvent(Lifecycle.Event event) {
        // ON_PAUSE, for example, records STARTED before observers are stepped.
        state = event.getTargetState();
        registry.handleLifecycleEvent(event);
    }
}
