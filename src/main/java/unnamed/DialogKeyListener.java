package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evtevex.BookshelfActivity;

    /**
     * Treats the back key on the purchase dialog as a cancel.
     */
    class DialogKeyListener implements DialogInterface.OnKeyListener {

        private final BookshelfMessageHandler handler;

        DialogKeyListener(BookshelfMessageHandler handler) {
            this.handler = handler;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // onKey is called for both key down and key up; the block runs once, on the key up
            // that cancels the dialog.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                if (handler.host.chapterCallback != null) {
                    handler.host.chapterCallback.pause();
                }
                BookshelfActivity.resultPending = false;
                BookshelfActivity.exitPending = false;
            }
            // Returning false lets the dialog still handle back and close itself.
            return false;
        }
    }
