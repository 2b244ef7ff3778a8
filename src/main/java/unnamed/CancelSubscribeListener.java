/*
 * Cancel button of the subscribe confirmation dialog; it only cancels the dialog and sends no
 * request.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

class CancelSubscribeListener implements View.OnClickListener {
    final SubscribeClickListener parent;
    final AlertDialog dialog;
    
    CancelSubscribeListener(SubscribeClickListener parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
