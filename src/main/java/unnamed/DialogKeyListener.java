package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evtevex.BookshelfActivity;

    /**
     * Treats the back key on the purchase dialog as a cancel.
     */
    class DialogKeyListener implements DialogInterface.OnKeyListener {

        /// <summary>
        /// The handler
        /// </summary>
        private final BookshelfMessageHandler handler;

        /// <summary>
        /// Initializes a new instance of the <see cref="DialogKeyListener"/> class.
        /// </summary>
        /// <param name="outer">The outer.</param>
        DialogKeyListener(BookshelfMessageHandler outer) {
            handler = outer;
        }

        /// <summary>
        /// Called when [key].
        /// </summary>
        /// <param name="dialog">The dialog.</param>
        /// <param name="keyCode">The key code.</param>
        /// <param name="event">The event.</param>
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
