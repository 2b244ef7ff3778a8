/*
 * Dismisses the update dialog and reports result 1 to the manager's listener, if set. Unlike
 * IgnoreClickListener, it saves no ignored version.
 */
package unnamed;

import android.view.View;

class LaterClickListener implements View.OnClickListener {
    final UpdateManager manager;

    LaterClickListener(UpdateManager updateManager) {
        this.manager = updateManager;
    }

    @Override
    public void onClick(View v) {
        this.manager.updateDialog.dismiss();
        if (this.manager.listener != null) {
            this.manager.listener.onResult(1);
        }
    }
}
