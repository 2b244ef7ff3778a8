/*
 * When the dialog it is attached to is cancelled, this takes the player view out of seeking mode
 * and stops its player.
 */
package unnamed;

import android.content.DialogInterface;

import com.evtevex.view.ComicLivePlayerView;

public class LivePlayerCancelListener implements DialogInterface.OnCancelListener {
	final ComicLivePlayerView playerView;
	
	public LivePlayerCancelListener(ComicLivePlayerView playerview) {
            playerView = playerview;
		}
	
	@Override
		public void onCancel(DialogInterface dialog) {
		ComicLivePlayerView.setSeeking(playerView, false);
		playerView.player.setPlaying(false);
		}
}
