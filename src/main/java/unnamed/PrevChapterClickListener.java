/*
 * Handles a tap on the comic player's previous-chapter control. It stops seeking, closes the wait
 * dialog, records the play log and releases the player. It then passes the adjacent chapters to
 * the player's listener as order type 2, with a flag telling whether the previous chapter is the
 * open catalogue.
 */
package unnamed;

import android.view.View;

import com.evtevex.view.ComicLivePlayerView;

public class PrevChapterClickListener implements View.OnClickListener {
    final AdjacentChapters chapter;
    final ComicLivePlayerView view;

    public PrevChapterClickListener( ComicLivePlayerView view,  AdjacentChapters chapter) {
        super();
        this.view = view;
        this.chapter = chapter;
    }

    @Override
    public void onClick( View clicked) {
        // Clears seeking and closes any wait dialog before the order starts.
        ComicLivePlayerView.setSeeking(this.view, false);
        if(ComicLivePlayerView.getWaitDialog(this.view) != null) {
            ComicLivePlayerView.getWaitDialog(this.view).dismiss();
        }

        this.view.recordPlayLog();
        // Order type 2 is matched against prevCategoryId, which must not be null.
        boolean current = this.chapter.prevCategoryId.equals(AppConfig.currentCatalogueId);
        this.view.release();
        // The flag is read and the player released before the listener runs, so the listener
        // always gets a released player.
        this.view.listener.onChapterSelected(this.chapter, 2, current);
    }
}
