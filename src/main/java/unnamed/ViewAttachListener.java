/*
 * Handles only detachment. On detach it unregisters itself from the view before notifying owner,
 * so later detaches of the same view no longer reach owner. Attach events do nothing.
 */
package unnamed;

import android.view.View;

public final class ViewAttachListener implements View.OnAttachStateChangeListener {

    public final View view;
    public final DetachHandler owner;

    public ViewAttachListener(View view, DetachHandler owner) {
        this.view = view;
        this.owner = owner;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {

    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        this.view.removeOnAttachStateChangeListener(this);
        this.owner.onDetached();
    }
}
