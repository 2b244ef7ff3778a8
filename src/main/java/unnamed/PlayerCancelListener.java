/*
 * When a player dialog is cancelled, it marks the player as not playing.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import com.evtevex.P2fPlayerActivity;

public class PlayerCancelListener implements OnCancelListener {

	final P2fPlayerActivity activity;
	
	public PlayerCancelListener(P2fPlayerActivity host) {
		activity = host;
	}
	
	public void onCancel(DialogInterface dialog) {
		activity.setPlaying(false);
	}
}
