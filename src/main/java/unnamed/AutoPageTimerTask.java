/*
 * Timer task that passes each tick to the player's UI thread by posting an AutoPageRunnable.
 */
package unnamed;

import com.evtevex.P2fPlayerActivity;

import java.util.TimerTask;

public class AutoPageTimerTask extends TimerTask {
	
	final P2fPlayerActivity activity;
	
	public AutoPageTimerTask(P2fPlayerActivity act) {
		activity = act;
	}
	
	public void run() {
		activity.runOnUiThread(new AutoPageRunnable(this));
	}
}
