/*
 * Serves as the base for reader and player activities: it reads the launch intent into public
 * fields, builds the canvas and hands the link and start page to the subclass's startPlayer.
 * loadContent fills the static playList, shared by every instance, either from the intent's
 * ComicInfo or by parsing cached or bundled XML. Reading progress is written to a local bookmark
 * and reported to a server as a watch record. A screen-dim wake lock is held while the activity is
 * resumed and released on pause. Subclasses supply the abstract playback, paging and navigation
 * methods.
 */
package com.evtevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;

import com.evtevex.view.CanvasView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.BookmarkPanel;
import unnamed.BookmarkStore;
import unnamed.BookshelfPurchaseHelper;
import unnamed.CacheManager;
import unnamed.ClientUtils;
import unnamed.ComicInfo;
import unnamed.ApiRequest;
import unnamed.ActivityCallback;
import unnamed.PlayerEventListener;
import unnamed.ReaderMenu;
import unnamed.RequestManager;
import unnamed.ResponseParser;

public abstract class AbstractPlayBaseActivity extends Activity {
	/**
	 * readIntent sets this to 1; subclasses move it to other values and use it to choose key
	 * handling.
	 */
	public int state;

	public String contentName;
	public String contentId;
	public String chapterId;
	public String chapterName;
	public String productId;
	public String link;
	public String image;

	public String comicId;

	public String pageNum;

	public boolean autoPlay = true;

	public PowerManager.WakeLock wakeLock = null;
	
	public View contentView;
	public View overlayView;
	public CanvasView canvasView;
	public Handler handler;

	public BookmarkPanel settings;
	public ReaderMenu playMenu;
	public BookshelfPurchaseHelper dataLoader;

	public int playWay;
	public int localFlag;

	public boolean panelLocked;
	public boolean panelVisible;

	public boolean isFirstStart;
	/**
	 * Both lists are static, so every player instance shares them for as long as the process
	 * lives.
	 */
	public static ArrayList pendingList = new ArrayList();
	public static ArrayList playList;

	public ComicInfo cateInfo;

	public AbstractPlayBaseActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// Must be set before readIntent, since initCanvas builds the CanvasView with this
		// reference.
		activity = this;
		dataLoader = new BookshelfPurchaseHelper(this, null);

	}

	public final int requestCodeFirst = 103;
	public final int requestCodeSecond = 104;
	public boolean skipNextResult = false;

	public abstract void seekToPage(int pageNum);

	public abstract void onPlayEvent(int eventCode, String pageStr, String link,
			Object sender);

	public abstract void onChapterSelected(Object object, int action,
			boolean isLocalChapter);

	public abstract void startPlayer(String readerUrl, int startPage);

	public abstract void finishPlay(boolean openBookshelf);

	public abstract void showPage(int seconds);

	public abstract void setAutoPlay(boolean autoPlay);

	public abstract void setPlaying(boolean freezed);

	public abstract void stopPlayer();

	public abstract void saveBookmark();

	public abstract int getPageCount();

	public abstract int getPagePosition();

	public abstract void closeWithResult();

	public boolean resumed = false;
	
	@Override
	protected void onPause() {
		this.resumed = false;
		releaseWakeLock();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Clears two static flags on BookshelfActivity each time a player comes to the front.
		BookshelfActivity.exitPending = false;
		BookshelfActivity.resultPending = false;
		this.resumed = true;
		acquireWakeLock();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	/**
	 * Records the chapter in a BookmarkStore opened with mode 5; readIntent calls it with the
	 * chapterId from the intent, which may be null.
	 */
	public void sendMessage(String chapterId) {
		BookmarkStore db = new BookmarkStore(this, 5);
		db.recordChapter(chapterId);
	}
	
	/**
	 * Call after readIntent, which sets cateInfo. Without cateInfo the chapters are parsed from
	 * bytes cached under AppConfig.contentId.
	 */
	public void loadContent() {
		if (cateInfo != null) {
			playList = cateInfo.chapters;
		} else {
			// On this path the parsed chapters come back through ActivityCallback, not as a return
			// value.
			ClientUtils.loadConfig(this, "info.xml");
			
	        byte[] saveBytes = CacheManager.getInstance(this).get(AppConfig.contentId, true);
			
	        if (saveBytes==null) {
	    		// A cache miss falls back to the content.xml asset, so the stream below only gets
	    		// a null array if that asset also fails to load.
	    		saveBytes = CacheManager.readAssetBytes(this, "content.xml");
	    	}
			
			ByteArrayInputStream is = new ByteArrayInputStream(saveBytes);
			ResponseParser parser = new ResponseParser(this, null, null, new ActivityCallback(this), 0);
			parser.parse(is, "UTF-8",true);
		}
	}
	
	public void readIntent() {
		state = 1;
		initCanvas();
		Intent intent = getIntent();
		String playWayStr = intent.getStringExtra("playWay");
		// "1" gives 1, "2" gives 2, and any other value, null included, gives 3.
		if (String.valueOf(1).equals(playWayStr)){
			playWay = 1;
		}else if (String.valueOf(2).equals(playWayStr)){
			playWay = 2;
		}else{
			playWay = 3;
		}
		comicId = intent.getStringExtra("comicId");
		contentId = intent.getStringExtra("contentId");
		contentName = intent.getStringExtra("contentName");
		chapterId = intent.getStringExtra("chapterId");
		sendMessage(chapterId);
		chapterName = intent.getStringExtra("chapterName");
		link = intent.getStringExtra("link");
		productId = intent.getStringExtra("productId");
		downState = intent.getIntExtra("downState", 1);
		image = intent.getStringExtra("image");
		pageNum = intent.getStringExtra("pageNum");
		isFirstStart = intent.getBooleanExtra("isFirstStartApp", false);
		this.cateInfo = ((ComicInfo) intent
				.getSerializableExtra("cateInfo"));
		if ((link != null) && link.startsWith("file://")) {
			localFlag = 1;
		}
		if (this.playWay == 1) {
			this.localFlag += 1;
		}
		int pageNumInt = 0;
		// A null or empty pageNum starts at page 0; a non-numeric value makes parseInt throw.
		if ((pageNum != null) && (pageNum.length() > 0)) {
			pageNumInt = Integer.parseInt(pageNum);
		}

		// Called last, so the subclass sees every field from the intent already set.
		startPlayer(link, pageNumInt);
	}


	protected void initCanvas() {
		canvasView = new CanvasView(activity);
		canvasView.setListener(new PlayerEventListener(this));
	}

	public void saveProgress() {
		int pageCount = getPageCount();
		int position = getPagePosition();
		
		recordProgress(pageCount, position);
	}

	/**
	 * The bookmark stores position, and the watch record gets position + 1. For page count 10 and
	 * position 3, the bookmark holds "3" and watchPage is 4.
	 */
	public void recordProgress(int pageCount, int position) {
		BookmarkStore bookmarkStore = new BookmarkStore(activity, 1);

		String pageNum = String.valueOf(position);
		// A failure while saving is ignored, the store is still closed in finally, and the watch
		// record below is sent anyway.
		try {
			bookmarkStore.saveBookmark(activity.contentId, activity.comicId,
					activity.contentName, activity.chapterId,
					activity.chapterName, activity.image, activity.link,pageNum);
		} catch (Exception e) {
		} finally {
			bookmarkStore.close();
		}

		sendWatchRecord(pageCount, position + 1);
	}

	/**
	 * Values are appended without URL encoding. For content "c1", 10 pages and page 4 the query is
	 * ?contentCode=c1&contentPage=10&watchPage=4, and &productID= is added only when productId is
	 * non-null.
	 */
	private void sendWatchRecord(int pageCount, int watchPage) {
		StringBuffer url = new StringBuffer();
		url
				.append("http://203.0.113.20:9595/portal/services/onlinewatchx/owx");
		url.append("?contentCode=");
		url.append(activity.contentId);
		url.append("&contentPage=");
		url.append(pageCount);
		url.append("&watchPage=");
		url.append(watchPage);

		if (activity.productId != null) {
			url.append("&productID=");
			url.append(activity.productId);
		}
		// No body or callback is passed, so nothing here waits for or handles the reply.
		ApiRequest request = new ApiRequest(url.toString(), null, null, 0, 1, false);
		ClientUtils.fillRequestHeadersForUser(activity, request, AppConfig.whitelistState,true);
		RequestManager.getInstance(activity).requestWithCache(request, null,true, false, true);
	}

	public void acquireWakeLock() {
		// The null check keeps repeated resumes from making a second lock; releaseWakeLock sets
		// the field back to null so the next resume makes a fresh lock.
		if (wakeLock == null) {
			wakeLock = ((PowerManager) activity
					.getSystemService(POWER_SERVICE)).newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK, getClass()
							.getCanonicalName());
			wakeLock.acquire();
		}
	}

	public void releaseWakeLock() {
		// The lock is released only if it is held; otherwise the field keeps its reference.
		if ((wakeLock != null) && (wakeLock.isHeld())) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	public int downState = 1;
	public boolean closing = false;
}
