/*
 * Runnable whose work depends on kind, with its four fields holding different objects for each
 * role. Kind 0 closes an open popup menu while a flag on the cascading owner marks the close as
 * immediate, then runs the item's action if the item is enabled and has a submenu. Kind 1 hands
 * the view and its two animation helpers to ViewAnimationDispatcher.dispatchStart before starting
 * the ValueAnimator, so that dispatch always happens first.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class MenuAnimationTask implements Runnable {
   public final byte kind;
   public final Object holder;
   public final Object target;
   public final Object source;
   public final Object listener;

   public MenuAnimationTask(OwnerHolder menuViews, MenuInfo popup, MenuEntry menu, MenuBuilder callback) {
      this.kind = 0;
      this.holder = menuViews;
      this.target = popup;
      this.source = menu;
      this.listener = callback;
   }

   public MenuAnimationTask(View view, ViewAnimation viewOutlineProvider, AnimationBounds viewOutlineProviderCompat, ValueAnimator animator) {
      this.kind = 1;
      this.target = view;
      this.source = viewOutlineProvider;
      this.listener = viewOutlineProviderCompat;
      this.holder = animator;
   }

   @Override
   public final void run() {
      Object holderValue = this.holder;
      Object listenerValue = this.listener;
      Object sourceValue = this.source;
      Object targetValue = this.target;
      switch (this.kind) {
         case 0:
            OwnerHolder menuViews = (OwnerHolder) holderValue;
            MenuInfo popup = (MenuInfo) targetValue;
            CascadingMenu entry = ((CascadingMenu) menuViews.owner);
            MenuEntry menu = (MenuEntry) sourceValue;
            MenuBuilder callback = (MenuBuilder) listenerValue;
            if (popup != null) {
               // The flag stays true only during close(false), so code that checks it during the
               // close sees it set, and it is cleared right after.
               entry.closingImmediately = true;
               popup.menu.close(false);
               entry.closingImmediately = false;
            }

            if (menu.isEnabled() && menu.hasSubMenu()) {
               // Passes a null second argument and 4 as the third.
               callback.performItemAction(menu, null, 4);
            }
            return;
         default:
            View target = (View) targetValue;
            ViewAnimation viewOutlineProvider = (ViewAnimation) sourceValue;
            AnimationBounds viewOutlineProvideCompat = (AnimationBounds) listenerValue;
            ValueAnimator animator = (ValueAnimator) holderValue;
            ViewAnimationDispatcher.dispatchStart(target, viewOutlineProvider, viewOutlineProvideCompat);
            animator.start();
      }
   }
}
