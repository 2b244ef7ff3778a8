/*
 * On broadcast, copies the "isDown" extra (default false) and the "chapterId" extra into the
 * activity, sends messages 36 and 38 to its handler, refreshes the chapter adapter's selection for
 * that chapter and calls callLoadInfo.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtevex.BookshelfActivity;

public class DownloadReceiver extends BroadcastReceiver {
	final BookshelfActivity activity;

	public DownloadReceiver(BookshelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BookshelfActivity.setDownloadMode(activity, intent.getBooleanExtra(
				"isDown", false));
		BookshelfActivity.setChapterId(activity,
				intent.getStringExtra("chapterId"));
		activity.handler.sendEmptyMessage(36);
		activity.handler.sendEmptyMessage(38);
		activity.chapterAdapterRef.refreshSelection(BookshelfActivity
				.getChapterId(activity));
		BookshelfActivity.callLoadInfo(activity);
	}
}
