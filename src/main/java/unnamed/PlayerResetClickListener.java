/*
 * Reset button handler. It cancels the player's view dialog and marks playback stopped. When a
 * page view exists, it also seeks to frame 0 and reports page 1 as watched.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.evtevex.P2fPlayerActivity;

public class PlayerResetClickListener implements OnClickListener {
	
	final P2fPlayerActivity activity;
	
	public PlayerResetClickListener(P2fPlayerActivity host) {
		activity = host;
	}

	public void onClick(View v) {
		P2fPlayerActivity.getViewDialog(activity).cancel();

		activity.setPlaying(false);
		if (activity.pageView != null) {
			activity.pageView.seekFrame(0);
			P2fPlayerActivity.sendWatchPage(activity, 1);
		}
	}
}
