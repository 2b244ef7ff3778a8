/*
 * Leave-button click: calls onLeave on the dialog's listener, which must be non-null, then
 * dismisses the dialog.
 */
package unnamed;

import android.view.View;

class LeaveClickListener implements View.OnClickListener {
    final ExitRecommendDialog exitDialog;

    LeaveClickListener(ExitRecommendDialog exitRecommendDialog) {
        this.exitDialog = exitRecommendDialog;
    }

    @Override
    public void onClick(View view) {
        this.exitDialog.listener.onLeave();
        this.exitDialog.dialog.dismiss();
    }
}
