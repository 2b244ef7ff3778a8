package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.evtevex.BookshelfActivity;

    /**
     * Closes the purchase dialog without ordering.
     */
    class CancelPurchaseClickListener implements View.OnClickListener {

        /**
         * The outer
         */
        private final BookshelfMessageHandler handler;

        /**
         * The dlg
         */
        private final AlertDialog dialog;

        /**
         * Initializes a new instance of the <see cref="CancelPurchaseClickListener"/> class.
         *
         * @param outer the outer
         * @param dlg   the dlg
         */
        CancelPurchaseClickListener(BookshelfMessageHandler outer, AlertDialog dlg) {
            this.handler = outer;
            this.dialog = dlg;
        }

        @Override
        public void onClick(View v) {
            // The flags are cleared before the dialog is cancelled. The chapter callback is told
            // only when one exists.
            BookshelfActivity.resultPending = false;
            BookshelfActivity.exitPending = false;
            dialog.cancel();
            if (handler.host.chapterCallback != null) {
                handler.host.chapterCallback.pause();
            }
        }
    }
