/*
 * Click listener that toggles the bookshelf sort order, then tells the chapter adapter its data
 * changed so the list redraws.
 */
package unnamed;

import android.view.View;

import com.evtevex.BookshelfActivity;

public class RefreshClickListener implements View.OnClickListener {
	final BookshelfActivity activity;

	public RefreshClickListener(BookshelfActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		BookshelfActivity.callToggleSortOrder(activity);
		activity.chapterAdapterRef.notifyDataSetChanged();
	}

}
