/*
 * Passes a dialog button click on to the host's inner activity, reached through
 * P2fPlayerActivity's activity field.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.evtevex.P2fPlayerActivity;

public class P2fErrorDismissListener implements OnClickListener {

	final P2fPlayerActivity activity;
	
	public P2fErrorDismissListener(P2fPlayerActivity host) {
		activity = host;
	}
	
	/**
	 * Any button on this dialog finishes playback with false.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// Passes false here, whereas LivePlayerViewHandler passes true when a chapter is finished.
		activity.activity.finishPlay(false);
	}
}
