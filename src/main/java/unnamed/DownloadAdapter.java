/*
 * Feeds the download manager list for one group. The rows are the DownloadTask list stored under
 * groupKey in the map taken from the manager at construction, looked up again on every call.
 * getView builds a new row each time and colors it by read state from BookmarkStore. It flags
 * incomplete entries from DownloadDatabase, shows size, percent and status icon, and rewrites the
 * activity's downloaded and downloading counters. Taps go to ItemClickListener, which either edits
 * the selection or calls handleItemAction to change a task's state. Both paths, like setEditMode,
 * end in a redraw through refresh.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtevex.DLManagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DownloadAdapter extends BaseAdapter {

	DLManagerActivity activity;
	private DownloadManager downloadManager;
	/**
	 * Same map object as downloadManager.allTasks at construction. It maps each group key to an
	 * ArrayList of DownloadTask.
	 */
	LinkedHashMap groups;
	String groupKey;
	public boolean allSelected = false;
	public boolean editMode;
	/**
	 * Chapter ids of selected rows, each mapped to itself. It is used as a set and is also passed
	 * to DownloadManager.removeTasks.
	 */
	public HashMap selectedKeys;
	private LayoutInflater inflater;
	private Resources resources;
	/**
	 * Sum of the parsed fileSize values of the selected rows. setEditMode and ItemClickListener
	 * update it.
	 */
	double totalSize = 0;
	private double selectedSum = 0;
	/**
	 * Size of the last tapped row that had a fileSize. ItemClickListener adds or subtracts it, so
	 * a row without fileSize reuses an earlier row's value.
	 */
	double lastItemSize= 0;

	public DownloadAdapter(DLManagerActivity context,
	    DownloadManager downloadManager, String groupKey) {
		this.activity = context;
		this.downloadManager = downloadManager;
		this.groupKey = groupKey;
		this.groups = this.downloadManager.allTasks;
		this.selectedKeys = new HashMap();
		this.resources = activity.getResources();
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		if (groups != null) {
			ArrayList tasks = ((ArrayList) this.groups.get(groupKey));
			if (tasks != null) {
				return tasks.size();
			}
		}
		return 0;
	}

	@Override
	public Object getItem(int i) {
		// Unlike getItemByPosition, this has no null or range check. It throws if the group has no
		// list or i is out of range.
		return ((ArrayList) this.groups.get(groupKey)).get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public DownloadTask getItemByPosition(int position) {
		if (groups != null) {
			ArrayList tasks = ((ArrayList) this.groups.get(groupKey));
			if (tasks != null) {
				if (position < tasks.size() && position > -1) {
					return (DownloadTask) tasks.get(position);
				}
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DownloadTask item2 = null;
		String key = null;
		// With sortMode 1 the rows appear in reverse. With 5 tasks, row 0 reads index 4 and row 4
		// reads index 0. The reversed index is also the one given to ItemClickListener, which
		// looks the task up with it again.
		if (DLManagerActivity.sortMode == 1) {
			position = getCount() - 1 + (-position);
		}
		item2 = getItemByPosition(position);
		if (item2 != null) {
			key = item2.chapterId;
		}
		// Each call inflates a new row and holder and ignores the convertView passed in.
		ViewHolder holder = new ViewHolder(DownloadAdapter.this);
		convertView = inflater.inflate(
		    R.layout.download_item, null);
		holder.titleView = (TextView) convertView
		    .findViewById(R.id.dl_title);
		holder.selectButton = (Button) convertView
		    .findViewById(R.id.dl_select);
		holder.percentView = (TextView) convertView
		    .findViewById(R.id.dl_percent);
		holder.sizeView = (TextView) convertView
		    .findViewById(R.id.dl_size);
		holder.statusButton = (Button) convertView
		    .findViewById(R.id.dl_state);
		holder.sizeProgress = (ProgressBar) convertView
		    .findViewById(R.id.dl_progress);
		holder.downloadProgress = (ProgressBar) convertView
		    .findViewById(R.id.dl_progress2);
		holder.waitingIndicator = (ProgressBar) convertView
		    .findViewById(R.id.dl_waiting);

		// 是否在阅读记录中罗？
		BookmarkStore ms = new BookmarkStore(activity, 5);
		// A chapter found in BookmarkStore swaps the size bar for the second bar with the
		// progress_read drawable and a white title. If a task is present, the code below then sets
		// progress_downloading and black text. updateStatusIcon turns the text white again only
		// for read tasks in state 0.
		boolean isRead = ms.hasChapter(key);

		if (isRead) {
			holder.sizeProgress.setVisibility(View.GONE);
			Drawable drawable = activity.getResources()
			    .getDrawable(
			        R.drawable.progress_read);
			drawable.setBounds(0, 0, holder.sizeProgress.getRight(),
			    holder.sizeProgress.getBottom());
			holder.downloadProgress.setProgressDrawable(drawable);
			holder.downloadProgress.setVisibility(View.VISIBLE);
			holder.titleView.setTextColor(Color.WHITE);
		} else {
			holder.sizeProgress.setVisibility(View.VISIBLE);
			holder.downloadProgress.setVisibility(View.GONE);
		}
		holder.previewView = (ImageView) convertView
		    .findViewById(R.id.dl_mark);

		// A DownloadDatabase is opened and closed for each row to decide whether the dl_mark image
		// shows.
		DownloadDatabase db = new DownloadDatabase(activity);
		holder.previewView.setVisibility(View.GONE);
		if (db.hasIncomplete(key)) {
			holder.previewView.setVisibility(View.VISIBLE);
		}
		db.close();
		convertView.setTag(holder);
		if (item2 != null) {
			final DownloadTask item = item2;
			convertView.setOnClickListener(new ItemClickListener(this, item,
			    key, position));

			String textStr = ResponseParser.chapterTitle(item.chapterName);
			holder.titleView.setText(textStr);

			// Sizes are divided by 1024, so totalSize is taken as bytes. For example, 512000 gives
			// 500.0KB and 3145728 gives 3072, which is above 1024 and formats as 3.00M.
			float size = item.totalSize;
			float received = item.receivedSize;
			size /= 1024F;
			received /= 1024F;

			String sizeStr = "";
			String receivedStr = "";

			if (size <= 1024) {
				sizeStr = String.format("%.1fKB", size);// 保留小数点后一位
			} else {
				sizeStr = String.format("%.2fM", size / 1024);// 保留小数点后两位
			}

			if (received <= 1024) {
				receivedStr = String.format("%.1fKB", received);
			} else {
				receivedStr = String.format("%.2fM", received / 1024);
			}

			// Only a non-null fileSize shows the size label, formatted by formatSize. Otherwise
			// the label is hidden whatever totalSize is.
			if (item.fileSize != null) {
				String size2Str = formatSize(Double.parseDouble(item.fileSize));
				holder.sizeView.setText(size2Str);
			} else if (size > 0) {
				holder.sizeView.setVisibility(View.GONE);
			} else {
				holder.sizeView.setVisibility(View.GONE);
			}

			// The percent is truncated, so 300 of 1000 KB gives "/30%". A value of exactly 100
			// hides the label again.
			if (received > 0 && size > 0) {

				int percentage = (int) ((received / size) * 100);
				holder.percentView.setVisibility(View.VISIBLE);
				holder.percentView.setText("/" + percentage + "%");
				if (percentage == 100) {
					holder.percentView.setVisibility(View.GONE);
				}
			} else {
				holder.percentView.setVisibility(View.GONE);
			}

			// Both bars are scaled in the raw units of totalSize. For state-0 tasks,
			// updateStatusIcon then resets them to max 100 and progress 0.
			int max = (int) item.totalSize;
			holder.sizeProgress.setMax(max);
			int current = (int) item.receivedSize;
			holder.sizeProgress.setProgress(current);

			Drawable drawable = activity.getResources()
			    .getDrawable(
			        R.drawable.progress_downloading);
			drawable.setBounds(0, 0, holder.sizeProgress.getRight(),
			    holder.sizeProgress.getBottom());
			holder.downloadProgress.setProgressDrawable(drawable);
			holder.titleView.setTextColor(android.graphics.Color.BLACK);

			int downloadMax = (int) item.totalSize;
			holder.downloadProgress.setMax(downloadMax);
			holder.downloadProgress.setProgress((int) item.receivedSize);

			updateStatusIcon(item2, holder, key);

			// updateSelectButton runs after updateStatusIcon has hidden the select button, so in
			// edit mode its visibility wins and the percent label is hidden.
			if (editMode) {
				updateSelectButton(holder, key, position);
			}
		}

		// 统计已下载多少话
		if (downloadManager.completedTasks.get(groupKey) != null) {
			// Every row redraw rewrites the activity's header counters from this group's
			// completedTasks and activeTasks lists. A missing list counts as 0.
			int size = ((ArrayList) downloadManager.completedTasks.get(groupKey))
			    .size();
			activity.downloadedCountView.setText("已下载" + size + "话");
		} else {
			activity.downloadedCountView.setText("已下载0话");
		}
		// 再统计多少处于正在下载排队中
		if (downloadManager.activeTasks.get(groupKey) != null) {
			int size = ((ArrayList) downloadManager.activeTasks.get(groupKey))
			    .size();
			activity.downloadingCountView.setText("下载中" + size + "话");
		} else {
			activity.downloadingCountView.setText("下载中0话");
		}

		return convertView;
	}

	/**
	 * Shows the dl_selected mark on every row while allSelected is set, and otherwise only for
	 * keys in selectedKeys. INVISIBLE keeps the button's space in the layout.
	 */
	private void updateSelectButton(ViewHolder holder, String key, int position) {
		holder.selectButton
		    .setBackgroundResource(
		        R.drawable.dl_selected);
		holder.selectButton.setVisibility(View.INVISIBLE);
		holder.percentView.setVisibility(View.GONE);
		if (allSelected) {
			holder.selectButton.setVisibility(View.VISIBLE);
		} else {
			if (selectedKeys.get(key) != null) {
				holder.selectButton.setVisibility(View.VISIBLE);
			} else {
				holder.selectButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Maps task.state to an icon: 0 dl_done, 1 dl_waiting, 2 dl_downloading, 3 dl_paused, 4
	 * dl_failed. Any other state leaves bg at 0, and setBackgroundResource(0) removes the
	 * background.
	 */
	private void updateStatusIcon(DownloadTask item, ViewHolder holder,
	    String key) {
		int bg = 0;
		holder.statusButton.setVisibility(View.VISIBLE);
		holder.selectButton.setVisibility(View.INVISIBLE);
		holder.waitingIndicator.setVisibility(View.GONE);
		switch (item.state) {
			case 0: {
				bg = R.drawable.dl_done;
				holder.sizeProgress.setMax(100);
				holder.sizeProgress.setProgress(0);
				holder.downloadProgress.setMax(100);
				// 已经看过就变色
				Drawable drawable = activity.getResources()
				    .getDrawable(
				        R.drawable.progress_read);
				drawable.setBounds(0, 0, holder.sizeProgress.getRight(),
				    holder.sizeProgress.getBottom());
				holder.downloadProgress.setProgressDrawable(drawable);
				holder.downloadProgress.setProgress(0);

				BookmarkStore ms = new BookmarkStore(activity, 5);
				boolean isRead = ms.hasChapter(key);

				if (isRead) {
					holder.titleView.setTextColor(Color.WHITE);
				}
				ms.close();
				break;
			}
			case 1: {
				bg = R.drawable.dl_waiting;
				break;
			}
			case 2: {
				bg = R.drawable.dl_downloading;
				// In state 2 the spinner shows only until receivedSize becomes positive.
				if (item.receivedSize > 0) {
					holder.waitingIndicator.setVisibility(View.GONE);
				} else {
					holder.waitingIndicator.setVisibility(View.VISIBLE);
				}
				break;
			}
			case 3: {
				bg = R.drawable.dl_paused;
				break;
			}
			case 4: {
				bg = R.drawable.dl_failed;
				break;
			}
			default: {
				break;
			}
		}
		holder.statusButton.setBackgroundResource(bg);
	}

	/**
	 * Picks the next state from the current one. States 3 and 4 become 2 when no task is
	 * downloading, or 1 when one is; states 1 and 2 become 3. State 0 tries to open the local file
	 * and stays 0. State 3 is applied through task.pause() instead of setState, and every path
	 * ends in refresh.
	 */
	public void handleItemAction(DownloadTask task, String reason) {
		int state = 0;
		switch (task.state) {
			case 4:
			case 3: {
				DownloadTask downloading = downloadManager.getDownloadingTask();

				if (downloading != null) {
					state = 1;
				} else {
					state = 2;
				}
				break;
			}
			case 2: {
				state = 3;
				break;
			}
			case 1: {
				state = 3;
				break;
			}

			case 0: {
				String localPath = CacheManager.getChapterPath(
				    task.comicId, task.chapterId);
				if (localPath == null) {
					activity.showToast("SD卡不存在,不能播放");
				} else {
					File tmpFile = new File(localPath);
					if (tmpFile != null && tmpFile.exists()) {
						activity.downloadListener.openFreeChapter(task.contentName,
						    task.chapterId, task.chapterName, null, localPath, 0);
					} else {
						activity.showToast("文件不存在,不能播放");
						// The missing task is removed by way of a one-entry selectedKeys. The
						// clear that follows also drops any other selected keys.
						selectedKeys.put(task.chapterId, task.chapterId);
						downloadManager.removeTasks(groupKey, selectedKeys);
						selectedKeys.clear();
						if (downloadManager.completedTasks.get(groupKey) != null) {
							int size = ((ArrayList) downloadManager.completedTasks
							    .get(groupKey)).size();
							activity.downloadedCountView.setText("已下载" + size + "话");
						} else {
							activity.downloadedCountView.setText("已下载0话");
						}

					}
				}
				state = 0;
				break;
			}

			default: {

				state = 0;
				break;
			}
		}

		// 状态3表示暂停
		if (state == 3) {
			task.pause();
		} else {
			task.setState(state);
		}
		refresh(reason);
	}

	/**
	 * Clears the selection. When turning on, it selects every task of the group and sums the
	 * fileSize values that are not null. For example, "1048576" and "524288" give 1572864.0,
	 * reported as floor(15728640.0)/10 = 1572864.0. When turning off, or when the group has no
	 * list, the count and total are both 0.
	 */
	public void setEditMode(boolean editMode) {
		selectedKeys.clear();
		allSelected = editMode;
		int selectedCount = 0;
		if (allSelected && groups.get(groupKey) != null) {
			ArrayList tasks = (ArrayList) groups.get(groupKey);
			selectedCount = tasks.size();
			totalSize = 0;
			selectedSum = 0;
			for (int i = 0; i < selectedCount; i++) {
				String itemKey = ((DownloadTask) tasks.get(i)).chapterId;
				selectedKeys.put(itemKey, itemKey);
				if (((DownloadTask) tasks.get(i)).fileSize != null) {
					selectedSum = selectedSum
					    + Double.parseDouble(((DownloadTask) tasks.get(i)).fileSize);
				}
			}
			totalSize = selectedSum;
		} else {
			totalSize = 0;
			selectedSum = 0;
		}
		double all = totalSize;
		double allFixed = Math.floor(all * 10) / 10;
		this.activity.updateSelectionInfo(selectedCount, allFixed);
		refresh(null);
	}

	public void refresh(String reason) {
		super.notifyDataSetChanged();
	}

	/**
	 * Takes bytes: 1024 prints 1024.0B, 1536 prints 1.5KB and 3145728 prints 3.00M. A null
	 * argument throws when it is unboxed.
	 */
	public String formatSize(Double d) {
		if (d <= 1024) {
			return String.format("%.1fB", d);
		} else if (d <= 1024 * 1024 && d > 1024) {
			return String.format("%.1fKB", d / 1024);
		} else {
			return String.format("%.2fM", d / (1024 * 1024));
		}
	}

	/**
	 * Redraws the list. ItemClickListener runs this after every click outside edit mode.
	 */
	public void refreshDownloads() {
		refresh(null);
	}
}
