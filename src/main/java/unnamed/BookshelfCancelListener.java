/*
 * Tears down a bookshelf request when its dialog is cancelled. It closes the host's loading
 * dialog, clears BookshelfActivity's resultPending and exitPending flags, cancels the host's
 * bookshelf task and shuts down RequestManager.
 */
package unnamed;

import android.content.DialogInterface;

import com.evtevex.BookshelfActivity;

class BookshelfCancelListener implements DialogInterface.OnCancelListener {

    final BookshelfPurchaseHelper host;

    final boolean chapterLocked;

    BookshelfCancelListener(BookshelfPurchaseHelper host, boolean chapterLocked) {
        this.host = host;
        this.chapterLocked = chapterLocked;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if ((host.loadingDialog != null) && host.loadingDialog.isShowing()) {
            host.loadingDialog.dismiss();
        }
        BookshelfActivity.resultPending = false;
        BookshelfActivity.exitPending = false;
        if (host.bookshelf != null) {
            host.bookshelf.cancel();
        }
        RequestManager.shutdown();
        // This runs only when the listener was built with chapterLocked and the host context is a
        // BookshelfActivity. The first chapter spinner is then set back to activity.selectedIndex.
        if (chapterLocked && (host.context instanceof BookshelfActivity)) {
            BookshelfActivity activity = (BookshelfActivity) host.context;
            activity.chapterSpinnerFirst.setSelection(activity.selectedIndex);
        }
    }
}
