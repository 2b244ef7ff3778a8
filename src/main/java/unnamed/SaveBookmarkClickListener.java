/*
 * Click handler for the reader menu: it saves through the menu's activity and only then hides the
 * controls.
 */
package unnamed;

import android.view.View;

/**
 * Saves a bookmark before the panels slide away.
 */
class SaveBookmarkClickListener implements View.OnClickListener {
   final ReaderMenu menu;

   SaveBookmarkClickListener(ReaderMenu menu) {
      this.menu = menu;
   }

   @Override
   public void onClick(View view) {
      this.menu.activity.saveBookmark();
      this.menu.hideControls();
   }
}
