/*
 * Dialog key listener for BookshelfActivity. It keeps the activity but decides only from the key
 * code.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evtevex.BookshelfActivity;

public class BookshelfDialogKeyListener implements DialogInterface.OnKeyListener {
	final BookshelfActivity activity;
	public BookshelfDialogKeyListener(BookshelfActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consumes the search key so the dialog ignores it; every other key passes through.
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}

}
