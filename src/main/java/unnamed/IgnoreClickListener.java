/*
 * Handles the ignore button in the update dialog. It dismisses the dialog, stores the remote
 * version as ignored and reports result 1 to the manager's listener, if one is set.
 */
package unnamed;

import android.view.View;

class IgnoreClickListener implements View.OnClickListener {
    final UpdateManager manager;

    IgnoreClickListener(UpdateManager updateManager) {
        this.manager = updateManager;
    }

    @Override
    public void onClick(View v) {
        this.manager.updateDialog.dismiss();
        this.manager.saveIgnoredVersion(true, this.manager.versionInfo.remoteVersion);
        if (this.manager.listener != null) {
            this.manager.listener.onResult(1);
        }
    }
}
