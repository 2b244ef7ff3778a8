package unnamed;

import com.evtevex.P2fPlayerActivity;

/**
 * Sets the player title text. Run it on the UI thread, since it touches a view.
 */
public class SetTitleRunnable implements Runnable {

	final P2fPlayerActivity activity;
	final String text;
	
	public SetTitleRunnable(P2fPlayerActivity host, String msg) {
		activity = host;
		text = msg;
	}
	
	public void run() {
		activity.pageIndicator.setText(this.text);
	}

}
