/*
 * Pay-type link in the purchase dialog. It resets requestType to 1, closes the dialog, calls
 * requestPersonal with 33 and pauses the chapter callback when one exists.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

    class PayTypeResetClickListener implements View.OnClickListener {

        private final BookshelfMessageHandler handler;

        private final AlertDialog dialog;

        PayTypeResetClickListener(BookshelfMessageHandler handler, AlertDialog dialog) {
            this.handler = handler;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            handler.host.requestType = 1;
            dialog.cancel();
            handler.host.requestPersonal(33);
            if (handler.host.chapterCallback != null) {
                handler.host.chapterCallback.pause();
            }
        }
    }
