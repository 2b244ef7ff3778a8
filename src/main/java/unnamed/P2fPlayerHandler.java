/*
 * Performs UI work for P2fPlayerActivity, chosen by msg.what: progress bar visibility, starting
 * the player with a String from msg.obj, the error dialog, the page dialog, the canvas state and
 * swapping in the content view. Every message is logged, then checked against the inner activity's
 * skipNextResult flag.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.evtevex.P2fPlayerActivity;

/**
 * Handles player UI messages on the main looper by default, so it may touch views.
 */
public class P2fPlayerHandler extends Handler {

	final P2fPlayerActivity activity;

	public P2fPlayerHandler(P2fPlayerActivity host) {
		// Delegates with the main looper. The two-argument form runs handleMessage on whatever
		// looper it is given.
		this(host, Looper.getMainLooper());
	}

	public P2fPlayerHandler(P2fPlayerActivity host, Looper looper) {
		super(looper);
		activity = host;
	}

	public void handleMessage(Message msg) {
		Log.d("P2fPlayerActivity", "handleMessage >> msg.what : " + msg.what);

		// A set skipNextResult swallows exactly one message of any kind and is then cleared.
		if (activity.activity.skipNextResult) {
			activity.activity.skipNextResult = false;
			return;
		}

		switch (msg.what) {
		// 100 hides the progress bar and 101 shows it. 102 hides it and opens the page dialog.
		case 100:
			if (activity.progressBar.getVisibility() == View.VISIBLE) {
				activity.progressBar.setVisibility(View.INVISIBLE);
			}
			break;
		case 101:
			if (activity.progressBar.getVisibility() != View.VISIBLE) {
				activity.progressBar.setVisibility(View.VISIBLE);
			}
			break;

		case 4:
			// Case 4 reads the outer activity's skipNextResult, which is a different flag from the
			// one cleared at the top. The player starts at offset 0.
			if (!activity.skipNextResult) {
				activity.startPlayer((String) msg.obj, 0);
			}
			break;
		case 1004:
			if (!activity.activity.skipNextResult) {
				String msgStr = "";
				// arg1 -1 uses the message text and falls back to a fixed resource when that text
				// is null or empty. 0 and other values map to fixed resources.
				if (msg.arg1 == -1) {
					msgStr = (String) msg.obj;
					if ((msgStr == null) || (msgStr.length() == 0)) {
						msgStr = activity.activity.getResources()
								.getString(2131165253);
					}
				} else if (msg.arg1 == 0) {
					msgStr = activity.activity.getResources().getString(
							2131165252);
				} else {
					msgStr = activity.activity.getResources().getString(
							2131165253);
				}
				// The flag is read again before the dialog is shown. If it is set by then, the
				// dialog is dropped and the flag stays set.
				if (!activity.activity.skipNextResult) {
					P2fPlayerActivity.showMessageDialog(activity, msgStr);
				}
			}
			break;
		case 3:
			// If canvasView does not exist yet, message 3 is ignored.
			if (activity.canvasView != null) {
				activity.canvasView.setState(2);
			}
			break;
		case 102:
			if (activity.progressBar.getVisibility() == View.VISIBLE) {
				activity.progressBar.setVisibility(View.INVISIBLE);
			}

			P2fPlayerActivity.openPageDialog(activity);
			break;
		case 12:
			// Swaps in the content view only while the activity is not finishing, then records
			// state 2.
			if (!activity.isFinishing()) {
				// overlayView is pointed at the same view, so afterwards both fields refer to the
				// content view.
				activity.setContentView(activity.contentView);
				activity.overlayView = activity.contentView;
				activity.state = 2;
			}
			break;
		}
	}
}
