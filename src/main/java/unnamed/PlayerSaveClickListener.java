/*
 * Save-and-exit button handler. It saves progress, sends the catalog log, dismisses the view
 * dialog if one exists, and finishes playback. It passes true only when playWay is 1.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.evtevex.P2fPlayerActivity;

public class PlayerSaveClickListener implements OnClickListener {

	final P2fPlayerActivity activity;
	
	public PlayerSaveClickListener(P2fPlayerActivity host) {
		activity = host;
	}
	
	public void onClick(View v) {
		activity.saveProgress();
		ClientUtils.sendCatalogLog(AppConfig.contentId, activity.activity);
		if (P2fPlayerActivity.getViewDialog(activity) != null) {
			P2fPlayerActivity.getViewDialog(activity).dismiss();
		}

		if(activity.activity.playWay==1)
			activity.activity.finishPlay(true);
		else	
			activity.activity.finishPlay(false);
	}
}
