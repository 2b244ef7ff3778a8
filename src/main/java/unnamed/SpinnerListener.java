/*
 * Spinner listener that records the chosen position and, when it differs from the selected index,
 * shows chapters from that point.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.evtevex.BookshelfActivity;

public class SpinnerListener implements AdapterView.OnItemSelectedListener {
	final BookshelfActivity activity;

	public SpinnerListener(BookshelfActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {

		activity.startIndex = position;
		// The range start is one-based: choosing position 0 shows the range starting at 1.
		if (activity.startIndex != activity.selectedIndex) {
			int start = activity.startIndex + 1;
			BookshelfActivity.callShowChapterRange(activity, start);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {

	}

}
