/*
 * Dialog key handler that consumes only the search key by returning true for it; every other key
 * is passed on to the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evtevex.view.ComicLivePlayerView;

public class PlayerSearchKeyListener implements DialogInterface.OnKeyListener{
	final ComicLivePlayerView playerView;
	
	public PlayerSearchKeyListener(ComicLivePlayerView playerview){
		playerView = playerview;
	}
	
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
