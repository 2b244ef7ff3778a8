/*
 * Handles a tap on one chapter cell of a catalogue grid, using cell data captured at construction.
 * It first updates the shared whitelist state from the status. It then branches on whether the
 * view is tagged with a DownloadTask and on CatalogueGridAdapter.viewMode. In mode 1 it opens the
 * chapter, from local storage when the task is in state 0 and online otherwise. In mode 2 a tagged
 * cell either opens its stored chapter or toggles its task. An untagged cell opens the chapter
 * matching currentCatalogueId and keeps the adapter's selection, size total and download button in
 * step.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.evtevex.BookshelfActivity;

import java.io.File;
import java.util.HashMap;

class CatalogueClickListener implements View.OnClickListener {
	final CatalogueGridAdapter owner;
	final String status;
	final int position;
	final String key;
	final String url;
	final String sizeText;

	CatalogueClickListener(CatalogueGridAdapter adapter, String statusArg,
			int positionArg, String keyArg, String urlArg, String sizeTextArg) {
		owner = adapter;
		status = statusArg;
		position = positionArg;
		key = keyArg;
		url = urlArg;
		sizeText = sizeTextArg;
	}

	@Override
	public void onClick(View view) {
		// A null or empty status skips this step. Status "7" sends a login log only while
		// whitelistState is still null. Any other status clears a whitelistState that starts with
		// "9", so a later "7" click sends the log again.
		if (status != null && !status.equals("")) {
			if ("7".equals(status)) {
				if (AppConfig.whitelistState == null) {
					Log.w("登录日志", "CatalogueGridViewAdapter 364  白名单");
					ClientUtils.sendLoginLog(AppConfig.contentId,
							owner.activity.pageController, owner.context);
				}
			} else {
				if (AppConfig.whitelistState != null
						&& AppConfig.whitelistState.startsWith("9")) {
					AppConfig.whitelistState = null;
				}
			}
		}
		if (view.getTag() instanceof DownloadTask) {
			DownloadTask task = (DownloadTask) view.getTag();
			// viewMode is a static field read through CatalogueGridAdapter, so every adapter
			// instance shares one value.
			if (CatalogueGridAdapter.viewMode == 1) {
				if (task.state == 0) { // 已完成下载
					// If CacheManager returns no path, showOptionsDialog is called with no task
					// and false, and the handler returns at once. The missing-file case below
					// passes the task and true instead.
					String localPath = CacheManager.getChapterPath(
							task.comicId, task.chapterId);
					if (localPath == null) {
						owner.showOptionsDialog("SD卡不存在，是否在线观看?", null,
								position, false, key, url);

						return;
					}
					// The path can be known while the file is gone; only a file that exists on
					// disk is opened locally.
					File tmpFile = new File(localPath);
					if (tmpFile != null && tmpFile.exists()) {
						owner.activity.pageController.openFreeChapter(
								owner.groupType, key, url, null, localPath,
								task.state);
					} else {
						owner.showOptionsDialog("文件不存在，可以选择重新下载或者在线观看?",
								task, position, true, key, url);
					}
				} else {
					// 在线观看
					owner.activity.pageController
							.openChapter(null, url, key, ""
									+ position, owner.groupName,
									owner.groupType, false, task.state);
				}
			} else if (CatalogueGridAdapter.viewMode == 2) {
				if (task.state == 0) { // 已完成下载
					String localPath = CacheManager.getChapterPath(
							task.comicId, task.chapterId);
					if (localPath == null) {
						owner.showOptionsDialog("SD卡不存在，是否在线观看?", null,
								position, false, key, url);

						return;
					}

					File tmpFile = new File(localPath);
					if (tmpFile != null && tmpFile.exists()) {
						owner.activity.pageController.openFreeChapter(
								owner.groupType, key, url, null, localPath,
								task.state);
					} else {
						owner.showOptionsDialog("文件不存在，可以选择重新下载或者在线观看?",
								task, position, true, key, url);
					}
				} else {
					// 切换任务状态
					owner.toggleTask(task, "点击列表进行状态更改操作");
				}

			}

		} else {
			if (CatalogueGridAdapter.viewMode == 1) {
				// The items are published to AppConfig before openChapter runs, so taskList holds
				// this adapter's list during playback.
				AppConfig.taskList = owner.items;
				// The last argument is 5 here, where tagged cells pass task.state.
				owner.activity.pageController.openChapter(null, url, key, ""
						+ position, owner.groupName, owner.groupType, false, 5);
			} else if (CatalogueGridAdapter.viewMode == 2) {
				AppConfig.taskList = owner.items;
				if (BookshelfActivity.sortOrder == 0) {
					// currentCatalogueId must be non-null here or equals throws. Only the cell
					// whose key matches it opens a chapter.
					if (AppConfig.currentCatalogueId.equals(key)) {
						owner.activity.pageController.openChapter(null, url,
								key, "" + position, owner.groupName,
								owner.groupType, false, 5);
					}
				} else {
					if (AppConfig.currentCatalogueId.equals(key)) {
						owner.activity.pageController.openChapter(null, url,
								key, "" + position, owner.groupName,
								owner.groupType, false, 5);
					}

				}
				// Selecting a cell adds reservedSize, parsed from this cell's sizeText, to
				// totalSize, and deselecting subtracts it. When sizeText is null, the value last
				// parsed stays in reservedSize and is used instead. Text that is not a number
				// throws.
				if (owner.pendingKey != key) {
					if (sizeText != null) {
						owner.reservedSize = Double.parseDouble(sizeText);
					}
					if (owner.selectedItems.get(key) != null) {
						owner.selectedItems.remove(key);
						owner.totalSize = owner.totalSize - owner.reservedSize;
						owner.selectMode = false;
					} else {
						// The map stored for the key is the item at this cell's position, so
						// position must be a valid index into owner.items.
						HashMap value = (HashMap) owner.items.get(position);
						Log.d("CatalogueGridViewAdapter",
								"CatalogueGridViewAdapter >> value = " + value);
						owner.selectedItems.put(key, value);
						owner.totalSize = owner.totalSize + owner.reservedSize;
					}

					double all = owner.totalSize;
					// The total is rounded down to one decimal for display. For example, 3.47
					// becomes floor(34.7)/10 = 3.4.
					double allFixed = Math.floor(all * 10) / 10;
					int selectedCount = owner.selectedItems
							.size();
					Log.d("CatalogueGridViewAdapter",
							"CatalogueGridViewAdapter >> download_select_list_size = "
									+ selectedCount);
					owner.activity.updateSelectedSize(selectedCount,
							allFixed);
					if (owner.downloads != null) {
						// When downloads exist, the cells counted by countInRange(pageGroup) are
						// added to the selection count. The download button then shows once the
						// two together cover every item.
						if (owner.selectedItems.size() + owner.countInRange(owner.pageGroup) == owner.items
								.size()) {
							owner.activity.downloadActionButton
									.setVisibility(View.VISIBLE);
							owner.activity.selectMode = 1;

						}
					} else {
						if (owner.selectedItems.size() == owner.items.size()) {
							owner.activity.downloadActionButton
									.setVisibility(View.VISIBLE);
							owner.activity.selectMode = 1;

						}
					}
					// An empty selection hides the button, reports a size of 0.0 and resets
					// selectMode to 0. This check runs after the one above, so it wins when both
					// hold.
					if (owner.selectedItems.size() == 0) {
						owner.activity.downloadActionButton
								.setVisibility(View.GONE);
						owner.activity.updateSelectedSize(
								owner.selectedItems.size(), 0.0);
						owner.activity.selectMode = 0;
					}
					owner.notifyDataSetChanged();
				}

			}

		}
		
	}
}
