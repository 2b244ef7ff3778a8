/*
 * Thread that adds the activity's selected chapters as download tasks. The result is posted to the
 * activity handler, which carries it back to the UI thread.
 */
package unnamed;

import com.evtevex.BookshelfActivity;

/**
 * Queues the selected chapters off the UI thread and reports back through the activity handler.
 */
public class BatchDownloadThread extends Thread {
	final BookshelfActivity activity;

	public BatchDownloadThread(BookshelfActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		// Runs on this thread, so addBatchTasks may block. It reads the activity's fields as they
		// stand when the thread runs.
		boolean result = BookshelfActivity.getDownloadManager(activity).addBatchTasks(
				activity.currentChapter.cover, AppConfig.contentId,
				AppConfig.contentId, activity.currentChapter.url,
				activity.chapterAdapterRef.selectedItems, activity.startIndex);
		// 20 reports success and 22 failure; BookshelfHandler handles both.
		if (result) {
			activity.handler.sendEmptyMessage(20);
		} else {
			activity.handler.sendEmptyMessage(22);
		}
	}
}
