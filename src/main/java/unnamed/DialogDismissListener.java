/*
 * Click handler that cancels the AlertDialog it was built with. Cancelling, unlike dismissing,
 * also fires any cancel listener set on that dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final BookshelfPurchaseHelper host;

    final AlertDialog dialog;

    DialogDismissListener(BookshelfPurchaseHelper host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
