/*
 * Stop button handler: clears the seeking flag and cancels the wait dialog. If a player exists, it
 * also stops playing, marks any page turn as stopped, returns to page 0 and sends 1 through
 * sendWatchPage.
 */
package unnamed;

import android.view.View;

import com.evtevex.view.ComicLivePlayerView;

public class PlayerStopClickListener implements View.OnClickListener{
	final ComicLivePlayerView playerView;
	
	public PlayerStopClickListener(ComicLivePlayerView playerview){
            playerView = playerview;
		}
	
	public void onClick(View v) {
		ComicLivePlayerView.setSeeking(playerView, false);
		ComicLivePlayerView.getWaitDialog(playerView).cancel();
		if (playerView.player != null)
			playerView.player.setPlaying(false);
		if (playerView.player != null) {
			{
				if ((playerView.player != null)
						&& (playerView.player.pageTurn != null)) {
					playerView.player.pageTurn.stopped = true;
				}
				playerView.player.gotoPage(0);
				ComicLivePlayerView.sendWatchPage(playerView, 1);
			}
		}
	}

}
