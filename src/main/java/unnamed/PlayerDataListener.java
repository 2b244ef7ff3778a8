package unnamed;

import com.evtevex.P2fPlayerActivity;

public class PlayerDataListener implements RequestResultListener {

	final P2fPlayerActivity activity;
	
	public PlayerDataListener(P2fPlayerActivity host) {
		activity = host;
	}
	
	public void onDataCode(Object data, int code) {}
	
	public void onData(Object data) {}
	
	/**
	 * Only error callbacks carrying a AdjacentChapters are used, and that object becomes the chapter
	 * info. Other calls are ignored.
	 */
	public void onError(Object data) {
		if (data instanceof AdjacentChapters) {
			P2fPlayerActivity.setChapterInfo(activity, (AdjacentChapters) data);
		}
	}
	
}
