/*
 * Receives request callbacks for the player view and hands an adjacent-chapter result to the view
 * through its static setter, while the two data callbacks do nothing.
 */
package unnamed;

import com.evtevex.view.ComicLivePlayerView;

public class ChapterEventListener implements RequestResultListener {
    final ComicLivePlayerView view;

    public ChapterEventListener( ComicLivePlayerView view) {
        super();
        this.view = view;
    }

    @Override
    public void onDataCode( Object result, int code) {
    }

    @Override
    public void onData( Object result) {
    }

    /**
     * Only the error callback updates the chapter info, and only for AdjacentChapters results.
     */
    @Override
    public void onError( Object result) {
        if(result instanceof AdjacentChapters) {
            ComicLivePlayerView.setChapterInfo(this.view, ((AdjacentChapters)result));
        }
    }
}
