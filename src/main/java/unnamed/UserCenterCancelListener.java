/*
 * Cancel button handler for a user center dialog. It only cancels the dialog, and the stored
 * activity is never read.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.evtevex.UserCenterActivity;

public class UserCenterCancelListener implements OnClickListener {
	
	final UserCenterActivity activity;
	final AlertDialog dialog;
	
	public UserCenterCancelListener(UserCenterActivity act, AlertDialog dlg) {
		activity = act;
		dialog = dlg;
	}

	public void onClick(View v) {
		dialog.cancel();
	}
}
