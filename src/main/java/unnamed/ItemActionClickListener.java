/*
 * Shows the detail view for the bookshelf's currentChapter, which is read at tap time, not at
 * construction.
 */
package unnamed;

import android.view.View;

import com.evtevex.BookshelfActivity;

public class ItemActionClickListener implements View.OnClickListener {
    final BookshelfActivity activity;

    public ItemActionClickListener(BookshelfActivity bookshelfactivity) {
        activity = bookshelfactivity;
    }

    @Override
    public void onClick(View view) {
        BookshelfActivity.callShowDetail(activity, activity.currentChapter);
    }
}
