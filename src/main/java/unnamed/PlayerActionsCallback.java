package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.evtevex.BookshelfActivity;
import com.evtevex.P2fPlayerActivity;
import com.evtevex.ShareActivity;

public class PlayerActionsCallback implements ExitListener {
	
	final P2fPlayerActivity activity;
	
	public PlayerActionsCallback(P2fPlayerActivity host) {
		activity = host;
	}
	
	public void onContinue() {
		Intent intent = new Intent(activity.activity, ShareActivity.class);

		// A null chapter name is sent as an empty string.
		intent.putExtra("chaptername",
				activity.activity.chapterName == null ? ""
						: activity.activity.chapterName);

		activity.activity.startActivity(intent);
	}
	
	public void onLeave() {
		activity.saveProgress();
		ClientUtils.sendCatalogLog(AppConfig.contentId, activity.activity);

		Intent resultIntent = activity.activity.getIntent();
		activity.activity.setResult(Activity.RESULT_OK, resultIntent);
		// playWay 1 finishes with true; any other value finishes with false.
		if(activity.activity.playWay==1)
			activity.activity.finishPlay(true);
		else	
			activity.activity.finishPlay(false);
	}
	
	public void onChapter() {
		AppConfig.isSyncing = false;
		AppConfig.isOffline = false;
		AppConfig.isVip = false;
		AppConfig.isLoggedIn = false;
		activity.saveProgress();
		
		// The player is stopped and finished first; the broadcast and intent below still read
		// chapterId from it afterwards.
		this.activity.activity.stopPlayer();
		this.activity.activity.finish();
		
		Intent intent = new Intent();
		intent.setAction("toDown");
		intent.putExtra("isDown", true);
		intent.putExtra("chapterId", activity.activity.chapterId);
		activity.activity.sendBroadcast(intent);
		
		intent = new Intent(activity.activity, BookshelfActivity.class);

		// CLEAR_TOP brings an existing bookshelf activity forward and removes the activities above
		// it in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("isDown", true);
		intent.putExtra("chapterId", activity.activity.chapterId);
		activity.activity.startActivity(intent);
	}
	
	public void onStay() {
		activity.setPlaying(false);
		if (activity.isPlaying()) {
			activity.handler.sendEmptyMessage(101);
		}
	}
	
	/**
	 * prevCategoryId must be non-null. sameChapter is taken before stopPlayer, and the argument 2
	 * goes with the previous id.
	 */
	public void onResetExit() {
		activity.saveProgress();
		boolean sameChapter = P2fPlayerActivity.getChapterInfo(activity).prevCategoryId.equals(
				AppConfig.currentCatalogueId);
		activity.stopPlayer();
		activity.onChapterSelected(P2fPlayerActivity.getChapterInfo(activity), 2, sameChapter);
	}
	
	/**
	 * nextCategoryId must be non-null. sameChapter is taken before stopPlayer, and the argument 3
	 * goes with the next id.
	 */
	public void onResetStay() {
		activity.saveProgress();
		boolean sameChapter = P2fPlayerActivity.getChapterInfo(activity).nextCategoryId.equals(
				AppConfig.currentCatalogueId);
		activity.stopPlayer();
		activity.onChapterSelected(P2fPlayerActivity.getChapterInfo(activity), 3, sameChapter);
	}
	
}
