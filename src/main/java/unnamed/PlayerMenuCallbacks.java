/*
 * Carries out the choices of the player's exit dialog: sharing, leaving, going back to the chapter
 * list, staying, or switching to the previous or next chapter. Each path that leaves playback
 * first records the play log. The two chapter switches read the adjacent-chapter info stored on
 * the view, release the view, and report the pick to the view's listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.evtevex.BookshelfActivity;
import com.evtevex.ShareActivity;
import com.evtevex.view.ComicLivePlayerView;

public class PlayerMenuCallbacks implements ExitListener {
    final ComicLivePlayerView view;

    public PlayerMenuCallbacks( ComicLivePlayerView view) {
        super();
        this.view = view;
    }

    @Override
    public void onContinue() {
        Intent intent = new Intent(this.view.activity, ShareActivity.class);
        // A missing chapter name is sent as an empty string.
        String chapterName = this.view.activity.chapterName == null ? "" : this.view.activity.chapterName;
        intent.putExtra("chaptername", chapterName);
        this.view.activity.startActivity(intent);
    }

    @Override
    public void onLeave() {
        this.view.recordPlayLog();
        ClientUtils.sendCatalogLog(AppConfig.contentId, this.view.activity);
        Intent intent = this.view.activity.getIntent();
        this.view.activity.setResult(Activity.RESULT_OK, intent);
        // finishPlay gets true only when playWay is 1.
        if(this.view.activity.playWay == 1) {
            this.view.activity.finishPlay(true);
        }
        else {
            this.view.activity.finishPlay(false);
        }
    }

    @Override
    public void onChapter() {
        AppConfig.isSyncing = false;
        AppConfig.isOffline = false;
        AppConfig.isVip = false;
        AppConfig.isLoggedIn = false;
        this.view.recordPlayLog();
        // The player is stopped and the activity finished before the broadcast and the bookshelf
        // start, which both read chapterId from the finishing activity.
        this.view.activity.stopPlayer();
        this.view.activity.finish();
        Intent broadcast = new Intent();
        broadcast.setAction("toDown");
        broadcast.putExtra("isDown", true);
        broadcast.putExtra("chapterId", this.view.activity.chapterId);
        this.view.activity.sendBroadcast(broadcast);
        Intent bookshelfIntent = new Intent(this.view.activity, BookshelfActivity.class);
        // CLEAR_TOP brings back an existing bookshelf screen and drops the screens above it,
        // instead of stacking a new one.
        bookshelfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        bookshelfIntent.putExtra("isDown", true);
        bookshelfIntent.putExtra("chapterId", this.view.activity.chapterId);
        this.view.activity.startActivity(bookshelfIntent);
    }

    @Override
    public void onStay() {
        // Playback is paused; message 1 is sent to the view's handler only while the view is
        // buffering.
        this.view.player.setPlaying(false);
        if(this.view.buffering) {
            this.view.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onResetExit() {
        this.view.recordPlayLog();
        // Requires prevCategoryId to be non-null. The flag is taken before the player is released.
        boolean current = ComicLivePlayerView.getChapterInfo(this.view).prevCategoryId.equals(AppConfig.currentCatalogueId);
        this.view.release();
        // Order type 2 pairs with the previous chapter.
        this.view.listener.onChapterSelected(ComicLivePlayerView.getChapterInfo(this.view), 2, current);
    }

    @Override
    public void onResetStay() {
        this.view.recordPlayLog();
        // Requires nextCategoryId to be non-null. Order type 3 pairs with nextCategoryId.
        boolean current = ComicLivePlayerView.getChapterInfo(this.view).nextCategoryId.equals(AppConfig.currentCatalogueId);
        this.view.release();
        this.view.listener.onChapterSelected(ComicLivePlayerView.getChapterInfo(this.view), 3, current);
    }
}
