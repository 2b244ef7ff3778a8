/*
 * Reacts to chapter callbacks only at position 2, and then only while the activity's state is 1,
 * by sending empty message 12 to its handler.
 */
package unnamed;

import com.evtevex.AbstractPlayBaseActivity;

public class PlayerEventListener implements ResultCallback {
	final AbstractPlayBaseActivity activity;

	public PlayerEventListener(AbstractPlayBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChapterSelected(Object param, int position,
								  boolean hasUnlock) {
		switch (position) {
			case 2: {
				if (activity.state == 1) {
					activity.handler.sendEmptyMessage(12);
				}
				break;
			}
		}
	}
}
