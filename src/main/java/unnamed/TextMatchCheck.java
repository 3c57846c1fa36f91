/*
 * ValueSupplier that answers whether a ScopeState's text equals the text of the entry in its
 * current ScopeValue. Kinds 0 and 1 return false when there is no ScopeState and otherwise
 * delegate to a kind-2 check. Any other kind does the comparison directly and expects a non-null
 * ScopeState.
 */
package unnamed;

public final class TextMatchCheck implements ValueSupplier {
    public final byte kind;
    public final ScopeState scopeState;

    public TextMatchCheck(ScopeState scopeState, byte kind) {
        this.kind = kind;
        this.scopeState = scopeState;
    }

    @Override
    public final Object get() {
        ScopeState scopeState = this.scopeState;
        switch (this.kind) {
            case 0:
                if (scopeState != null) {
                    return new TextMatchCheck(scopeState, (byte) 2).get();
                }
                return false;
            case 1:
                if (scopeState != null) {
                    return new TextMatchCheck(scopeState, (byte) 2).get();
                }
                return false;
            default:
                RichText stateText = scopeState.text;
                ScopeValue value = (ScopeValue) scopeState.valueState.getValue();
                // A null value or a null entry makes the right-hand side null, so the result then
                // depends on how Flows.areEqual treats a null operand.
                ScopeEntry entry = value != null ? value.entry : null;
                return Flows.areEqual(stateText, entry != null ? entry.text : null);
        }
    }
}
