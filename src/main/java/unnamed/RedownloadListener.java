/*
 * Puts a task from the catalogue grid back in the download queue. It gets the DownloadManager on
 * first use and resets receivedSize to 0. It sets state 2 when no task is downloading and 1
 * otherwise. It then moves the task from completedTasks to activeTasks, shows a toast and
 * refreshes the adapter's data.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

class RedownloadListener implements View.OnClickListener {
	final CatalogueGridAdapter owner;
	final DownloadTask task;

	RedownloadListener(CatalogueGridAdapter adapter, DownloadTask task1) {
		owner = adapter;
		task = task1;
	}

	@Override
	public void onClick(View view) {

		if (owner.store == null && owner.activity != null) {
			owner.store = DownloadManager.getInstance(owner.activity,
					owner.activity.getCallback());
		}

		// 重新下载
		// 根据DownloadManager是否含有下载中的任务确定任务状态
		DownloadTask downloadingTask = owner.store.getDownloadingTask();
		task.receivedSize = 0;
		if (downloadingTask == null) {
			task.setState(2);
		} else {
			task.setState(1);
		}

		owner.store.removeFromMapByTask(owner.store.completedTasks, task);
		owner.store.insertByPosition(owner.store.activeTasks, task);
		Toast.makeText(owner.activity, "已添加到下载队列中。。。", Toast.LENGTH_SHORT).show();
		// 刷新列表

		owner.refreshData("重新下载");
	}
}
