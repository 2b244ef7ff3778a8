/*
 * On click, switches the P2f player to the next chapter: it closes the view dialog, saves
 * progress, stops the player and selects the chapter with order 3.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.evtevex.P2fPlayerActivity;

public class P2fNextChapterClickListener implements OnClickListener {

	final P2fPlayerActivity activity;
	final AdjacentChapters chapter;
	
	public P2fNextChapterClickListener(P2fPlayerActivity host, AdjacentChapters chap) {
		activity = host;
		chapter = chap;
	}
	
	/**
	 * The view dialog may be absent. sameChapter compares nextCategoryId, which must be non-null,
	 * before stopping; the argument 3 goes with it.
	 */
	public void onClick(View v) {
		if (P2fPlayerActivity.getViewDialog(activity) != null) {
			P2fPlayerActivity.getViewDialog(activity).dismiss();
		}
		// Progress is saved while the player is still running, before stopPlayer is called.
		activity.saveProgress();
		boolean sameChapter = chapter.nextCategoryId.equals(
				AppConfig.currentCatalogueId);
		activity.stopPlayer();
		activity.onChapterSelected(chapter, 3, sameChapter);
	}
	
}
