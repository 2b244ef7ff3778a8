/*
 * Refresh button handler that asks the user center's helper to request personal center data.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.evtevex.UserCenterActivity;

public class UserCenterRefreshListener implements OnClickListener {

	final UserCenterActivity activity;
	
	public UserCenterRefreshListener(UserCenterActivity host) {
		activity = host;
	}
	
	public void onClick(View v) {
		UserCenterActivity.getHelper(activity).requestPersonalCenter();
	}
	
}
