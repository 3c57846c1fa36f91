package unnamed;

public final class LazyValue2 implements ValueSupplier {
    public final byte kind;
    public final ScopeState scopeState;

    public LazyValue2(ScopeState scopeState, byte kind) {
        this.kind = kind;
        this.scopeState = scopeState;
    }

    @Override
    public final Object get() {
        byte kind = this.kind;
        boolean fallback = false;
        ScopeState scopeState = this.scopeState;
        switch (kind) {
            // Kinds 0 and 1 behave the same way: false without a scopeState, otherwise the kind 2
            // result.
            case 0:
                if (scopeState != null) {
                    return ((Boolean) new LazyValue2(scopeState, (byte) 2).get()).booleanValue();
                }
                return fallback;
            case 1:
                if (scopeState != null) {
                    return ((Boolean) new LazyValue2(scopeState, (byte) 2).get()).booleanValue();
                }
                return fallback;
            default:
                // Kind 2 needs a non-null scopeState. It compares the state's text with the
                // current entry's text; a missing value or entry compares against null.
                RichText stateText = scopeState.text;
                ScopeValue value = (ScopeValue) scopeState.valueState.getValue();
                ScopeEntry entry = value != null ? value.entry : null;
                return Flows.areEqual(stateText, entry != null ? entry.text : null);
        }
    }
}
