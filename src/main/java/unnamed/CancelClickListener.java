/*
 * Click listener that only cancels the CustomDialog it was given when its view is clicked.
 */
package unnamed;

import android.view.View;

import com.evtevex.BookshelfActivity;

public class CancelClickListener implements View.OnClickListener {
	final BookshelfActivity activity;

	final CustomDialog dialog;

	public CancelClickListener(BookshelfActivity activity,
			CustomDialog dialog) {
		this.activity = activity;

		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}

}
