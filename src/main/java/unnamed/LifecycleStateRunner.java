package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;

/**
 * Steps one observer entry toward the registry's current state: mode 0 moves it down, and any
 * other mode moves it up.
 */
public final class LifecycleStateRunner implements UnaryCallback {
    public final ObserverRegistry registry;

    public final byte mode;

    public final StateOwner owner;

    public LifecycleStateRunner(ObserverRegistry registry, StateOwner owner, byte mode) {
        this.mode = mode;
        this.registry = registry;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        switch (this.mode) {
            case 0: {
                entry.getClass();
                LifecycleObserver key = (LifecycleObserver) entry.getKey();
                TrackedObserver tracked = (TrackedObserver) entry.getValue();
                while (true) {
                    ArrayList pendingStates = registry.pendingStates;
                    // Stops once the observer is at or below the current state, or when a new
                    // event has arrived and the sync will restart.
                    if (tracked.state.compareTo(registry.currentState) <= 0 || registry.newEventOccurred) {
                        return Unit.INSTANCE;
                    }
                    key.getClass();
                    // An observer removed during its own dispatch is not stepped further.
                    if (!((ObserverMap) registry.observers.primary).contains(key)) {
                        return Unit.INSTANCE;
                    }
                    Lifecycle.Event event = Lifecycle.Event.Companion.downFrom(tracked.state);
                    if (event == null) {
                        break;
                    }
                    // The target state stays on pendingStates during dispatch, so observers added
                    // meanwhile see it; it is popped afterwards.
                    pendingStates.add(event.getTargetState());
                    tracked.dispatchEvent(owner, event);
                    Lists.removeLast(pendingStates);
                }
                Checks.stateError(tracked.state, "no event down from ");
                return null;
            }
            default: {
                entry.getClass();
                LifecycleObserver key = (LifecycleObserver) entry.getKey();
                TrackedObserver tracked = (TrackedObserver) entry.getValue();
                while (true) {
                    ArrayList pendingStates = registry.pendingStates;
                    // Upward stepping stops at or above the current state, or when a new event
                    // arrives.
                    if (tracked.state.compareTo(registry.currentState) >= 0 || registry.newEventOccurred) {
                        return Unit.INSTANCE;
                    }
                    key.getClass();
                    if (!((ObserverMap) registry.observers.primary).contains(key)) {
                        return Unit.INSTANCE;
                    }
                    // Going up pushes the observer's current state before the event is chosen;
                    // going down pushes the target state instead.
                    pendingStates.add(tracked.state);
                    Lifecycle.Event event = Lifecycle.Event.Companion.upFrom(tracked.state);
                    if (event == null) {
                        break;
                    }
                    tracked.dispatchEvent(owner, event);
                    Lists.removeLast(pendingStates);
                }
                // Reached only when no event leads up from the observer's state; null is returned
                // after the check.
                Checks.stateError(tracked.state, "no event up from ");
                return null;
            }
        }
    }
}
