/*
 * Closes the retry dialog and opens a fresh update dialog through the manager.
 */
package unnamed;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final UpdateManager manager;

    RetryClickListener(UpdateManager updateManager) {
        this.manager = updateManager;
    }

    @Override
    public void onClick(View v) {
        this.manager.retryDialog.dismiss();
        this.manager.showUpdateDialog();
    }
}
