/*
 * When the loading dialog is cancelled, calls RequestManager.shutdown() and then dismisses the
 * manager's loading dialog if it is still showing.
 */
package unnamed;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnCancelListener {
    final UpdateManager manager;

    UpdateCancelListener(UpdateManager updateManager) {
        this.manager = updateManager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        RequestManager.shutdown();
        if (this.manager.loadingDialog != null && this.manager.loadingDialog.isShowing()) {
            this.manager.loadingDialog.dismiss();
        }
    }
}
