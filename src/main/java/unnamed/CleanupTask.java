/*
 * Action whose run step is chosen by kind, with owner and target cast to the types that kind
 * expects. Kind 0 settles a pair of actions according to which side of an EitherHolder is set.
 * Kind 1 removes an entry from a Registry, and any other kind removes a LazyValue handler from a
 * ScopeState. Passing objects that don't match the kind fails with a ClassCastException at the
 * cast.
 */
package unnamed;

public final class CleanupTask extends Action {
    public final byte kind;
    public final Object owner;
    public final Object target;

    public CleanupTask(Object state, Object scope, byte kind) {
        this.kind = kind;
        this.owner = state;
        this.target = scope;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        Object obj = this.target;
        Object obj2 = this.owner;
        switch (kind) {
            case 0:
                EitherHolder holder = (EitherHolder) obj2;
                PairedActions actions = (PairedActions) obj;
                // A set first side cancels the second action, a set second side releases the
                // first, and if neither side is set the call reports an illegal state.
                if (holder.first != null) {
                    actions.secondAction.cancel();
                    return;
                } else if (holder.second != null) {
                    actions.firstAction.release();
                    return;
                } else {
                    Errors.illegalState("Unreachable");
                    return;
                }
            case 1:
                Registry registry = (Registry) obj2;
                RegistryEntry entry = (RegistryEntry) obj;
                registry.entries.remove(entry);
                return;
            default:
                ScopeState state = (ScopeState) obj2;
                LazyValue key = (LazyValue) obj;
                state.handlers.remove(key);
                return;
        }
    }
}
