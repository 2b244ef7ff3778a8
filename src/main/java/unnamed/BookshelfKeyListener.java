/*
 * Gives the Back key on a bookshelf dialog the same teardown as cancelling it. The loading dialog
 * is dismissed, the pending flags are cleared, the bookshelf task is cancelled and RequestManager
 * is shut down. For a locked chapter, the spinner is also reset to selectedIndex.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evtevex.BookshelfActivity;

class BookshelfKeyListener implements DialogInterface.OnKeyListener {

    final BookshelfPurchaseHelper host;

    final boolean chapterLocked;

    BookshelfKeyListener(BookshelfPurchaseHelper host, boolean chapterLocked) {
        this.host = host;
        this.chapterLocked = chapterLocked;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((host.loadingDialog != null) && host.loadingDialog.isShowing()) {
                host.loadingDialog.dismiss();
            }
            BookshelfActivity.resultPending = false;
            BookshelfActivity.exitPending = false;
            if (host.bookshelf != null) {
                host.bookshelf.cancel();
            }
            RequestManager.shutdown();
            if (chapterLocked && (host.context instanceof BookshelfActivity)) {
                BookshelfActivity activity = (BookshelfActivity) host.context;
                activity.chapterSpinnerFirst.setSelection(activity.selectedIndex);
            }
            // Returning true consumes Back, so the dialog does not handle it further. Every other
            // key returns false and passes through unchanged.
            return true;
        }
        return false;
    }
}
