/*
 * Click handler that records the play log, sends the catalog log for the configured content id,
 * and dismisses the wait dialog when there is one. It then finishes the activity, passing true
 * only when playWay is 1.
 */
package unnamed;

import android.view.View;

import com.evtevex.view.ComicLivePlayerView;

public class PlayerConfirmClickListener implements View.OnClickListener{
	final ComicLivePlayerView playerView;
	
	public PlayerConfirmClickListener(ComicLivePlayerView playerview){
		playerView = playerview;
	}
	
	public void onClick(View v) {
			playerView.recordPlayLog();
			ClientUtils.sendCatalogLog(AppConfig.contentId, playerView.activity);
			if(ComicLivePlayerView.getWaitDialog(playerView) != null)
				ComicLivePlayerView.getWaitDialog(playerView).dismiss();
			if (playerView.activity.playWay == 1){
				playerView.activity.finishPlay(true);
			}
			else{
				playerView.activity.finishPlay(false);
			}
	}
}
