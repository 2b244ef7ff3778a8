/*
 * Passes fetched bytes to the player's page view. Null or empty content is ignored, as is any call
 * made while the page view is null.
 */
package unnamed;

import android.util.Log;

import com.evtevex.P2fPlayerActivity;

public class PlayerDataFetchCallback implements DataCallback {
	
	final P2fPlayerActivity activity;
	
	public PlayerDataFetchCallback(P2fPlayerActivity host) {
		activity = host;
	}
	
	public void onDataFetched(byte[] content) {
		Log.d("P2fPlayerActivity", "onFetchData >> run >> content : " + content);
		if ((content != null) && (content.length > 0) && (activity.pageView != null)) {
			activity.pageView.onData(content);
		}
	}
}
