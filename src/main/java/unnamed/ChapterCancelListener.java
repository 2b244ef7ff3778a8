/*
 * When a chapter dialog is cancelled, this clears the host's requestBusy flag and cancels every
 * request in RequestManager's shared requestQueue.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

class ChapterCancelListener implements DialogInterface.OnCancelListener {

    final BookshelfPurchaseHelper host;

    final Context context;

    ChapterCancelListener(BookshelfPurchaseHelper host, Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.requestBusy = false;
        RequestManager.getInstance(context);
        RequestManager.requestQueue.cancelAll();
    }
}
