/*
 * Runs the bookshelf screen's UI messages: adapter refreshes, download-queue results, sort changes
 * and a banner cycle that keeps itself going. Messages 23, 24 and 25 form a loop in which each one
 * posts the next, and 25 posts 23 again. Message 46 starts that loop once per activity, and only
 * while the network is up and syncing is on.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evtevex.BookshelfActivity;

public class BookshelfHandler extends Handler {
	final BookshelfActivity activity;

	public BookshelfHandler(BookshelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 16:
			if (activity.chapterAdapterRef != null) {
				activity.chapterAdapterRef.refreshData("立即刷新");
			}
			break;
		case 17:
			// refresh at most once per second
			if ((System.currentTimeMillis() - BookshelfActivity.getLastTime(activity)) >= 1000L
					&& activity.chapterAdapterRef != null) {
				activity.chapterAdapterRef.refreshData("延迟刷新");
				BookshelfActivity.setLastTime(activity, System
						.currentTimeMillis());
			}
			break;
		case 20:
			activity.showToast("已添加到下载队列中。。。");
			activity.resetSelection();
			BookshelfActivity.callHideLoading(activity);
			break;
		case 22:
			// The toast shows only if the error was not already handled elsewhere; the flag is
			// then cleared so the next failure is reported.
			if (!activity.pageController.downloadErrorHandled) {
				activity.showToast("添加下载任务出错了");
			}
			activity.resetSelection();
			activity.pageController.downloadErrorHandled = false;
			BookshelfActivity.callHideLoading(activity);
			break;
		case 23:
			BookshelfActivity.setAutoPlay(activity, true);
			// The index wraps to 0 when it reaches the banner count or is negative; with 3 items,
			// index 3 scrolls to page 0 and is then incremented to 1.
			if (BookshelfActivity.getChapterIndex(activity) == activity.bannerItems.size() || BookshelfActivity.getChapterIndex(activity) < 0) {
				BookshelfActivity.storeChapterIndex(activity, 0);
			}
			if (!AppConfig.bannerHidden) {
				BookshelfActivity.getDragContainer(activity).setVisibility(View.VISIBLE);
			}
			BookshelfActivity.getDragView(activity).scrollToPageWithDuration(BookshelfActivity.getChapterIndex(activity), BookshelfActivity.getMaxRows(activity));
			activity.handler.sendEmptyMessageDelayed(24,
					BookshelfActivity.getPageCount(activity));
			BookshelfActivity.incrementChapterIndex(activity);
			break;
		case 24:
			BookshelfActivity.setAutoPlay(activity, true);
			if (BookshelfActivity.getChapterIndex(activity) == activity.bannerItems.size() || BookshelfActivity.getChapterIndex(activity) < 0) {
				BookshelfActivity.storeChapterIndex(activity, 0);
			}
			if (!AppConfig.bannerHidden) {
				BookshelfActivity.getDragContainer(activity).setVisibility(View.VISIBLE);
			}
			BookshelfActivity.getDragView(activity).scrollToPageWithDuration(BookshelfActivity.getChapterIndex(activity), BookshelfActivity.getMaxRows(activity));
			activity.handler.sendEmptyMessageDelayed(25,
					BookshelfActivity.getPageCount(activity));
			BookshelfActivity.incrementChapterIndex(activity);
			break;
		case 25:
			BookshelfActivity.setAutoPlay(activity, false);
			BookshelfActivity.getDragContainer(activity).setVisibility(View.GONE);
			// Hides the banner and waits getTotalChapters milliseconds before the next visible
			// pass starts again at 23.
			activity.handler.sendEmptyMessageDelayed(23,
					BookshelfActivity.getTotalChapters(activity));
			break;
		case 36:
			CatalogueGridAdapter.viewMode = 1;
			BookshelfActivity.callUpdateDownloadState(activity);
			break;
		case 38:
			// Sets the activity's sort order to the opposite of the configured one: 0 gives 1, and
			// any other value gives 0.
			if (AppConfig.sortOrder == 0) {
				BookshelfActivity.sortOrder = 1;
			} else {
				BookshelfActivity.sortOrder = 0;
			}
			BookshelfActivity.callToggleSortOrder(activity);
			break;
		case 46:
			if (RequestManager.getNetworkKind(activity) != NetworkType.NONE
					&& !BookshelfActivity.isLoginChecked(activity) && AppConfig.isSyncing) {
				BookshelfActivity.setLoginChecked(activity, true);
				// The break skips sending 25, so exactly one of 23 or 25 starts the cycle.
				if (BookshelfActivity.isAutoPlay(activity)) {
					activity.handler.sendEmptyMessage(23);
					break;
				}
				activity.handler.sendEmptyMessage(25);
			}
			break;
		default:
			break;
		}
	}

}
