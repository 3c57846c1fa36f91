/*
 * Wraps an initial int in IntState and keeps the StateFactory-created reference.
 */
package unnamed;

public final class IntStateHolder implements IntStateSource {
    public final StateRef state;

    public IntStateHolder(int value) {
        this.state = StateFactory.create(new IntState(value));
    }
}
