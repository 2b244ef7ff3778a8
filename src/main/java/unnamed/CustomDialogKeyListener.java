/*
 * Key filter for CustomDialog: returning true only for the search key consumes that key, so it has
 * no effect on the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CustomDialogKeyListener implements DialogInterface.OnKeyListener {
   final CustomDialog dialog;

   CustomDialogKeyListener(CustomDialog dialog) {
      this.dialog = dialog;
   }

   // Swallows the search key.
   @Override
   public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
      // Returning false lets every other key, including back, reach the
      // dialog.
      return keyCode == KeyEvent.KEYCODE_SEARCH;
   }
}
