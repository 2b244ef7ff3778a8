/*
 * Reset-and-stay row click: clears BookshelfActivity's static resultPending and exitPending flags,
 * calls onResetStay on the listener if one exists, then dismisses the dialog.
 */
package unnamed;

import android.view.View;

import com.evtevex.BookshelfActivity;

class ResetStayClickListener implements View.OnClickListener {
    final ExitRecommendDialog exitDialog;

    ResetStayClickListener(ExitRecommendDialog exitRecommendDialog) {
        this.exitDialog = exitRecommendDialog;
    }

    @Override
    public void onClick(View view) {
        BookshelfActivity.resultPending = false;
        BookshelfActivity.exitPending = false;
        if (this.exitDialog.listener != null) {
            this.exitDialog.listener.onResetStay();
        }
        this.exitDialog.dialog.dismiss();
    }
}
