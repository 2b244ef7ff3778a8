/*
 * Runs on the UI thread for each auto-page tick. If the player is not paused, it resumes play; on
 * the last page it also cancels the timer task and drops the activity's timer.
 */
package unnamed;

import android.util.Log;

import com.evtevex.P2fPlayerActivity;

class AutoPageRunnable implements Runnable {
	
	final AutoPageTimerTask timerTask;
	
	AutoPageRunnable(AutoPageTimerTask task) {
		timerTask = task;
	}
	
	public void run() {
		if (!P2fPlayerActivity.isPaused(timerTask.activity)) {
			int curPage = timerTask.activity.getPagePosition();
			int maxPage = timerTask.activity.pageView.getPageCount();
			Log.d("auto", "curPage=" + curPage + ",maxPage=" + maxPage);
			// With 10 pages, index 9 meets 9 >= 10 - 1, so that tick stops the timer while still
			// resuming play.
			if (curPage >= maxPage - 1) {
				timerTask.cancel();
				timerTask.activity.pageTimer.purge();
				timerTask.activity.pageTimer = null;
			}
			timerTask.activity.pageView.resumePlay();
		}
	}
}
