/*
 * Chapter-row click: calls onChapter on the dialog's listener, which must be non-null here, then
 * dismisses the dialog.
 */
package unnamed;

import android.view.View;

class ChapterClickListener implements View.OnClickListener {
    final ExitRecommendDialog exitDialog;

    ChapterClickListener(ExitRecommendDialog exitRecommendDialog) {
        this.exitDialog = exitRecommendDialog;
    }

    @Override
    public void onClick(View view) {
        this.exitDialog.listener.onChapter();
        this.exitDialog.dialog.dismiss();
    }
}
