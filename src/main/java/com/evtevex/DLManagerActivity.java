/*
 * Shows the download tasks stored under one content key in a grid and lets the user sort, select
 * and batch-delete them. onCreate finds the views first, then registers this activity with
 * DownloadManager as listener, context and launcher, and only then builds the DownloadAdapter on
 * the grid. onResume repeats that registration and rewrites the counts and the sort label.
 * Download callbacks never touch views here: onTaskUpdated and showMessage turn them into Handler
 * messages 1, 2 and 3 for DLManagerHandler. Deletion shows a blocking spinner, sets the deleting
 * flag and starts a DLRefreshThread.
 */
package com.evtevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.BookshelfPurchaseHelper;
import unnamed.DLManagerHandler;
import unnamed.DLRefreshThread;
import unnamed.DismissKeyListener;
import unnamed.DownloadAdapter;
import unnamed.DownloadManager;
import unnamed.DownloadManagerListener;
import unnamed.DownloadTask;

/**
 * Download manager screen for the books stored under the current content id. It shows completed
 * and active task counts and supports sort toggling, edit mode and batch delete.
 */
public class DLManagerActivity extends Activity implements View.OnClickListener,
		DownloadManagerListener {
	/**
	 * Static, so the chosen order is shared by every instance and outlasts this screen; onResume
	 * rebuilds the sort label from it.
	 */
	public static int sortMode = 0; // 0 倒序,1正序
	public DownloadAdapter adapter;

	private View backButton;
	private Button editButton; // 编辑
	private TextView emptyView;

	private GridView gridView;

	private DownloadManager downloadManager;

	private Dialog progressDialog;
	private boolean paused = false;

	private String bookKey;

	private LinearLayout sortLayout; // 倒序/正序布局
	private ImageView sortIcon; // 倒序/正序图标
	private TextView sortText; // 倒序/正序

	private RelativeLayout bottomBar; // 批量删除底部按钮

	public TextView downloadedCountView; // 已下载
	public TextView downloadingCountView; // 下载中

	/**
	 * Set when a batch delete starts, and while it is true toggleSelectMode does nothing; in this
	 * class only setDeleting clears it.
	 */
	private boolean deleting = false;
	public Button selectModeButton;
	public Button selectAllButton;
	private TextView selectedInfoText;
	private Button deleteButton;


	/**
	 * Set to 1 only by toggleSelectMode, and put back to 0 by toggleSelectMode or by leaving edit
	 * mode.
	 */
	public int selectMode = 0; // 0为单选,1为多选

	private final int defaultSpacing = 21;
	private final int defaultPadding = 16;

	private long lastClickTime; // 上次点击的时间
	private final long delayMillis = 500;

	/**
	 * Created in onCreate and kept across resumes; it is installed as the DownloadManager launcher
	 * and receives every onActivityResult.
	 */
	public BookshelfPurchaseHelper downloadListener;

	/**
	 * Built with this instance, so the messages sent by onTaskUpdated and showMessage are handled
	 * by DLManagerHandler against this activity.
	 */
	private Handler handler = new DLManagerHandler(this);

	/**
	 * These static accessors let DLManagerHandler and DLRefreshThread reach private state and
	 * methods of this activity.
	 */
	public static DownloadManager getDownloadManager(DLManagerActivity self) {
		return self.downloadManager;
	}

	public static String getBookKey(DLManagerActivity self) {
		return self.bookKey;
	}

	public static Handler getHandler(DLManagerActivity self) {
		return self.handler;
	}

	public static long getLastClickTime(DLManagerActivity self) {
		return self.lastClickTime;
	}

	public static void setLastClickTime(DLManagerActivity self, long time) {
		self.lastClickTime = time;
	}

	public static void setDeleting(DLManagerActivity self, boolean deleting) {
		self.deleting = deleting;
	}

	public static void dismissProgressFromStatic(DLManagerActivity self) {
		self.dismissProgress();
	}

	public static void toggleSelectModeFromStatic(DLManagerActivity self) {
		self.toggleSelectMode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.dlstatus_main);

		initViews();
		// The manager is set up before the helper because the helper is constructed with it.
		downloadManager = DownloadManager.getInstance(this, this);
		downloadManager.setListener(this);
		downloadManager.setContext(this);
		downloadListener = new BookshelfPurchaseHelper(this, downloadManager);
		downloadManager.setLauncher(downloadListener);

		// This key selects the entries in completedTasks and activeTasks. It is read once here, so
		// a later change to AppConfig.contentId only applies to a new instance of this screen.
		bookKey = AppConfig.contentId;
		// The adapter needs gridView from initViews and the key read just above, so this order
		// must be kept.
		adapter = new DownloadAdapter(this, downloadManager, bookKey);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The registration from onCreate is repeated on every resume, so this activity is the
		// current listener, context and launcher whenever it is in front.
		downloadManager = DownloadManager.getInstance(this, this);
		downloadManager.setListener(this);
		downloadManager.setContext(this);
		// Normally already set by onCreate; the check only rebuilds the helper if it is missing.
		if (downloadListener == null) {
			downloadListener = new BookshelfPurchaseHelper(this, downloadManager);
		}
		downloadManager.setLauncher(downloadListener);
		if (adapter != null) {
			adapter.refreshDownloads();
		}
		// A key missing from either map leaves that label as it was. Example: three completed
		// entries under bookKey give 已下载3话.
		if (downloadManager.completedTasks.get(bookKey) != null) {
			int downloaded = ((ArrayList) downloadManager.completedTasks.get(bookKey))
					.size();
			downloadedCountView.setText("已下载" + downloaded + "话");
		}
		if (downloadManager.activeTasks.get(bookKey) != null) {
			int downloading = ((ArrayList) downloadManager.activeTasks.get(bookKey)).size();
			downloadingCountView.setText("下载中" + downloading + "话");
		}

		// Mirrors the label and icon to the static sortMode, which may have been changed by
		// another instance.
		if (sortMode == 0) {
			sortText.setText("倒序");
			sortIcon.setBackgroundResource(R.drawable.rankup_selector);
		} else {
			sortText.setText("正序");
			sortIcon.setBackgroundResource(R.drawable.rankdown_selector);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	private void initViews() {
		TextView title = (TextView) this.findViewById(R.id.TextView2);
		title.setTextSize(20);
		title.setText(AppConfig.contentName);
		backButton = this.findViewById(R.id.button3);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.game_silver_back_selector);
		backButton.setOnClickListener(this);
		editButton = (Button) findViewById(R.id.dl_bookshelf_edit);
		editButton.setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.dl_tv_emptyview);
		gridView = (GridView) findViewById(R.id.dl_bookshelf_grid);
		gridView.setEmptyView(emptyView);

		sortLayout = (LinearLayout) findViewById(R.id.dl_bookshelf_sort_layout);
		sortLayout.setOnClickListener(this);
		sortText = (TextView) findViewById(R.id.dl_bookshelf_sort);
		sortIcon = (ImageView) findViewById(R.id.dl_bookshelf_sort_icon);
		downloadedCountView = (TextView) findViewById(R.id.dl_count_downloaded);
		downloadingCountView = (TextView) findViewById(R.id.dl_count_to_be_downloaded);

		bottomBar = (RelativeLayout) findViewById(R.id.dl_bookshelf_edit_layout);
		selectModeButton = (Button) findViewById(R.id.dl_select_mode);
		selectModeButton.setOnClickListener(this);
		selectAllButton = (Button) findViewById(R.id.dl_select_all_episodes);
		selectedInfoText = (TextView) findViewById(R.id.dl_selected_info_text);
		deleteButton = (Button) findViewById(R.id.dl_bookshelf_delete);
		deleteButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button3:
			finish();
			break;
		case R.id.dl_bookshelf_sort_layout:
			// Flips the shared order, updates the label and icon to match the new value, then
			// redraws the grid.
			if (sortMode == 0) {
				sortMode = 1;
				sortText.setText("正序");
				sortIcon.setBackgroundResource(R.drawable.rankdown_selector);
			} else {
				sortMode = 0;
				sortText.setText("倒序");
				sortIcon.setBackgroundResource(R.drawable.rankup_selector);
			}
			adapter.refresh(null);
			break;
		case R.id.dl_bookshelf_edit:
			// The current mode is read from the button label itself, so the label must stay
			// exactly 编 辑 or 完 成 for this check to work. Entering edit mode calls stopAll on the
			// manager; leaving it also resets multi-select to 0 and hides the select-all button.
			if (editButton.getText().equals("编 辑")) {
				adapter.editMode = true;
				editButton.setText("完 成");
				bottomBar.setVisibility(View.VISIBLE);
				downloadManager.stopAll();
			} else {
				adapter.editMode = false;
				editButton.setText("编 辑");
				bottomBar.setVisibility(View.GONE);
				adapter.setEditMode(false);
				selectMode = 0;
				selectAllButton.setVisibility(View.GONE);
			}
			adapter.refresh(null);
			break;
		case R.id.dl_select_mode:
			toggleSelectMode();
			break;

		case R.id.dl_bookshelf_delete:
			deleteSelected();
			break;
		}
	}

	private void toggleSelectMode() {
		// Ignored while deleting is set, so the selection mode cannot change during a batch
		// delete.
		if (!deleting) {
			if (selectMode == 0) {
				selectMode = 1;
				selectAllButton.setVisibility(View.VISIBLE);
				adapter.setEditMode(true);
			} else {
				selectMode = 0;
				selectAllButton.setVisibility(View.GONE);
				adapter.setEditMode(false);
			}
			adapter.refresh(null);
		}
	}

	private void deleteSelected() {
		// An empty selection only shows a toast; no spinner, flag or thread is started.
		if (adapter.selectedKeys.size() == 0) {
			showToast("您没有选择要删除的章节");
			return;
		}
		showProgress();
		deleting = true;
		// The selection UI is reset before the thread starts; the adapter's selectedKeys is not
		// touched here.
		resetSelection();
		DLRefreshThread cleanThread = new DLRefreshThread(this);
		cleanThread.start();
	}

	private void resetSelection() {
		bottomBar.setVisibility(View.GONE);
		// Shows the zero state, " 已选择0话 ,共0M", through the non-positive branch of
		// updateSelectionInfo.
		updateSelectionInfo(0, 0.0);
		editButton.setText("编 辑");
		adapter.editMode = false;
		adapter.refresh(null);
	}

	private void showProgress() {
		// The dialog is built once and reused; it cannot be cancelled, so it stays until
		// dismissProgress closes it or DismissKeyListener acts.
		if (progressDialog == null) {
			progressDialog = new Dialog(this, R.style.ScoreDialogTheme);
			ProgressBar spinner = new ProgressBar(this);
			progressDialog.setContentView(spinner);
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener(new DismissKeyListener(this));
		}
		// The isShowing check keeps a second delete from calling show on a dialog that is already
		// up.
		if (!this.progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pending flag on BookshelfActivity is cleared before the result is passed on to the
		// helper.
		BookshelfActivity.resultPending = false;
		downloadListener.onActivityResult(requestCode, resultCode, data);
	}

	public void updateSelectionInfo(int selectCount, Double totalSize) {
		// totalSize is unboxed here, so a null value throws NullPointerException. A positive size
		// is formatted by the adapter; zero or a negative size prints 0M.
		if (totalSize > 0) {
			String sizeString = adapter.formatSize(totalSize);
			selectedInfoText.setText(" 已选择" + selectCount + "话 ,共" + sizeString);
		} else {
			selectedInfoText.setText(" 已选择" + selectCount + "话 ,共0M");
		}
	}

	@Override
	public void onTaskUpdated(DownloadTask task) {
		if (task != null) {
			// State 2 sends message 2; states 0, 1, 3 and 4, and a null task, send message 1; any
			// other state sends nothing.
			switch (task.state) {
			case 0:
			case 1:
			case 3:
			case 4:
				handler.sendEmptyMessage(1);
				break;
			case 2:
				handler.sendEmptyMessage(2);
				break;
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void showMessage(String msg, boolean isUpdate) {
		// Only a non-null text with isUpdate false reaches the handler, as message 3 with the text
		// in obj.
		if (null != msg && !isUpdate) {
			Message message = new Message();
			message.what = 3;
			message.obj = msg;
			handler.sendMessage(message);
		}
	}

	private void dismissProgress() {
		// Does nothing if the dialog was never created or is already hidden.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen at once and consumes the key; every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}


	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
