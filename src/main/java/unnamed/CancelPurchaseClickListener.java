/*
 * Cancel button of the purchase dialog. It clears both pending flags on BookshelfActivity, cancels
 * the dialog and pauses the chapter callback if one exists, as DialogKeyListener does for Back.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.evtevex.BookshelfActivity;

    class CancelPurchaseClickListener implements View.OnClickListener {

        private final BookshelfMessageHandler handler;

        private final AlertDialog dialog;

        CancelPurchaseClickListener(BookshelfMessageHandler handler, AlertDialog dialog) {
            this.handler = handler;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            BookshelfActivity.resultPending = false;
            BookshelfActivity.exitPending = false;
            dialog.cancel();
            if (handler.host.chapterCallback != null) {
                handler.host.chapterCallback.pause();
            }
        }
    }
