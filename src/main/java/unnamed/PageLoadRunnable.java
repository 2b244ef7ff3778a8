/*
 * A Runnable that, unless the activity is finishing, asks it to load a range of pages from its
 * data source on whatever thread runs it.
 */
package unnamed;

import android.util.Log;

import com.evtevex.P2fPlayerActivity;

public class PageLoadRunnable implements Runnable {

	final P2fPlayerActivity activity;
	
	final int startPage;
	final int endPage;
	
	public PageLoadRunnable(P2fPlayerActivity host, int fromPage, int toPage) {
		activity = host;
		startPage = fromPage;
		
		endPage = toPage;
	}
	
	public void run() {
		boolean isFinishing = activity.isFinishing();
		Log.d("P2fPlayerActivity", "Runnable >> run >> isFinishing : " + isFinishing);
		if (!isFinishing) {
			// Skipped once the activity is finishing. The count passed is endPage minus startPage;
			// for example, 3 to 7 gives 4.
			activity.loadPageBytes(-1, startPage,
					endPage - startPage, new int[] { 0 }, P2fPlayerActivity.getDataSource(activity));
		}
	}
}
