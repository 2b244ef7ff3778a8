/*
 * Click listener whose only action is to cancel the AlertDialog passed to its constructor.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.evtevex.BookshelfActivity;

public class DismissClickListener implements View.OnClickListener {
	final BookshelfActivity activity;

	final AlertDialog dialog;

	public DismissClickListener(BookshelfActivity activity,
			AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}

}
