/*
 * Dialog key listener that returns true only for the search key, marking that key handled. Every
 * other key is left unhandled.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

import com.evtevex.P2fPlayerActivity;

public class MenuKeyListener implements OnKeyListener {

	final P2fPlayerActivity activity;
	
	public MenuKeyListener(P2fPlayerActivity host) {
		activity = host;
	}
	
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
