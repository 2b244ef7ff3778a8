package unnamed;

import android.view.View;

import com.evtevex.BookshelfActivity;

public class ClearListClickListener implements View.OnClickListener {
    final BookshelfActivity activity;

    public ClearListClickListener(BookshelfActivity bookshelfactivity) {
        activity = bookshelfactivity;
    }

    @Override
    public void onClick(View view) {
        // The same three steps as ResetListClickListener, in the same order: refresh, redraw the
        // adapter, then log for the current content id.
        BookshelfActivity.callRefreshContent(activity);
        activity.chapterAdapterRef.refreshData(null);
        ClientUtils.sendCatalogLog(AppConfig.contentId, activity);
    }
}
