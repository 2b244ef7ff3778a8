package unnamed;

import android.app.AlertDialog;
import android.view.View;

    /**
     * Leaves the dialog so the payment type can be changed.
     */
    class PayTypeResetClickListener implements View.OnClickListener {

        /**
         * The outer
         */
        private final BookshelfMessageHandler handler;

        /**
         * The dlg
         */
        private final AlertDialog dialog;

        /**
         * Initializes a new instance of the <see cref="PayTypeResetClickListener"/> class.
         *
         * @param outer the outer
         * @param dlg   the dlg
         */
        PayTypeResetClickListener(BookshelfMessageHandler outer, AlertDialog dlg) {
            this.handler = outer;
            this.dialog = dlg;
        }

        @Override
        public void onClick(View v) {
            // requestType returns to 1 before the dialog closes. Then action 33 is requested and
            // any chapter callback is cancelled.
            handler.host.requestType = 1;
            dialog.cancel();
            handler.host.requestPersonal(33);
            if (handler.host.chapterCallback != null) {
                handler.host.chapterCallback.pause();
            }
        }
    }
