/*
 * Logout confirm button handler. It marks the user center inactive, logs out through both the
 * login service and the proxy, shows a wait dialog, and then cancels the confirm dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.melvenia.loginlib.LoginProxy;
import com.melvenia.loginlib.LoginService;
import com.evtevex.UserCenterActivity;
import com.evtevex.R;

public class LogoutConfirmListener implements OnClickListener {

	final UserCenterActivity activity;
	final AlertDialog dialog;

	public LogoutConfirmListener(UserCenterActivity act, AlertDialog dlg) {
		activity = act;
		dialog = dlg;
	}

	public void onClick(View v) {
		UserCenterActivity.setActive(activity, false);
		LoginService.logout();
		LoginProxy.getInstance().setIsLogout(true);

		UserCenterActivity.showLoadingDialogFor(activity, activity, "正在注销,请稍候...");
		// After 1.5 seconds, the activity's handler receives what 1 with the logout_done resource
		// id in arg1 and a success text in obj.
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = R.string.logout_done;
		msg.obj = "注销成功";
		UserCenterActivity.getHandler(activity).sendMessageDelayed(msg,
				1500L);
		dialog.cancel();
	}
}
