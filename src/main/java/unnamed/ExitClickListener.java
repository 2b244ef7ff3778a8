/*
 * Dialog button listener that finishes the activity and then ends the whole process with
 * System.exit(0).
 */
package unnamed;

import android.content.DialogInterface;

import com.evtevex.BookshelfActivity;

public class ExitClickListener implements DialogInterface.OnClickListener {
	final BookshelfActivity activity;

	public ExitClickListener(BookshelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.finish();
		System.exit(0);
	}

}
