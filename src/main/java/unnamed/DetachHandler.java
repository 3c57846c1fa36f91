/*
 * Single-method interface whose implementers receive onDetached calls.
 */
package unnamed;

public interface DetachHandler {
    void onDetached();
}
