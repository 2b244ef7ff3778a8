/*
 * Runs a full-screen paged comic reader. startPlayer builds the page view and menu, and the page
 * view asks for byte ranges through sendWatchRecord. loadPageBytes serves those ranges on one
 * background thread from a downloaded chapter file, a bundled asset or HTTP range requests, and
 * every branch answers through the DataCallback. Load failures are posted to the handler as
 * message 1004 rather than shown directly, and the errorShown flag stops most of them from being
 * reported twice. Reaching the last page asks for recommendations, and leaving the reader shows a
 * dialog of adjacent chapters taken from chapterInfo or from the play list.
 */
package com.evtevex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppConfig;
import unnamed.BookmarkStore;
import unnamed.AdjacentChapters;
import unnamed.ClientUtils;
import unnamed.CacheManager;
import unnamed.ComicPageView;
import unnamed.Credential;
import unnamed.CustomDialog;
import unnamed.DataCallback;
import unnamed.DownloadListener;
import unnamed.ExitRecommendDialog;
import unnamed.HttpRequest;
import unnamed.ApiRequest;
import unnamed.PlayerActionsCallback;
import unnamed.P2fPrevChapterClickListener;
import unnamed.PlayerCancelListener;
import unnamed.PlayerDataFetchCallback;
import unnamed.PlayerDataListener;
import unnamed.P2fPlayerHandler;
import unnamed.P2fNextChapterClickListener;
import unnamed.PlayerResetClickListener;
import unnamed.P2fErrorDismissListener;
import unnamed.PlayerSaveClickListener;
import unnamed.MenuKeyListener;
import unnamed.PageLoadRunnable;
import unnamed.AutoPageTimerTask;
import unnamed.SetTitleRunnable;
import unnamed.ReaderMenu;
import unnamed.RequestCallback;
import unnamed.RequestManager;
import unnamed.ByteConverter;
import unnamed.ByteUtil;
import unnamed.TextTriple;
import unnamed.ViewCallback;
import unnamed.ResultCallback;

public class P2fPlayerActivity extends AbstractPlayBaseActivity implements ViewCallback, ResultCallback {
	/**
	 * Filled in onCreate from the default display; its width and height size the page view created
	 * in addPageView.
	 */
	public static DisplayMetrics displayMetrics = null;
	public ProgressBar progressBar;
	public ProgressBar bufferBar;
	public TextView pageIndicator;

	/**
	 * Used only as the log tag in seekToPage.
	 */
	private String tag = getClass().getSimpleName();
	/**
	 * Replaced with a new PlayerDataFetchCallback on each sendWatchRecord call; other code reads
	 * it through getDataSource.
	 */
	private DataCallback dataSource;
	/**
	 * Single-thread executor created on first use, so page loads run one at a time and in the
	 * order they were requested; stopPlayer shuts it down and clears it so the next load creates a
	 * fresh one.
	 */
	private ExecutorService executor;
	/**
	 * Adjacent-chapter data; while it is null, requestRecommend sends its request, and once it is
	 * set that request is skipped.
	 */
	private AdjacentChapters chapterInfo;
	/**
	 * Taken from the "result-code" header of the first response only; any value above zero turns
	 * the response body into an error message.
	 */
	private int resultCode;
	/**
	 * 1 for a downloaded chapter or when localFlag is above 1, otherwise 0; it is passed to the
	 * page view when the view is created.
	 */
	int readType;
	/**
	 * Set by the first reported load error and never reset in this class, so later failures on the
	 * same guarded paths are not posted again.
	 */
	private boolean errorShown;

	public ComicPageView pageView = null;

	/**
	 * Read from the "retmsg" header of the first response and sent back as the retmsg parameter
	 * when the last frame is requested.
	 */
	public String retMessage;
	private String orderUrl;
	public int chargePos;

	public Bitmap coverBitmap = null;
	/**
	 * With value 1, page loads start the canvas or post message 101, and finished loads also post
	 * message 12.
	 */
	public int flipMode = 1;
	public int readyFlag = 1;
	/**
	 * True until initCanvas runs; setLoadState uses it to start the canvas only on the first
	 * completed load.
	 */
	public boolean autoFlip = true;
	/**
	 * True until the first network response has been parsed; buildRequestUrl adds playlog=first
	 * only while it holds.
	 */
	public boolean firstLoad = true;
	/**
	 * False only when the first response carries the header isordered=0.
	 */
	public boolean isOrdered = true;
	String recommendUrl;

	/**
	 * Upper bound of the first range request, bytes=0-235520, which asks for 235521 bytes
	 * including both ends.
	 */
	private int maxRangeBytes = 235520;
	public Timer pageTimer;
	private AlertDialog alertDialog;
	private CustomDialog pageDialog;
	/**
	 * Last state given to setLoadState; isPlaying reports whether it is 1.
	 */
	private int playState;
	private String contentTitle;
	/**
	 * Set only through setPlaying; it is separate from playState, so isPaused and isPlaying can
	 * disagree.
	 */
	private boolean paused = false;
	
	/**
	 * These static accessors give code outside the class access to private fields and methods,
	 * taking the activity as their first argument.
	 */
	public static CustomDialog getViewDialog(P2fPlayerActivity activity) {
		return activity.pageDialog;
	}

	public static boolean isPaused(P2fPlayerActivity activity) {
		return activity.paused;
	}

	public static DataCallback getDataSource(P2fPlayerActivity activity) {
		return activity.dataSource;
	}

	public static AdjacentChapters getChapterInfo(P2fPlayerActivity activity) {
		return activity.chapterInfo;
	}

	/**
	 * Returns the stored value, so a caller can assign and use it in one expression.
	 */
	public static AdjacentChapters setChapterInfo(P2fPlayerActivity activity, AdjacentChapters info) {
		activity.chapterInfo = info;
		return info;
	}

	public static void openPageDialog(P2fPlayerActivity activity) {
		activity.showPageDialog();
	}

	public static void showMessageDialog(P2fPlayerActivity activity, String message) {
		activity.showErrorDialog(message);
	}

	public static void sendWatchPage(P2fPlayerActivity activity, int watchPage) {
		activity.reportWatchPage(watchPage);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created first because the error and load paths below post messages to it.
		this.handler = new P2fPlayerHandler(this);
		// requestWindowFeature has to run before any content view is set, so the title is removed
		// here, before startPlayer inflates the layout.
		disableTitle();
		setFullScreen();
		displayMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		readIntent();
		loadContent();
		ClientUtils.loadConfig(this, "info.xml");
		initRecommendUrl();
	}

	/**
	 * Builds the recommendation URL for the current chapter, adding the user ID only when
	 * whitelistState is set; saveUserId is called first with the same value.
	 */
	private void initRecommendUrl() {
		recommendUrl = "http://203.0.113.20:9595/portal/services/lastpage/recommend";
		ClientUtils.saveUserId(AppConfig.whitelistState);
		if (AppConfig.whitelistState != null) {
			recommendUrl += "?userID=" + AppConfig.whitelistState
					+ "&categoryId=" + activity.chapterId;
		} else {
			recommendUrl += "?categoryId=" + activity.chapterId;
		}
	}

	private void showMessageOnUiThread(String message) {
		this.runOnUiThread(new SetTitleRunnable(this, message));
	}

	/**
	 * Creates the page view with the screen size and read type, and adds it to fill the parent;
	 * the title argument is not used.
	 */
	private void addPageView(ViewGroup parent, String title) {
		if (downState == 0 || localFlag > 1) {
			readType = 1;
		} else {
			readType = 0;
		}
		pageView = new ComicPageView(this, null, displayMetrics.widthPixels,
				displayMetrics.heightPixels, readType, this, 1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		parent.addView(pageView, params);
		// Shows the page indicator before the start page is applied, so it reads from the view's
		// initial position.
		setAutoPlay(true);

		if (pageNum != null && pageNum.length() > 0) {
			// pageNum must be a decimal integer here; any other text makes parseInt throw.
			int p = Integer.parseInt(pageNum);
			pageView.setCurrentPage(p);
		} else {
			pageView.resetPage();
		}

	}

	private void disableTitle() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Shows one error dialog at a time; a second call while the dialog is showing does nothing.
	 */
	private void showErrorDialog(String content) {
		if (alertDialog != null && alertDialog.isShowing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.dialog_error);
		builder.setTitle(R.string.app_name);
		builder.setMessage(content);
		builder.setCancelable(false);

		DialogInterface.OnClickListener listener = new P2fErrorDismissListener(this);
		builder.setPositiveButton("确定", listener);

		// The builder is ready before this check, but nothing is shown for a missing or finishing
		// activity, because showing a dialog on a finishing activity fails.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		this.alertDialog = builder.show();
		alertDialog.setOnKeyListener(new MenuKeyListener(this));

		// Posted after the dialog is on screen.
		handler.sendEmptyMessage(100);
	}

	@Override
	public boolean handleTap(int state) {
		boolean isHandled = false;

		if (state == 1) {
			if (panelVisible) {
				playMenu.hideControls();
			} else {
				playMenu.showControls();
			}
			isHandled = true;
		} else if (state == 0 || state == 2) {
			if (panelVisible) {
				playMenu.hideControls();
				isHandled = true;
			}
		}

		return isHandled;
	}

	@Override
	public void sendWatchRecord(int from, int to) {
		Log.d("P2FPlayerActivity", "fetchData << "
				+ "obtainType : " + readType
				+ ", from << " + from + ", to << " + to);
		dataSource = new PlayerDataFetchCallback(this);
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(new PageLoadRunnable(this, from, to));
	}

	/**
	 * Fills one frame's bytes and always ends by calling callback.onDataFetched exactly once,
	 * passing null on failure. state[0] is an out value: -1 for a failed load, 0 when there is no
	 * network for a later frame, or the HTTP response code when a later frame's request fails.
	 * Frame -1 is the initial load, and its errors are posted to the handler instead. Reaching the
	 * frame before the current played position also asks for recommendations.
	 */
	public void loadPageBytes(int frameIndex, int from, int toOffset,
			int[] state, DataCallback callback) {
		byte[] imgData = null;
		if (downState == 0) {
			// A null path from CacheManager is reported as a missing storage card; a path whose
			// file does not exist is reported as missing download content.
			String localFile = CacheManager.getChapterPath(contentId, chapterId);
			if (localFile == null) {
				if (!errorShown) {
					errorShown = true;
					Message message = new Message();
					message.what = 1004;
					message.arg1 = -1;
					message.obj = "未检测到存储卡";
					this.handler.sendMessage(message);
				}
				callback.onDataFetched(null);
				return;
			}
			File file = new File(localFile);
			if (file != null && file.exists()) {
				if (frameIndex != -1 && frameIndex == getPagePosition() - 1) {
					requestRecommend(recommendUrl);
				}
				// The file path reads toOffset + 1 bytes so it matches the inclusive HTTP range.
				// For example, from 1000 and toOffset 499 read 500 bytes, the same as
				// bytes=1000-1499.
				imgData = readFileBytes(localFile, from, toOffset + 1);
				callback.onDataFetched(imgData);
			} else {
				if (!errorShown) {
					errorShown = true;
					Message message = new Message();
					message.what = 1004;
					message.arg1 = -1;
					message.obj = "下载内容丢失，请重新下载";
					this.handler.sendMessage(message);
				}
				callback.onDataFetched(null);
			}
		} else if (link != null && link.startsWith("file://")) {
			if (frameIndex != -1 && frameIndex == getPagePosition() - 1) {
				requestRecommend(recommendUrl);
			}
			imgData = readAssetBytes(from, toOffset + 1);
			callback.onDataFetched(imgData);
		} else {
			ClientUtils.loadConfig(activity, "info.xml");
			String url = buildRequestUrl(this.link, frameIndex);
			// downloadMode keeps the WAP gateway setting only when the current network is WAP;
			// every other kind, including none, stores NETWORK_NONE.
			int kind = RequestManager.getNetworkKind(this.activity);
			if (kind == HttpRequest.NETWORK_WAP) {
				AppConfig.downloadMode = HttpRequest.NETWORK_WAP;
			} else {
				AppConfig.downloadMode = HttpRequest.NETWORK_NONE;
			}

			if (kind == HttpRequest.NETWORK_NONE) {
				state[0] = -1;
				// Only the initial load reports a missing network; later frames change state[0] to
				// 0 so the caller can tell them apart.
				if (frameIndex == -1) {
					this.handler.sendEmptyMessage(1004);
				} else {
					state[0] = 0;
				}
				callback.onDataFetched(null);
				return;
			}

			// the proxy settings are only used when the download mode asks for the WAP gateway
			HttpRequest request = new HttpRequest(url, "GET", (DownloadListener) null,
					(RequestCallback) null, (InputStream) null, null, (byte) 0, true,
					AppConfig.downloadMode, "x-online-host", "10.0.0.172", 80);

			// Adds the shared client headers and action code 103 to every page request.
			ClientUtils.fillHeaders(activity, request, "android_plugin");
			request.addHeader("actioncode", String.valueOf(103));

			// the very first request only fetches the head of the file
			if (from == -1 && toOffset == 1) {
				request.addHeader("Range", "bytes=0-"
						+ maxRangeBytes);
			} else {
				request.addHeader("Range", "bytes=" + from + "-"
						+ (from + toOffset));
				Log.e("fileRange", from + "+" + (from + toOffset));
			}

			// Because && binds tighter than ||, this reads: closing and either (a WAP network) or
			// (tempPath set and viewMode not -1).
			if (activity.closing
					&& (kind == HttpRequest.NETWORK_WAP || AppConfig.tempPath != null && AppConfig.viewMode != -1)) {
				request.addHeader("defaultBuy", "yes");
			}
			boolean success = false;
			try {
				RequestManager.getInstance(activity);
				// An exception is logged and counts the same as a failed request, which goes to
				// the else branch below.
				success = RequestManager.requestQueue.execute(request);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (success) {
				// Parsing happens before the resultCode check, because only the first response
				// fills resultCode.
				this.parseResponseFields(request, frameIndex);
				imgData = request.getResponseData();

				// A positive result code means the body is an error text, not image data. When it
				// contains <message>…</message>, only the inner text is shown; for example
				// "<r><message>Denied</message></r>" shows "Denied".
				if (resultCode > 0) {
					String errorMsg;
					try {
						errorMsg = new String(imgData, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						errorMsg = new String(imgData);
					}
					int p1 = errorMsg.indexOf("<message>");
					int p2 = errorMsg.indexOf("</message>");
					if (p1 >= 0 && p2 >= 0 && p2 > p1) {
						errorMsg = errorMsg.substring(p1 + "<message>"
								.length(), p2);
					}
					state[0] = -1;
					Message message = new Message();
					message.what = 1004;
					message.arg1 = -1;
					message.obj = errorMsg;
					this.handler.sendMessage(message);
					callback.onDataFetched(null);
					return;
				}

				// An empty body is fatal only for the initial load; for a later frame the empty
				// array still goes to the callback below.
				if (imgData == null || imgData.length == 0) {
					state[0] = -1;
					if (frameIndex == -1) {
						if (!errorShown) {
							errorShown = true;
							Message message = new Message();
							message.what = 1004;
							message.arg1 = -1;
							message.obj = "未能获取到数据,请稍后重试";
							this.handler.sendMessage(message);
						}
						callback.onDataFetched(null);
						return;
					}
				}
				if (frameIndex != -1 && frameIndex == getPagePosition() - 1) {
					requestRecommend(recommendUrl);
				}
				callback.onDataFetched(imgData);
			} else {
				// On failure the initial load posts the response code as arg1, while later frames
				// return it through state[0].
				int responseCode = request.getResponseCode();
				if (frameIndex == -1) {
					state[0] = -1;
					if (!errorShown) {
						errorShown = true;
						Message message = new Message();
						message.what = 1004;
						message.arg1 = responseCode;
						this.handler.sendMessage(message);
					}
				} else {
					state[0] = responseCode;
				}
				callback.onDataFetched(null);
			}
		}
	}

	/**
	 * The returned array is always length bytes long. If the file ends early, the unread tail stays
	 * zero. A from value of 0 or less reads from the start.
	 */
	private byte[] readFileBytes(String file, int from, int length) {
		byte[] retBytes = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			if (from > 0) {
				fis.skip(from);
			}
			retBytes = new byte[length];
			int read = 0;
			int end = 0;
			while (true) {
				read = fis.read(retBytes, end, length - end);
				if (read <= 0) {
					break;
				}
				end += read;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignore) {
				}
			}
		}
		return retBytes;
	}

	/**
	 * Reads len bytes starting at from, following the same rules as readFileBytes. On an
	 * IOException it posts a resource path error once and returns null.
	 */
	private byte[] readAssetBytes(int from, int len) {
		byte[] data = null;
		InputStream is = null;

		try {
			// the asset is named after the last path segment of the configured path
			int lastIndex = AppConfig.comicAssetPath.lastIndexOf('/');
			String assetName = AppConfig.comicAssetPath.substring(lastIndex + 1);
			is = getResources().getAssets().open(assetName);
			if (from > 0) {
				is.skip(from);
			}
			data = new byte[len];
			int read = 0;
			int end = 0;
			while (true) {
				read = is.read(data, end, len - end);
				if (read <= 0) {
					break;
				}
				end += read;
			}
		} catch (IOException ioe) {
			if (!errorShown) {
				errorShown = true;
				Message message = new Message();
				message.what = 1004;
				message.arg1 = -1;
				message.obj = "本地资源路径错误";
				this.handler.sendMessage(message);
			}
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignore) {
				}
			}
		}
		return data;
	}

	/**
	 * Every URL gets paycheck=true, and the first load of frame -1 also gets playlog=first. The
	 * frame before the current played position gets playlog=end, plus retmsg when the first
	 * response supplied one. The token ID is appended last.
	 */
	private String buildRequestUrl(String url, int frameIndex) {
		String retUrl = null;
		if (firstLoad) {
			retUrl = ByteConverter.setUrlParam(url, "paycheck",
					"true");
			if (frameIndex == -1) {
				retUrl = ByteConverter.setUrlParam(retUrl,
						"playlog", "first");
			}
		} else {
			retUrl = ByteConverter.setUrlParam(url, "paycheck",
					"true");
		}

		if (frameIndex != -1 && frameIndex == getPagePosition() - 1) {
			retUrl = ByteConverter.setUrlParam(retUrl,
					"playlog", "end");
			if (retMessage != null) {
				retUrl = ByteConverter.setUrlParam(retUrl, "retmsg",
						retMessage);
			}
		}
		retUrl = ClientUtils.appendTokenId(retUrl);
		return retUrl;
	}

	/**
	 * Copies the first response's headers into fields and AppConfig, then clears firstLoad, so
	 * later responses leave all of these values unchanged. A header that is absent keeps the
	 * current value.
	 */
	private void parseResponseFields(HttpRequest request, int frameIndex) {
		if (firstLoad) {
			Credential field = request.getHeader("isordered");
			if (field != null) {
				if ("0"
						.equals(field.getValue())) {
					isOrdered = false;
				} else {
					isOrdered = true;
				}
			}
			field = request.getHeader("retmsg");
			if (field != null) {
				retMessage = field.getValue();
			}
			field = request.getHeader("orderurl");
			if (field != null) {
				orderUrl = field.getValue();
			}
			field = request.getHeader("chargepos");
			if (field != null) {
				chargePos = field.getValueHash();
			}
			field = request.getHeader("customertype");
			if (field != null) {
				AppConfig.viewMode = field.getValueHash();
			}
			field = request.getHeader("chaptername");
			if (field != null) {
				// The chapter name arrives encoded and is decoded by ByteUtil before it replaces
				// the activity's chapter name.
				byte[] nameArray = ByteUtil.decode(field.getValue());
				activity.chapterName = new String(nameArray);
			}
			field = request.getHeader("result-code");
			if (field != null) {
				resultCode = field.getValueHash();
			}

			firstLoad = false;
		}
	}

	@Override
	public void setLoadState(int state) {
		playState = state;
		switch (state) {
		case 1:
			if (this.flipMode == 1) {
				if (autoFlip) {
					initCanvas();
				} else {
					handler.sendMessage(handler
							.obtainMessage(101));
				}
			}
			break;
		case 2:
			if (this.flipMode == 1) {
				handler.sendEmptyMessage(12);
			}
			handler.sendMessage(handler
					.obtainMessage(100));
			break;
		case 3:
			onLastPage();
			break;
		case 4:
			Toast.makeText(activity, "已到页首", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Marks the reader paused and posts message 102. The watch report is sent only for online
	 * content (localFlag at most 1) and only when no recommendation URL has been built.
	 */
	public void onLastPage() {
		setPlaying(true);
		Message message = new Message();
		message.what = 102;

		handler.sendMessage(message);
		if (activity.localFlag <= 1 && recommendUrl == null) {
			reportWatchPage(getPageCount());
		}

	}

	/**
	 * Shows a dialog that cannot be cancelled, listing chapter info. When chapterInfo is missing,
	 * a temporary object holding only the current chapter name is used. Progress is saved right
	 * after the dialog appears.
	 */
	private void showPageDialog() {
		View content = null;
		if (chapterInfo != null) {
			content = buildChapterView(activity, chapterInfo);
		} else {
			AdjacentChapters cInfo = new AdjacentChapters();
			cInfo.chapterName = activity.chapterName;
			content = buildChapterView(activity, cInfo);
		}
		pageDialog = new CustomDialog(activity, R.style.dialog1);
		pageDialog.setDialogView(content);
		pageDialog.setCancelable(false);
		pageDialog.setCanceledOnTouchOutside(false);
		pageDialog.show();
		pageDialog.setOnCancelListener(new PlayerCancelListener(this));
		saveProgress();
	}

	/**
	 * Shows the previous or next chapter entry only when both its name and its category ID are
	 * present, and hides the heading when neither is. It also overwrites the passed object's
	 * content and chapter names from the activity and sets AppConfig.isPaused.
	 */
	private View buildChapterView(Context context, AdjacentChapters chapterInfo) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.player_chapter_info, null);

		chapterInfo.contentName = activity.contentName;
		chapterInfo.chapterName = activity.chapterName;
		TextView csTitle = (TextView) view.findViewById(R.id.cs_title);
		csTitle.setText(chapterInfo.chapterName);

		TextView rlTitle = (TextView) view.findViewById(R.id.rl_title);
		TextView rcsNext = (TextView) view.findViewById(R.id.rcs_next);
		TextView rcsPre = (TextView) view.findViewById(R.id.rcs_pre);

		if (chapterInfo.nextName == null || chapterInfo.nextCategoryId == null) {
			if (chapterInfo.prevName == null || chapterInfo.prevCategoryId == null) {
				rlTitle.setVisibility(View.GONE);
				rcsNext.setVisibility(View.GONE);
				rcsPre.setVisibility(View.GONE);
			} else {
				rlTitle.setVisibility(View.VISIBLE);
				rcsPre.setVisibility(View.VISIBLE);
				rcsNext.setVisibility(View.GONE);
				rcsPre.setBackgroundResource(R.drawable.tv_bg_selector);
				rcsPre.setText("   上一话   " + chapterInfo.prevName);
				rcsPre.setOnClickListener(new P2fPrevChapterClickListener(this,
						chapterInfo));
			}
		} else if (chapterInfo.prevName == null || chapterInfo.prevCategoryId == null) {
			rlTitle.setVisibility(View.VISIBLE);
			rcsNext.setVisibility(View.VISIBLE);
			rcsPre.setVisibility(View.GONE);
			rcsNext.setBackgroundResource(R.drawable.tv_bg_selector);
			rcsNext.setText("   下一话   " + chapterInfo.nextName);
			rcsNext.setOnClickListener(new P2fNextChapterClickListener(this,
					chapterInfo));
		} else {
			rlTitle.setVisibility(View.VISIBLE);
			rcsNext.setVisibility(View.VISIBLE);
			rcsPre.setVisibility(View.VISIBLE);
			rcsNext.setBackgroundResource(R.drawable.tv_bg_selector);
			rcsNext.setText("   下一话   " + chapterInfo.nextName);
			rcsNext.setOnClickListener(new P2fNextChapterClickListener(this,
					chapterInfo));
			rcsPre.setBackgroundResource(R.drawable.tv_bg_selector);
			rcsPre.setText("   上一话   " + chapterInfo.prevName);
			rcsPre.setOnClickListener(new P2fPrevChapterClickListener(this,
					chapterInfo));
		}
		Button reset = (Button) view.findViewById(R.id.saveReset);
		reset.setOnClickListener(new PlayerResetClickListener(this));
		Button save = (Button) view.findViewById(R.id.saveButton);
		save.setOnClickListener(new PlayerSaveClickListener(this));
		AppConfig.isPaused = true;
		return view;
	}

	/**
	 * Sends a fire-and-forget watch report with the content code, the total page count as
	 * contentPage, the given watch page and the product ID when there is one.
	 */
	private void reportWatchPage(int watchPage) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://203.0.113.20:9595/portal/services/onlinewatchx/owx");
		sb.append("?contentCode=");
		sb.append(activity.contentId);
		sb.append("&contentPage=");
		sb.append(getPageCount());
		sb.append("&watchPage=");
		sb.append(watchPage);
		if (activity.productId != null) {
			sb.append("&productID=");
			sb.append(activity.productId);
		}
		ApiRequest request = new ApiRequest(sb.toString(),
				null, null, 0, 1, false);
		ClientUtils.fillRequestHeadersForUser(activity, request,
				AppConfig.whitelistState, true);
		RequestManager rm = RequestManager.getInstance(activity);
		rm.requestWithCache(request, null, true, false, true);
	}

	@Override
	protected void initCanvas() {
		// Clearing autoFlip after the base setup means setLoadState creates the canvas only once.
		super.initCanvas();
		this.autoFlip = false;
	}

	public boolean isPlaying() {
		return (playState == 1);
	}


	public void exitPlayer() {
		// Exiting goes through the same path as a finished recommendation load, using the lists
		// held by the base class.
		onRecommendLoaded(pendingList, playList);
	}

	/**
	 * Pauses the reader, asks for recommendations, and opens the exit dialog. When chapterInfo is
	 * missing, it finds the current chapter in playList by trimmed categoryId and takes its
	 * neighbours as next and previous. If no entry matches, index 0 is used. For example, with
	 * three entries and a match at index 1, next is entry 2 and previous is entry 0.
	 */
	public void onRecommendLoaded(ArrayList recommendList, ArrayList playList) {
		setPlaying(true);
		handler.sendEmptyMessage(100);
		// This request is sent before chapterInfo is built below, so it is skipped only when
		// chapterInfo already existed.
		requestRecommend(recommendUrl);

		if (chapterInfo == null && playList != null) {
			int cIndex = 0;
			for (int i = 0; i < playList.size(); i++) {
				String cateId = ((String) ((HashMap) playList.get(i))
						.get("categoryId")).trim();
				String myCateId = activity.chapterId.trim();
				if (myCateId != null && myCateId.equals(cateId)) {
					cIndex = i;
					break;
				}
			}
			this.chapterInfo = new AdjacentChapters();
			if (cIndex < playList.size() - 1) {
				HashMap map2 = (HashMap) playList.get(cIndex + 1);
				chapterInfo.chapterName = activity.chapterName;

				chapterInfo.nextCategoryId = (String) map2.get("categoryId");
				chapterInfo.nextName = (String) map2.get("name");
			}
			if (cIndex > 0) {
				HashMap map2 = (HashMap) playList.get(cIndex - 1);
				chapterInfo.prevCategoryId = (String) map2.get("categoryId");
				chapterInfo.prevName = (String) map2.get("name");
			}
		}
		new ExitRecommendDialog(activity, recommendList, chapterInfo, true,
				new PlayerActionsCallback(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("P2fPlayerActivity", "viewType : " + state);
		if (state == 2) {
			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (panelVisible) {
					if (panelLocked) {
						playMenu.hidePageMenu();
						return true;
					}
					// The page menu is always opened with flip mode type 1.
					int flipModeType = 1;
					playMenu.showPageMenu(flipModeType);
					return true;
				} else {
					return true;
				}
			}
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (panelVisible) {
					playMenu.hideControls();
					return true;
				} else {
					exitPlayer();
					return true;
				}
			}
		} else if (state == 3) {
			settings.handleKeyDown(keyCode, event);
			return true;
		} else if (state == 4) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				RequestManager.shutdown();
				this.finishPlay(false);
				return true;
			}
		} else if (state == 1) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.closeReader(false, true);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getDecryptKey(long trackId) {
		// No decryption key is supplied for any track.
		return null;
	}

	@Override
	public void updateFrameRange(int playFrame, int totalFrame) {
		Log.e("XXXXXX","xxxxxxxxxxxxx"+ Integer.toString(playFrame)+" / "+ totalFrame+"xxxxxxxxxxxxxxx");
		// The text is set on the UI thread because this callback can arrive from elsewhere.
		showMessageOnUiThread(playFrame + "/" + totalFrame);
		// playFrame is 1-based, so reaching the last frame, such as frame 10 of 10, triggers the
		// recommendation request.
		if (playFrame >= 0 && totalFrame > 0 && playFrame == totalFrame) {
			requestRecommend(recommendUrl);
		}
	}


	@Override
	public void reportError(Throwable e, Object obj) {

	}

	/**
	 * Sends the recommendation request only while chapterInfo is null, so repeated triggers from
	 * the load, frame and exit paths send nothing once chapter data exists.
	 */
	private void requestRecommend(String url) {
		if (chapterInfo == null) {
			url = ClientUtils.appendTokenId(url);
			ApiRequest request = new ApiRequest(
					url, null, 
					new PlayerDataListener(this),
					13, 1,
					false);
			ClientUtils.fillRequestHeaders(activity, request, 1, false);
			RequestManager rm = RequestManager.getInstance(activity);
			rm.requestWithCache(request, null, true, false,
					true);

		}
	}


	@Override
	public void startPlayer(String url, int startPage) {
		contentView = getLayoutInflater().inflate(R.layout.page_view, null);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
		bufferBar = (ProgressBar) contentView.findViewById(R.id.bufferBar);
		pageIndicator = (TextView) contentView
				.findViewById(R.id.page_indicator);
		RelativeLayout parent = (RelativeLayout) contentView
				.findViewById(R.id.container);
		addPageView(parent, contentTitle);
		playMenu = new ReaderMenu(this);
	}
	

	@Override
	public void setPlayState(int playType) {
		String type = playType == 0 ? "新闻阅读" : "预览";
		Log.i("MyTest", "模式为：" + playType + "," + type);
	}

	@Override
	public void stopPlayer() {
		if (pageView != null) {
			pageView.stop();
			pageView = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		if (pageTimer != null) {
			pageTimer.cancel();
			pageTimer = null;
		}

	}

	@Override
	public void finishPlay(boolean close) {
		this.closeReader(close, true);
	}
	
	
	 public void closeReader(boolean close, boolean closeSelf)
	  {
	    this.closing = false;
	    stopPlayer();
	    if ((close) && (this.isFirstStart)) {
	      Intent intent = new Intent(this.activity, BookshelfActivity.class);
	      intent.setFlags(131072);
	      intent.putExtra("contentId", this.activity.comicId);
	      intent.putExtra("contentName", this.activity.contentName);
	      this.activity.startActivity(intent);
	    }
	    this.skipNextResult = true;
	    if (closeSelf)
	      this.activity.finish();
	  }

	@Override
	public void onChapterSelected(Object selected, int call, boolean readType) {
		if (this.skipNextResult) {
			this.skipNextResult = false;
			return;
		}

		String cid = null;
		String cname = null;
		String chargeMode = null;

		if (selected instanceof AdjacentChapters) {
			AdjacentChapters chapter = (AdjacentChapters) selected;
			if (call == 2) {
				cid = chapter.prevCategoryId;
				cname = chapter.prevName;
				chargeMode = chapter.prevChargeMode;
			} else if (call == 3) {
				cid = chapter.nextCategoryId;
				cname = chapter.nextName;
				chargeMode = chapter.nextChargeMode;
			}
			// Charge mode "7" with no user state sends a login log; for other modes a user state
			// starting with "9" is cleared.
			if ("7".equals(chargeMode)) {
				if (AppConfig.whitelistState == null) {
					ClientUtils.sendLoginLog(AppConfig.contentId, dataLoader,
							activity);
				}
			} else if (AppConfig.whitelistState != null
					&& AppConfig.whitelistState.startsWith("9")) {
				AppConfig.whitelistState = null;
			}

			// On first start the new chapter opens in the bookshelf activity; otherwise it is
			// returned as the activity result with code -1.
			if (this.isFirstStart) {
				Intent intent = new Intent(activity, BookshelfActivity.class);
				intent.setFlags(131072);
				intent.putExtra("contentId", this.comicId);
				intent.putExtra("contentName", this.contentName);
				intent.putExtra("chapterId", cid);
				intent.putExtra("chapterName", cname);
				this.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("categoryId", cid);
				intent.putExtra("chapterName", cname);
				intent.putExtra("isLocalChapter", readType);
				this.setResult(-1, intent);
			}
		} else if (selected instanceof TextTriple) {
			TextTriple bookmarkTriple = (TextTriple) selected;
			Intent bookmarkIntent = new Intent();
			// The bookmark counts as a local chapter only when its code equals the current
			// catalogue ID.
			if (AppConfig.currentCatalogueId
					.equals(bookmarkTriple.code)) {
				bookmarkIntent.putExtra("isLocalChapter", true);
			}
			bookmarkIntent.putExtra("pageNum", bookmarkTriple.detail);
			bookmarkIntent.putExtra("categoryId", bookmarkTriple.code);
			bookmarkIntent.putExtra("chapterName", bookmarkTriple.name);
			this.setResult(-1, bookmarkIntent);
		} else {
			this.setResult(0);
		}
		// Leaving for another chapter or a bookmark closes the player as closeReader does.
		stopPlayer();
		this.finish();
	
	}

	@Override
	public void saveBookmark() {
		String msg = "";
		BookmarkStore bookmarkStore = new BookmarkStore(activity, 2);
		int result = bookmarkStore.addRecord(activity.contentId, activity.comicId,
				activity.contentName, activity.chapterId, activity.chapterName, activity.image, activity.link, String.valueOf(getPagePosition()));

		if (result == -1) {
			msg = "书签保存失败";
		} else if (result == -2) {
			msg = "重复书签";
		} else if (result == 1) {
			msg = "书签保存成功";
		}
		if (!TextUtils.isEmpty(msg))
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

		bookmarkStore.close();
	
		
	}
	
	@Override
	public int getPageCount() {
		// Requires pageView, which startPlayer creates and stopPlayer clears.
		return  pageView.getPageCount();
	}



	@Override
	public int getPagePosition() {
		return pageView.getPlayedFrame();
	}

	

	@Override
	public void seekToPage(int num) {
		 Log.d(tag, "jumpPage:" + num);
		pageView.seekFrame(num);
	}


	@Override
	public void closeWithResult() {
		 // Only marks the reader paused.
		 setPlaying(true);
	}

	@Override
	public void onPlayEvent(int action, String pageStr, String link, Object sender) {
		if (action == 1) {
			activity.setContentView(contentView);
			state = 2;
			// When the requested page and getPagePosition() are both 0, no seek is made.
			if (Integer.parseInt(pageStr) == 0 && getPagePosition() == 0) {
			} else {
				pageView.seekFrame(Integer.parseInt(pageStr));
				if (Integer.parseInt(pageStr) == getPagePosition()) {
					setPlaying(false);
					handler.sendEmptyMessage(100);
				}
			}

		} else if (action == 2) {
			onChapterSelected(sender, 4, false);
		} else if (action == 3) {
			setPlaying(false);
			activity.setContentView(contentView);
			state = 2;
			if (isPlaying()) {
				handler.sendEmptyMessage(101);
			}
		}
	
	}
	

	@Override
	public void setAutoPlay(boolean autoPlay) {
		int maxPage = pageView.getPageCount();
		int currentPage = pageView.getPlayedFrame();
		pageIndicator.setText(currentPage + 1 + "/" + maxPage);
		if (autoPlay) {
			pageIndicator.setVisibility(View.VISIBLE);
		} else {
			pageIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void setPlaying(boolean pause) {
		Log.d("auto", "isPause" + pause);
		paused = pause;
	}

	@Override
	public void showPage(int seconds) {
		Log.d("auto", "time:" + seconds + ",curPage=" + getPagePosition()
				+ ",maxPage=" + pageView.getPageCount());
		// Each call replaces the running timer, so a new interval does not add to the old one.
		if (pageTimer != null) {
			pageTimer.cancel();
		}
		pageTimer = new Timer();
		if (seconds == 0) {
			// Cancelling the timer just created ends its thread, so stopping leaves no idle timer
			// thread behind.
			pageTimer.cancel();
			pageTimer.purge();
			pageTimer = null;
		} else {
			pageTimer.schedule(new AutoPageTimerTask(this), seconds * 1000,
					seconds * 1000);
		}
	}
}
