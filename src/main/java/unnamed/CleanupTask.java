package unnamed;

/**
 * kind decides what owner and target are. Kind 0 is an EitherHolder with PairedActions, kind 1 is
 * a Registry with an entry, and any other kind is a ScopeState with a handler key.
 */
public final class CleanupTask extends Action {
    public final byte kind;
    public final Object owner;
    public final Object target;

    public CleanupTask(Object owner, Object target, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                EitherHolder holder = (EitherHolder) this.owner;
                PairedActions actions = (PairedActions) this.target;
                // The action opposite the set side is stopped, and first wins if both are set.
                // Neither side set is an illegal state.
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
                Registry registry = (Registry) this.owner;
                RegistryEntry entry = (RegistryEntry) this.target;
                registry.entries.remove(entry);
                return;
            default:
                ScopeState state = (ScopeState) this.owner;
                LazyValue key = (LazyValue) this.target;
                state.handlers.remove(key);
                return;
        }
    }
}
