/*
 * Input handler contract: an adapter must be settable, and by default the handler is not
 * interactive, not focusable and ready.
 */
package unnamed;

public interface InputHandler extends ContextOwner {
    default boolean isInteractive() {
        return false;
    }

    void setAdapter(InputAdapter adapter);

    default boolean isFocusable() {
        return false;
    }

    default boolean isReady() {
        return true;
    }
}
