/*
 * Handler that opens the bookmark delete dialog on message 1, taking the row map from obj and the
 * list position from arg1; other message codes are only passed to the base handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class DeleteHandler extends Handler {
    final BookmarkPanel panel;
    
    DeleteHandler(BookmarkPanel panel) {
        this.panel = panel;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
        case 1:
            HashMap map = (HashMap) msg.obj;
            panel.showDeleteDialog(panel.activity, map, msg.arg1);
            break;
        }
        super.handleMessage(msg);
    }
}
