/*
 * Cancel button of the delete dialog: closes the dialog and clears itemClickBlocked so list clicks
 * open bookmarks again.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

class CancelDeleteListener implements View.OnClickListener {
    final BookmarkPanel panel;
    final AlertDialog dialog;
    
    CancelDeleteListener(BookmarkPanel panel, AlertDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        panel.itemClickBlocked = false;
    }
}
