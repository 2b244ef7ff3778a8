/*
 * Handles a tap on one download row, bound at construction to the task, its chapter id and the
 * list index, which may be reversed. In edit mode it toggles the row in selectedKeys, keeps
 * totalSize in step, and updates the activity's selection info and select-all button. Otherwise it
 * looks the task up again by index and lets the adapter change its state.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

class ItemClickListener implements View.OnClickListener {
	final DownloadAdapter adapter;
	final DownloadTask item;
	final String itemKey;
	final int position;

	ItemClickListener(DownloadAdapter adapter, DownloadTask item,
	    String itemKey, int position) {
		this.adapter = adapter;
		this.item = item;
		this.itemKey = itemKey;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		if (adapter.editMode) {

			if (item.fileSize != null) {
				adapter.lastItemSize = Double.parseDouble(item.fileSize);
			}
			if (adapter.selectedKeys.get(itemKey) != null) {
				adapter.selectedKeys.remove(itemKey);
				adapter.totalSize = adapter.totalSize - adapter.lastItemSize;
				adapter.allSelected = false;

			} else {
				adapter.selectedKeys.put(itemKey, itemKey);
				adapter.totalSize = adapter.totalSize + adapter.lastItemSize;
			}
			double all = adapter.totalSize;
			double allFixed = Math.floor(all * 10) / 10;
			int downloadSelectListSize = adapter.selectedKeys.size();
			adapter.activity.updateSelectionInfo(downloadSelectListSize, allFixed);
			if (adapter.selectedKeys.size() == 0) {
				adapter.activity.selectAllButton.setVisibility(View.GONE);
				adapter.activity.updateSelectionInfo(adapter.selectedKeys.size(), 0.0);
				adapter.activity.selectMode = 0;
			}
			// The group's list must exist here or this throws. When every row is selected, the
			// select-all button shows and selectMode becomes 1.
			if (adapter.selectedKeys.size() == ((ArrayList) adapter.groups
			    .get(adapter.groupKey)).size()) {
				adapter.activity.selectAllButton.setVisibility(View.VISIBLE);
				adapter.activity.selectMode = 1;
			}
			adapter.notifyDataSetChanged();
		} else {
			// 只更改状态
			DownloadTask task = adapter.getItemByPosition(position);
			if (task != null) {
				adapter.handleItemAction(task, "点击列表进行状态更改操作");
			}
			adapter.refreshDownloads();
		}
	}
}
