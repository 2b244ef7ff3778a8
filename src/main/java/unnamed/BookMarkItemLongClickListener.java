/*
 * Long-press handler for bookmark rows. It passes the row's tag map and list position to the
 * activity, which shows the options.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

import com.evtevex.NewBookMarkActivity;

import java.util.HashMap;

public class BookMarkItemLongClickListener implements OnItemLongClickListener {

	final NewBookMarkActivity activity;

	public BookMarkItemLongClickListener(NewBookMarkActivity act) {
		activity = act;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		HashMap<String, String> info = (HashMap<String, String>) view.getTag();
		NewBookMarkActivity.showOptionsFor(activity, info, position);
		// Returning false reports the long click as not consumed.
		return false;
	}
}
