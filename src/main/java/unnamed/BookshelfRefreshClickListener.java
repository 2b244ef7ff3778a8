/*
 * Toggles the bookshelf's sort order, then tells the chapter adapter its data changed, so the list
 * redraws in the new order.
 */
package unnamed;

import android.view.View;

import com.evtevex.BookshelfActivity;

public class BookshelfRefreshClickListener implements View.OnClickListener {
    final BookshelfActivity activity;

    public BookshelfRefreshClickListener(BookshelfActivity bookshelfactivity) {
        activity = bookshelfactivity;
    }

    @Override
    public void onClick(View view) {
        BookshelfActivity.callToggleSortOrder(activity);
        activity.chapterAdapterRef.notifyDataSetChanged();
    }
}
