/*
 * Dialog button handler that ends playback by calling finishPlay(false) on the player view's
 * activity, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.evtevex.view.ComicLivePlayerView;

public class PlayerDismissListener implements DialogInterface.OnClickListener{
	final ComicLivePlayerView playerView;
	
	public PlayerDismissListener(ComicLivePlayerView playerview){
		playerView = playerview;
	}
	
	public void onClick(DialogInterface dialog, int which) {
			playerView.activity.finishPlay(false);
	}
}
