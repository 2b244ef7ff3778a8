/*
 * Stay-button click: calls onStay on the dialog's listener, which must be non-null, then dismisses
 * the dialog.
 */
package unnamed;

import android.view.View;

class StayClickListener implements View.OnClickListener {
    final ExitRecommendDialog exitDialog;

    StayClickListener(ExitRecommendDialog exitRecommendDialog) {
        this.exitDialog = exitRecommendDialog;
    }

    @Override
    public void onClick(View view) {
        this.exitDialog.listener.onStay();
        this.exitDialog.dialog.dismiss();
    }
}
