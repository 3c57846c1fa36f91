/*
 * Callback applied to one observer entry of an ObserverRegistry. It moves that observer's tracked
 * Lifecycle state one event at a time toward the registry's current state. Mode 0 moves the state
 * down with downFrom while it is above the current state, and any other mode moves it up with
 * upFrom while it is below. A pass stops when the target is reached, when the registry flags a new
 * event, or when the observer is gone from the map. pendingStates holds a state while its event is
 * dispatched and is popped afterwards.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;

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
        byte bb = this.mode;
        Object result = Unit.INSTANCE;
        StateOwner owner = this.owner;
        ObserverRegistry registry = this.registry;
        Map.Entry entry = (Map.Entry) obj;
        switch (bb) {
            case 0: {
                entry.getClass();
                LifecycleObserver key = (LifecycleObserver) entry.getKey();
                TrackedObserver tracked = (TrackedObserver) entry.getValue();
                while (true) {
                    Lifecycle.State state = tracked.state;
                    Lifecycle.State state2 = registry.currentState;
                    ArrayList pendingStates = registry.pendingStates;
                    // Checked on every pass because dispatchEvent runs observer code that may
                    // change currentState or set newEventOccurred; this pass then stops and leaves
                    // the rest to the registry.
                    if (state.compareTo(state2) <= 0 || registry.newEventOccurred) {
                        return result;
                    }
                    LayoutNodeAdapter layoutNodeAdapter = registry.observers;
                    key.getClass();
                    // An observer removed during its own callback gets no further events from this
                    // pass.
                    if (!((ObserverMap) layoutNodeAdapter.primary).contains(key)) {
                        return result;
                    }
                    Lifecycle.Event.Companion companion = Lifecycle.Event.Companion;
                    Lifecycle.State state3 = tracked.state;
                    companion.getClass();
                    // Example: downFrom(RESUMED) is ON_PAUSE, whose target state is STARTED.
                    Lifecycle.Event event = companion.downFrom(state3);
                    if (event == null) {
                        break;
                    }
                    // The down path pushes the target state before dispatching; the up path below
                    // pushes the state being left instead.
                    pendingStates.add(event.getTargetState());
                    tracked.dispatchEvent(owner, event);
                    Lists.removeLast(pendingStates);
                }
                // Reached only when no event exists from the tracked state; the state and the
                // message prefix go to Checks.stateError, and null is returned.
                Checks.stateError(tracked.state, "no event down from ");
                result = null;
                return result;
            }
            default: {
                entry.getClass();
                LifecycleObserver key = (LifecycleObserver) entry.getKey();
                TrackedObserver tracked = (TrackedObserver) entry.getValue();
                while (true) {
                    Lifecycle.State state4 = tracked.state;
                    Lifecycle.State state5 = registry.currentState;
                    ArrayList pendingStates = registry.pendingStates;
                    if (state4.compareTo(state5) >= 0 || registry.newEventOccurred) {
                        return result;
                    }
                    LayoutNodeAdapter layoutNodeAdapter2 = registry.observers;
                    key.getClass();
                    if (!((ObserverMap) layoutNodeAdapter2.primary).contains(key)) {
                        return result;
                    }
                    pendingStates.add(tracked.state);
                    Lifecycle.Event.Companion companion2 = Lifecycle.Event.Companion;
                    Lifecycle.State state6 = tracked.state;
                    companion2.getClass();
                    // Example: upFrom(INITIALIZED) is ON_CREATE and upFrom(CREATED) is ON_START,
                    // so an observer can take several passes to reach STARTED.
                    Lifecycle.Event event = companion2.upFrom(state6);
                    if (event == null) {
                        break;
                    }
                    tracked.dispatchEvent(owner, event);
                    Lists.removeLast(pendingStates);
                }
                Checks.stateError(tracked.state, "no event up from ");
                result = null;
                return result;
            }
        }
    }
}
