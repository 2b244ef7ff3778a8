/*
 * Main-looper handler: message 0 calls owner.startPlayer, so ComicPageView builds its child views
 * on the UI thread; other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LoadHandler extends Handler{
	
	final ComicPageView owner;
	
	LoadHandler(ComicPageView comicpageview, Looper mainLooper) {
		super(mainLooper);
		owner = comicpageview;
	}

	public void handleMessage(final Message msg){
		switch(msg.what){
			case 0:
				owner.startPlayer();
				break;
		}
	}
}
