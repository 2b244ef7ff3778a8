/*
 * Click listener that turns a tap into a back press on the reader menu's activity.
 */
package unnamed;

import android.view.View;

class BackClickListener implements View.OnClickListener {
   final ReaderMenu readerMenu;

   BackClickListener(ReaderMenu menu) {
      this.readerMenu = menu;
   }

   @Override
   public void onClick(View view) {
      this.readerMenu.activity.onBackPressed();
   }
}
