/*
 * Dialog button handler. It first opens the chapter online with 5 as the last argument. It then
 * gets the DownloadManager if needed, puts chapterId into the adapter's extraMap and passes that
 * map to removeTasks for groupId. Finally it refreshes the adapter's data and cancels the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

class ResetStatusListener implements View.OnClickListener {
	final CatalogueGridAdapter owner;
	final String comicId;
	final String chapterId;
	final int index;
	final AlertDialog dialog;

	ResetStatusListener(CatalogueGridAdapter adapter, String comicIdArg,
			String chapterIdArg, int indexArg, AlertDialog dialog1) {
		owner = adapter;
		comicId = comicIdArg;
		chapterId = chapterIdArg;
		index = indexArg;
		dialog = dialog1;
	}

	@Override
	public void onClick(View view) {
		// 删除下载记录 操作

		// 先在线观看
		owner.activity.pageController.openChapter(null, comicId,
				chapterId, "" + index, owner.groupName,
				owner.groupType, false, 5);

		if (owner.store == null && owner.activity != null) {
			owner.store = DownloadManager.getInstance(owner.activity,
					owner.activity.getCallback());
		}
		owner.extraMap.put(chapterId, chapterId);
		owner.store.removeTasks(owner.groupId, owner.extraMap);

		owner.refreshData("重置状态");
		dialog.cancel();
	}
}
