/*
 * Animation listener for one panel of the reader menu; only the end event does any work.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends a panel slide of the reader menu: a panel that slid out is hidden, together with the page
 * bubble over the seek bar.
 */
class SlideAnimationListener implements Animation.AnimationListener {
   final ReaderMenu menu;
   final boolean show;
   final View panel;

   SlideAnimationListener(ReaderMenu menu, boolean show, View panel) {
      this.menu = menu;
      this.show = show;
      this.panel = panel;
   }

   public void onAnimationStart(Animation animation) {
   }

   public void onAnimationRepeat(Animation animation) {
   }

   public void onAnimationEnd(Animation animation) {
      // A slide in leaves the panel as it is; only a slide out hides it, and GONE means it takes
      // no layout space.
      if(!this.show) {
         this.panel.setVisibility(View.GONE);
         this.menu.hidePreview();
      }
   }
}
