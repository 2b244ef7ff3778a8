/*
 * While its owner is playing, each timer tick calls downloadNext on the owner's frame view in mode
 * 0, or on its page view in any other mode.
 */
package unnamed;

import java.util.TimerTask;

class AutoPlayTask extends TimerTask{
	
	final ComicPageView owner;
	
	AutoPlayTask(ComicPageView comicpageview) {
		super();
		owner = comicpageview;
	}
	
	public void run() {
		if(owner.playing){
			if(owner.playMode == 0){
				owner.frameView.downloadNext();
			} else{
				owner.pageView.downloadNext();
			}
		}
	}
}
