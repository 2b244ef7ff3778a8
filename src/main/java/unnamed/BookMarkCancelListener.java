/*
 * Click handler for a bookmark dialog's cancel button. It only cancels the dialog it was built
 * with, and the stored activity is never read.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.evtevex.NewBookMarkActivity;

public class BookMarkCancelListener implements OnClickListener {

	final NewBookMarkActivity activity;
	final AlertDialog dialog;
	
	public BookMarkCancelListener(NewBookMarkActivity act, AlertDialog dlg) { 
		activity = act;
		dialog = dlg;
	}
	
	public void onClick(View v) {
		dialog.cancel();
	}
}
