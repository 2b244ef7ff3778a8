/*
 * A click toggles the reader menu's page menu: it opens the menu at 0 or hides it.
 */
package unnamed;

import android.view.View;

class PageMenuClickListener implements View.OnClickListener {
   final ReaderMenu menu;

   PageMenuClickListener(ReaderMenu menu) {
      this.menu = menu;
   }

   @Override
   public void onClick(View view) {
      // Toggles the page menu. It is created on first show, so null means it is not showing.
      if(this.menu.pageMenu == null || !this.menu.pageMenu.isShowing()) {
         this.menu.showPageMenu(0);
      } else {
         this.menu.hidePageMenu();
      }

   }
}
