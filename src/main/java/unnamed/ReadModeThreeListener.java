/*
 * Click handler for the mode dialog row that picks reading mode 3. It asks the activity to show
 * page 8, records mode 3 in the menu and marks the fourth icon as selected. It then closes the
 * dialog, which also hides the reader panels.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

class ReadModeThreeListener implements View.OnClickListener {
   final ReaderMenu menu;
   final ImageView icon1;
   final ImageView icon2;
   final ImageView icon3;
   final ImageView icon4;

   ReadModeThreeListener(ReaderMenu menu, ImageView icon1, ImageView icon2, ImageView icon3, ImageView icon4) {
      this.menu = menu;
      this.icon1 = icon1;
      this.icon2 = icon2;
      this.icon3 = icon3;
      this.icon4 = icon4;
   }

   @Override
   public void onClick(View view) {
      this.menu.activity.showPage(8);
      this.menu.readMode = 3;
      this.menu.updateModeIcons(this.icon1, this.icon2, this.icon3, this.icon4, this.menu.readMode);
      this.menu.dismissModeDialog();
   }
}
