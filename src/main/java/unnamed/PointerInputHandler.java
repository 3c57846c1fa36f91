/*
 * Receives pointer events for each dispatch pass and can cancel ongoing pointer input.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerEventPass;

public interface PointerInputHandler extends InputNode {
    void onPointerEvent(PointerEventData pointerEvent, PointerEventPass pass);

    void cancelPointerInput();
}
