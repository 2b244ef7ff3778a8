package unnamed;

import android.os.Handler;
import android.os.Message;

import com.evtevex.AboutActivity;

public class AboutHandler extends Handler {

	final AboutActivity activity;

	public AboutHandler(AboutActivity host) {
		activity = host;
	}

	/**
	 * Every handled case shows a toast. For cases 2 and 4, a nonzero arg1 is the string resource
	 * id, else a fixed resource is used. Case 1 also clears the feedback input.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			AboutActivity.getFeedbackInput(activity).setText("");
			String msg1 = activity.getResources().getString(2131165258);
			AboutActivity.showToastOf(activity, msg1);
			AboutActivity.getFeedbackInput(activity).setText(null);
			break;
		case 4:
			if (msg.arg1 != 0) {
				msg1 = activity.getResources().getString(msg.arg1);
			} else {
				msg1 = activity.getResources().getString(2131165254);
			}
			AboutActivity.showToastOf(activity, msg1);
			break;
		case 3:
			msg1 = activity.getResources().getString(2131165253);
			AboutActivity.showToastOf(activity, msg1);
			break;
		case 2:
			if (msg.arg1 != 0) {
				msg1 = activity.getResources().getString(msg.arg1);
			} else {
				msg1 = activity.getResources().getString(2131165253);
			}
			AboutActivity.showToastOf(activity, msg1);
			break;
		default:
			break;
		}
	}
}
