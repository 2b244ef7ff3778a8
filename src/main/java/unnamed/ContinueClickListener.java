/*
 * Continue-row click: calls onContinue on the dialog's listener when one was given, and dismisses
 * the dialog in either case.
 */
package unnamed;

import android.view.View;

class ContinueClickListener implements View.OnClickListener {
    final ExitRecommendDialog exitDialog;

    ContinueClickListener(ExitRecommendDialog exitRecommendDialog) {
        this.exitDialog = exitRecommendDialog;
    }

    @Override
    public void onClick(View view) {
        if (this.exitDialog.listener != null) {
            this.exitDialog.listener.onContinue();
        }
        this.exitDialog.dialog.dismiss();
    }
}
