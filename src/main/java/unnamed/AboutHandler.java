/*
 * Turns messages posted to the about screen into toasts: what 1 clears the feedback input and
 * shows the feedback_ok text, 4 reports a feedback failure, and 2 and 3 show the open text.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.evtevex.AboutActivity;
import com.evtevex.R;

public class AboutHandler extends Handler {

	final AboutActivity activity;

	public AboutHandler(AboutActivity host) {
		activity = host;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			AboutActivity.getFeedbackInput(activity).setText("");
			String text = activity.getResources().getString(R.string.feedback_ok);
			AboutActivity.showToastOf(activity, text);
			AboutActivity.getFeedbackInput(activity).setText(null);
			break;
		case 4:
			// A nonzero arg1 is read as a string resource id that replaces the default text; zero
			// falls back to feedback_failed.
			if (msg.arg1 != 0) {
				text = activity.getResources().getString(msg.arg1);
			} else {
				text = activity.getResources().getString(R.string.feedback_failed);
			}
			AboutActivity.showToastOf(activity, text);
			break;
		case 3:
			text = activity.getResources().getString(R.string.open);
			AboutActivity.showToastOf(activity, text);
			break;
		case 2:
			// Same rule as case 4: a nonzero arg1 picks the resource, and zero falls back to the
			// open string.
			if (msg.arg1 != 0) {
				text = activity.getResources().getString(msg.arg1);
			} else {
				text = activity.getResources().getString(R.string.open);
			}
			AboutActivity.showToastOf(activity, text);
			break;
		default:
			break;
		}
	}
}
