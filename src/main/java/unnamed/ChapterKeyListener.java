package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

class ChapterKeyListener implements DialogInterface.OnKeyListener {

    final BookshelfPurchaseHelper host;

    final Context context;

    ChapterKeyListener(BookshelfPurchaseHelper host, Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consume = false;
        // Search is swallowed. Back clears requestBusy, cancels all queued requests and closes
        // confirmDialog. Any other key also clears requestBusy but is not consumed.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) consume = true;
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            host.requestBusy = false;
            RequestManager.getInstance(context);
            RequestManager.requestQueue.cancelAll();
            host.confirmDialog.dismiss();
            consume = true;
        }
        else {
            host.requestBusy = false;
            consume = false;
        }
        return consume;
    }
}
