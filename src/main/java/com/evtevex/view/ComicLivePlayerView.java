/*
 * Renders paged comic content through a PagePlayer on a custom Android View, drives that player
 * from a background loop, and answers its callbacks for page data, buffering and the last page.
 * init() must run first to wire the activity, gesture detector, player, bookmark store and handler
 * and to build the recommendation URL. startPlayback() then starts the player and the run() loop,
 * which ticks it every 100 ms until release() nulls the player. The player pulls bytes through
 * loadData() from a cached chapter file, a bundled asset or a ranged HTTP request whose first
 * response sets the ordering state that run() acts on. Fields such as player, started, isOrdered
 * and seeking are shared between the UI thread and the play thread.
 */
package com.evtevex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtevex.AbstractPlayBaseActivity;
import com.evtevex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.BookmarkStore;
import unnamed.ByteUtil;
import unnamed.CacheManager;
import unnamed.ChapterEventListener;
import unnamed.AdjacentChapters;
import unnamed.ClientUtils;
import unnamed.Credential;
import unnamed.CustomDialog;
import unnamed.DownloadListener;
import unnamed.ExitRecommendDialog;
import unnamed.HttpRequest;
import unnamed.ApiRequest;
import unnamed.OptionalFeature;
import unnamed.PagePlayer;
import unnamed.PlayerCallback;
import unnamed.LivePlayerCancelListener;
import unnamed.PlayerConfirmClickListener;
import unnamed.PlayerDismissListener;
import unnamed.LivePlayerOrderListener;
import unnamed.LivePlayerViewHandler;
import unnamed.PlayerMenuCallbacks;
import unnamed.PlayerSearchKeyListener;
import unnamed.PlayerStopClickListener;
import unnamed.NextChapterClickListener;
import unnamed.PrevChapterClickListener;
import unnamed.RequestCallback;
import unnamed.RequestManager;
import unnamed.ResultCallback;
import unnamed.ToggleVisibilityTask;

public class ComicLivePlayerView extends View implements GestureDetector.OnGestureListener, PlayerCallback, Runnable
{
    public View headerView;
    private GestureDetector gestureDetector;
    /**
     * Only read in onBufferEnd: while this dialog is showing, the end of buffering does not call
     * setPlaying(false) on the player.
     */
    AlertDialog progressDialog;
    private CustomDialog waitDialog;
    private AlertDialog errorDialog;
    public ProgressBar progressBar;
    public ProgressBar touchProgressBar;
    public ResultCallback listener;
    public AbstractPlayBaseActivity activity;
    public PagePlayer player;

    /**
     * Passed to player.setPlayMode in init; the value is not interpreted in this class.
     */
    private final int statusCode = 3;
    private final int pauseMessageCode = 102;// 开启暂停消息线程标识
    /**
     * Sent as the "actioncode" header on every network page request made by loadData.
     */
    private final int actionCode = 103;
    private final int errorCode = 104;
    /**
     * Set true by init; run() clears it after sending message 3 once, which also stops run() from
     * calling startOrder.
     */
    private boolean started;
    /**
     * True between onBufferStart and onBufferEnd; only written in this class.
     */
    public boolean buffering;
    /**
     * While true, buildPlayUrl adds paycheck=true and parseOrderResponse reads the order headers;
     * parseOrderResponse then clears it, so only the first successful response is parsed and later
     * URLs carry paycheck=false.
     */
    public boolean payCheck = true;
    public boolean autoPlay = true;

    public LivePlayerViewHandler handler;

    private BookmarkStore dbHelper;
    private Cursor cursor;

    /**
     * Filled from the "chargepos" header; when isOrdered is false, run() waits until this is
     * non-zero before sending message 3.
     */
    public int chargePos;
    /**
     * Filled from the "retmsg" header and appended as retmsg= to the URL of the last page's
     * request.
     */
    public String returnMessage;
    public String contentUrl;
    public String recommendUrl;
    // 默认开启电子支付请求标识
    public boolean isOrdered = true;
    private AdjacentChapters chapterInfo;
    private String orderUrl;
    /**
     * While it is 0 and isOrdered is false, run() calls startOrder on every tick; startOrder sets
     * 3 once it has sent a request, and setOrderState lets outside code change it.
     */
    private int orderState;
    private boolean orderPending = false;
    /**
     * Filled from the "result-code" header; any positive value makes loadData treat the response
     * body as an error message. It keeps its value for later calls, since the header is read only
     * once.
     */
    private int resultCode;
    private final int requestCode = 711;

    /**
     * Guards onLastPage so it acts once per visit to the last page; backward paging, the up key
     * and showRecommendDialog clear it, and while it is true a long press does not toggle the
     * menu.
     */
    private boolean seeking = false;
    /**
     * When present and enabled, run() stops ticking the player and onBufferEnd leaves playback
     * paused.
     */
    public OptionalFeature overlayAd;

    public ComicLivePlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Focus is needed for key events to reach onKeyDown and handleKey.
        this.setFocusable(true);
    }

    /**
     * Static accessors give outside helper classes access to private state; each setter returns
     * the value it stored.
     */
    public static int setOrderState(ComicLivePlayerView view, int state)
    {
        view.orderState = state;
        return state;
    }

    public static CustomDialog setWaitDialog(ComicLivePlayerView view, CustomDialog dialog)
    {
        view.waitDialog = dialog;
        return dialog;
    }

    public static AdjacentChapters setChapterInfo(ComicLivePlayerView view, AdjacentChapters info)
    {
        view.chapterInfo = info;
        return info;
    }

    public static void openWaitDialog(ComicLivePlayerView view)
    {
        view.showWaitDialog();
    }

    public static void openErrorDialog(ComicLivePlayerView view, String message)
    {
        view.showErrorDialog(message);
    }

    public static boolean setSeeking(ComicLivePlayerView view, boolean value)
    {
        view.seeking = value;
        return value;
    }

    public static AdjacentChapters getChapterInfo(ComicLivePlayerView view)
    {
        return view.chapterInfo;
    }

    public static void sendWatchPage(ComicLivePlayerView view, int page)
    {
        view.reportWatchPage(page);
    }

    public static boolean isGestureActive(ComicLivePlayerView view)
    {
        return view.gestureActive;
    }

    public static CustomDialog getWaitDialog(ComicLivePlayerView view)
    {
        return view.waitDialog;
    }

    /**
     * Builds the chapter panel either from chapterInfo or from a fresh object holding only the
     * current chapter name, shows it as a non-cancelable dialog, then saves a bookmark and reports
     * the current page.
     */
    private void showWaitDialog()
    {
        View chapterView = null;
        if (chapterInfo != null)
            chapterView = this.buildChapterView(activity, chapterInfo);
        else
        {
            // A fresh object has no neighbour names or ids, so buildChapterView hides both
            // navigation links and the navigation title.
            AdjacentChapters info = new AdjacentChapters();
            info.chapterName = activity.chapterName;
            chapterView = this.buildChapterView(activity, info);
        }
        waitDialog = new CustomDialog(activity, R.style.dialog1);
        waitDialog.setDialogView(chapterView);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();
        waitDialog.setOnCancelListener(new LivePlayerCancelListener(this));
        this.recordPlayLog();
    }

    /**
     * Overwrites contentName and chapterName on the passed object with the activity's values
     * before filling the layout. The navigation title is shown when at least one neighbour has
     * both a name and a category id, and each link is shown only when its own pair is complete.
     */
    private View buildChapterView(Context context, final AdjacentChapters chapterInfo)
    {
        // 加载自定义对话框布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = inflater.inflate(R.layout.player_chapter_info, null);
        chapterInfo.contentName = activity.contentName;
        chapterInfo.chapterName = activity.chapterName;
        // 播放章节
        TextView playChapterTitle = (TextView) dialog.findViewById(R.id.cs_title);
        playChapterTitle.setText(chapterInfo.chapterName);
        TextView navigationTitle = (TextView) dialog.findViewById(R.id.rl_title);
        TextView nextChapter = (TextView) dialog.findViewById(R.id.rcs_next);
        TextView preChapter = (TextView) dialog.findViewById(R.id.rcs_pre);
        // 章节导航
        if ((chapterInfo.nextName != null && chapterInfo.nextCategoryId != null) || (chapterInfo.prevName != null && chapterInfo.prevCategoryId != null))
        {
            navigationTitle.setVisibility(View.VISIBLE);
            // 下一章
            if (chapterInfo.nextName != null && chapterInfo.nextCategoryId != null)
            {
                nextChapter.setVisibility(View.VISIBLE);
                nextChapter.setBackgroundResource(R.drawable.tv_bg_selector);
                nextChapter.setText("   下一话   " + chapterInfo.nextName);
                nextChapter.setOnClickListener(new NextChapterClickListener(this, chapterInfo));
            }
            else
                nextChapter.setVisibility(View.GONE);
            // 上一章
            if (chapterInfo.prevName != null && chapterInfo.prevCategoryId != null)
            {
                preChapter.setVisibility(View.VISIBLE);
                preChapter.setBackgroundResource(R.drawable.tv_bg_selector);
                preChapter.setText("   上一话   " + chapterInfo.prevName);
                preChapter.setOnClickListener(new PrevChapterClickListener(this, chapterInfo));
            }
            else
                preChapter.setVisibility(View.GONE);
        }
        else
        {
            navigationTitle.setVisibility(View.GONE);
            nextChapter.setVisibility(View.GONE);
            preChapter.setVisibility(View.GONE);
        }
        Button cancelButton = (Button) dialog.findViewById(R.id.saveReset);
        cancelButton.setOnClickListener(new PlayerStopClickListener(this));
        Button sureButton = (Button) dialog.findViewById(R.id.saveButton);
        sureButton.setOnClickListener(new PlayerConfirmClickListener(this));
        // Every build of the panel marks the global paused flag, whichever button is later
        // pressed.
        AppConfig.isPaused = true;
        return dialog;
    }

    /**
     * Sends a watch report with the content id, total page count and the given page, plus the
     * product id when set. No listener is attached, so the response is ignored. Example: page 4 of
     * a 20-page item gives contentPage=20&watchPage=4.
     */
    private void reportWatchPage(int page)
    {
        StringBuffer url = new StringBuffer();
        url.append("http://203.0.113.20:9595/spm/services/onlinewatchx/owx");
        url.append("?contentCode=").append(activity.contentId);
        url.append("&contentPage=").append(player.getPageCount());
        url.append("&watchPage=").append(page);
        if (activity.productId != null)
            url.append("&productID=").append(activity.productId);
        ApiRequest loader = new ApiRequest(url.toString(), null, null, 0, 1, false);
        ClientUtils.fillRequestHeadersForUser(activity, loader, AppConfig.whitelistState, true);
        RequestManager.getInstance(activity).requestWithCache(loader, null, true, false, true);
    }

    /**
     * Must run before startPlayback and before any input arrives, because gestureDetector, player,
     * handler and dbHelper stay null until here. The cursor is handed to the activity for
     * management and is closed again in release().
     */
    public void init(AbstractPlayBaseActivity activity, String contentUrl, ResultCallback listener, ProgressBar progressBar, ProgressBar touchProgressBar)
    {
        this.activity = activity;
        this.started = true;
        this.gestureDetector = new GestureDetector(this.activity, this);
        this.listener = listener;
        this.contentUrl = contentUrl;
        this.progressBar = progressBar;
        this.touchProgressBar = touchProgressBar;

        this.player = new PagePlayer(this.activity, this);
        this.player.setPlayMode(statusCode);
        this.player.setAlpha(255);
        this.player.state.setAutoPlay(this.activity.autoPlay);

        this.dbHelper = new BookmarkStore(this.activity, 4);
        this.cursor = dbHelper.queryAll();
        this.activity.startManagingCursor(cursor);
        // Settings are parsed with Boolean.parseBoolean, so a missing value or anything other than
        // "true" (in any letter case) turns the feature off.
        String shake = dbHelper.getSetting(BookmarkStore.shakeColumn);
        this.player.setShakeEnabled(Boolean.parseBoolean(shake));
        String sound = dbHelper.getSetting(BookmarkStore.soundColumn);
        this.player.setSoundEnabled(Boolean.parseBoolean(sound));

        this.handler = new LivePlayerViewHandler(this);
        this.activity.registerForContextMenu(this);
        // Fills screenSize, whose two entries onSingleTapUp uses as the x and y extents for its
        // tap zones.
        ClientUtils.getScreenSpec(this.activity, screenSize);
        recommendUrl = "http://203.0.113.20:9595/spm/services/lastpage/recommend";
        ClientUtils.saveUserId(AppConfig.whitelistState);
        // userID is added only when whitelistState is set; categoryId, the current chapter id, is
        // always present.
        if (AppConfig.whitelistState != null)
            recommendUrl = recommendUrl + "?userID=" + AppConfig.whitelistState + "&categoryId=" + this.activity.chapterId;
        else
            recommendUrl = recommendUrl + "?categoryId=" + this.activity.chapterId;
    }

    /**
     * Zero or a negative offset starts from the beginning, a positive one resumes there; each call
     * also starts a new thread running run().
     */
    public void startPlayback(int offset)
    {
        if (offset <= 0)
            this.player.start();
        else
            this.player.start(offset);
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run()
    {
        // 每100毫秒驱动一次播放器并重绘，直到播放器被释放；每轮只读一次字段，release() 可在别的线程把它置空
        PagePlayer current;
        while ((current = player) != null)
        {
            if (started)
            {
                // Once at least one page has loaded and either the item is ordered or a charge
                // position has been reported, message 3 goes to the activity's handler exactly
                // once.
                if (current.getLoadedCount() > 0 && (isOrdered || (!isOrdered && chargePos != 0)))
                {
                    activity.handler.sendEmptyMessage(3);
                    started = false;
                }
                // startOrder sets orderState only when orderUrl is known, so until a response
                // supplies it this retries every tick.
                if (!isOrdered && orderState == 0)
                    this.startOrder();
            }
            // Ticking stops while an overlay is enabled or the activity is not resumed, but
            // redraws keep being posted.
            if ((this.overlayAd == null || !this.overlayAd.isEnabled()) && player != null && this.activity.resumed)
                current.tick();
            // postInvalidate is used because this loop runs off the UI thread.
            postInvalidate();
            try
            {
                Thread.sleep(100);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the token to orderUrl, stores the result back, and sends it with
     * LivePlayerOrderListener. Setting orderState to 3 keeps run() from sending it again.
     */
    private void startOrder()
    {
        orderPending = true;
        if (orderUrl != null)
        {
            orderUrl = ClientUtils.appendTokenId(orderUrl);
            ApiRequest loader = new ApiRequest(orderUrl, new LivePlayerOrderListener(this), 15);
            ClientUtils.fillRequestHeaders(this.activity, loader, 1, false);
            RequestManager.getInstance(activity).requestWithCache(loader, null, true, false, true);
            orderState = 3;
        }
    }

    /**
     * Opens its own BookmarkStore, separate from dbHelper, and always closes it; a failed save is
     * ignored. It then reports the 1-based page, so a current page of 0 is sent as watchPage=1.
     */
    public void recordPlayLog()
    {
        BookmarkStore dbHelper = new BookmarkStore(this.activity, 1);
        String offset = String.valueOf(player.getCurrentPage());
        try
        {
            dbHelper.saveBookmark(activity.contentId, activity.comicId, activity.contentName,
                    activity.chapterId, activity.chapterName, activity.image, activity.link,
                    offset);
        }
        catch (Exception e)
        {
        }
        finally
        {
            dbHelper.close();
        }
        this.reportWatchPage(player.getCurrentPage() + 1);
    }

    /**
     * Resets the player's state to its initial value without releasing it, restores the activity's
     * main content view, sets activity.state to 2 and sends message 0 to this view's handler.
     */
    public void exitPlay()
    {
        if (player != null)
        {
            player.state.current = player.state.initial;
            orderPending = false;
        }
        this.activity.setContentView(activity.contentView);
        activity.state = 2;
        handler.sendEmptyMessage(0);
    }

    /**
     * Nulling player ends the run() loop and turns drawing, input and loadData's last-page checks
     * into no-ops. The cursor is unmanaged and closed before its store, and clearing dbHelper
     * makes a second call skip this block.
     */
    public void release()
    {
        if (player != null)
        {
            player.release();
            player = null;
        }
        if (dbHelper != null)
        {
            this.activity.stopManagingCursor(cursor);
            cursor.close();
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * Calls setPlaying(true) on the player, as onLastPage does, sends message 0, and logs the
     * recommendation URL. It then builds neighbour chapter info if needed and opens the exit
     * recommendation dialog.
     */
    public void showRecommendDialog(ArrayList recommendList, ArrayList chapterList)
    {
        if (player != null)
            player.setPlaying(true);
        handler.sendEmptyMessage(0);
        this.sendLogRequest(recommendUrl);
        // Neighbour info is derived from the list only once; an existing chapterInfo is reused
        // unchanged.
        if (chapterInfo == null && chapterList != null)
        {
            // 查找当前章节在列表中的位置，找不到时取第一项
            int index = 0;
            while (true)
            {
                if (index >= chapterList.size())
                {
                    index = 0;
                    break;
                }
                String categoryId = ((String) ((HashMap) chapterList.get(index)).get("categoryId")).trim();
                String currentId = activity.chapterId.trim();
                if (currentId != null && currentId.equals(categoryId))
                    break;
                index++;
            }
            // Example with five chapters and the current one at index 2: next comes from index 3
            // and previous from index 1. Index 0 gets no previous and index 4 no next; if the
            // current id is not found, index 0 is used, so next is item 1.
            chapterInfo = new AdjacentChapters();
            if (index < chapterList.size() - 1)
            {
                HashMap next = (HashMap) chapterList.get(index + 1);
                // chapterName is filled here only when a next chapter exists.
                chapterInfo.chapterName = activity.chapterName;
                chapterInfo.nextCategoryId = (String) next.get("categoryId");
                chapterInfo.nextName = (String) next.get("name");
            }
            if (index > 0)
            {
                HashMap previous = (HashMap) chapterList.get(index - 1);
                chapterInfo.prevCategoryId = (String) previous.get("categoryId");
                chapterInfo.prevName = (String) previous.get("name");
            }
        }
        new ExitRecommendDialog(activity, recommendList, chapterInfo, true, new PlayerMenuCallbacks(this));
        // Clearing seeking lets onLastPage act again the next time the last page is reached.
        seeking = false;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (player != null)
            player.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (this.player == null)
            return false;
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        if (player != null)
            return this.handleKey(keyCode, msg);
        else
            return super.onKeyDown(keyCode, msg);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Clearing the flag on key release means holding a direction key turns only one page,
        // however many repeat key-down events arrive.
        if (player != null)
            keyHandled = false;
        return super.onKeyUp(keyCode, event);
    }

    int[] screenSize = new int[2];
    boolean keyHandled = false;

    /**
     * Returns true only for the handled keys, so other keys are left to the default handling.
     * Direction keys respect keyHandled, while ENTER and 0 act on every event, including repeats.
     */
    public boolean handleKey(int key, KeyEvent msg)
    {
        if (this.player == null)
            return false;
        boolean flag = false;
        switch (key)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!keyHandled)
                {
                    player.prevPage();
                    keyHandled = true;
                }
                flag = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!keyHandled)
                {
                    player.nextPage();
                    keyHandled = true;
                }
                flag = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!keyHandled)
                {
                    // Paging backwards clears seeking, just as a backward fling or tap does, so
                    // reaching the last page again triggers onLastPage.
                    seeking = false;
                    player.prevPage();
                    keyHandled = true;
                }
                flag = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!keyHandled)
                {
                    player.nextPage();
                    keyHandled = true;
                }
                flag = true;
                break;
            case KeyEvent.KEYCODE_ENTER:
                player.nextPage();
                flag = true;
                break;
            case KeyEvent.KEYCODE_0:
                player.gotoPage(0);
                flag = true;
                break;
        }
        return flag;
    }

    @Override
    public synchronized byte[] loadData(int index, int offset, int length, int[] status)
    {
        PagePlayer current = player;// 播放线程调用，release() 可在界面线程把字段置空
        String localPath = CacheManager.getChapterPath(activity.contentId, activity.chapterId);
        // localOnly keeps this branch in use after a local read even if the cached path later
        // resolves to null.
        if (localPath != null || localOnly)
        {
            // A null path here is reported with what=1004, arg1 -1 and the message text, and
            // localOnly is reset so the next call goes to the network.
            if (localPath == null)
            {
                Message message = new Message();
                message.what = 1004;
                message.arg1 = -1;
                message.obj = "未检测到存储卡";
                handler.sendMessage(message);
                localOnly = false;
                return null;
            }
            else
            {
                File localFile = new File(localPath);
                // A local read starts only when the file exists and activity.downState is 0; once
                // localPlaying is set it continues regardless of downState. Otherwise control
                // falls through to the asset or network path.
                if ((localFile != null && localFile.exists() && activity.downState == 0)
                        || localPlaying)
                {
                    localOnly = true;
                    if (localFile != null && localFile.exists())
                    {
                        localPlaying = true;
                        // Reaching the last index (page count minus one) sends the recommendation
                        // log before the data is returned.
                        if (current != null && index != -1 && index == current.getPageCount() - 1)// 播放到了最后一页
                            this.sendLogRequest(recommendUrl);// 返回推荐页日志上报
                        return this.readLocalFile(localPath, offset, length);
                    }
                    else
                    { // 误删本地文件
                        Message message = new Message();
                        message.what = 1004;
                        message.arg1 = -1;
                        message.obj = "下载内容丢失，请重新下载";
                        handler.sendMessage(message);
                        localPlaying = false;
                        return null;
                    }
                }
            }
        }
        byte[] data = null;
        if (this.activity.link != null && this.activity.link.startsWith("file://"))
        {
            localOnly = false;
            if (current != null && index != -1 && index == current.getPageCount() - 1)// 播放到了最后一页
                this.sendLogRequest(recommendUrl);// 返回推荐页日志上报
            data = this.readAssetFile(offset, length);
        }
        else
        {
            localOnly = false;
            ClientUtils.loadConfig(this.activity, "info.xml");
            String url = buildPlayUrl(contentUrl, index);
            int networkState = RequestManager.getNetworkKind(activity);
            // The global download mode follows the network kind: WAP stays WAP and every other
            // kind becomes NET_NONE.
            if (networkState == HttpRequest.NET_WAP)
                AppConfig.downloadMode = HttpRequest.NET_WAP;
            else
                AppConfig.downloadMode = HttpRequest.NET_NONE;
            // With no network, the first request reports message 1004 and sets status -1, while
            // later indexes get status 0 and a null result.
            if (networkState == HttpRequest.NET_NONE)
            {
                status[0] = -1;
                if (index == -1)
                    handler.sendEmptyMessage(1004);
                else
                    status[0] = 0;
            }
            else
            {
                HttpRequest loader = new HttpRequest(url, "GET", (DownloadListener) null, (RequestCallback) null, (InputStream) null, null, (byte) 0, true, AppConfig.downloadMode, "x-online-host", "10.0.0.172", 80);
                ClientUtils.fillHeaders(this.activity, loader, "android_plugin");
                loader.addHeader("actioncode", String.valueOf(actionCode));
                // The range is built from offset and offset + length, e.g. offset 1000 and length
                // 500 give "bytes=1000-1500".
                int cacheOffset = offset + length;
                loader.addHeader("Range", "bytes=" + offset + "-" + cacheOffset);
                if (this.activity.closing)
                {
                    // defaultBuy is sent only while the activity is closing, and then only on WAP
                    // or when a temp path is set and viewMode is not -1.
                    if (networkState == HttpRequest.NET_WAP || (AppConfig.tempPath != null && AppConfig.viewMode != -1))
                        loader.addHeader("defaultBuy", "yes");
                }
                boolean succ = false;
                try
                {
                    RequestManager.getInstance(activity);
                    // Any exception from execute leaves succ false, so it is handled like a failed
                    // response below.
                    succ = RequestManager.requestQueue.execute(loader);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (succ)
                {
                    // Headers are parsed before the body so a result-code from this response
                    // applies at once; on later calls payCheck is false and the earlier resultCode
                    // stays in force.
                    this.parseOrderResponse(loader, index);
                    data = loader.getResponseData();
                    if (resultCode > 0)
                    {
                        String message = null;
                        try
                        {
                            message = new String(data, "UTF-8");
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            message = new String(data);
                        }
                        // The text between <message> and </message> is shown when both tags exist
                        // in order, e.g. "<r><message>Busy</message></r>" gives "Busy"; otherwise
                        // the whole body is shown.
                        int beginIndex = message.indexOf("<message>");
                        int endIndex = message.indexOf("</message>");
                        if (beginIndex >= 0 && endIndex >= 0 && endIndex > beginIndex)
                            message = message.substring(beginIndex + "<message>".length(), endIndex);
                        status[0] = -1;
                        Message msg = new Message();
                        msg.what = 1004;
                        msg.arg1 = -1;
                        msg.obj = message;
                        handler.sendMessage(msg);
                        data = null;
                    }
                    else
                    {
                        // An empty body fails the first request with a message; for other indexes
                        // only status becomes -1 and the empty or null data is still returned.
                        if (data == null || data.length == 0)
                        {
                            status[0] = -1;
                            if (index == -1)
                            {
                                Message msg = new Message();
                                msg.what = 1004;
                                msg.arg1 = -1;
                                msg.obj = "未能获取到数据,请稍后重试";
                                handler.sendMessage(msg);
                                return null;
                            }
                        }
                        if (current != null && index != -1 && index == current.getPageCount() - 1)//播放到了最后一页
                            this.sendLogRequest(recommendUrl);//返回推荐页日志上报
                    }
                }
                else
                {
                    // For the first request the HTTP response code travels in arg1 of message
                    // 1004; for other indexes it is handed back through status[0].
                    int responseCode = loader.getResponseCode();
                    if (index == -1)
                    {
                        status[0] = -1;
                        Message msg = new Message();
                        msg.what = 1004;
                        msg.arg1 = responseCode;
                        handler.sendMessage(msg);
                    }
                    else
                        status[0] = responseCode;
                    data = null;
                }
            }
        }
        return data;
    }

    /**
     * Skips to offset, then reads until length bytes are in or the stream ends; the array always
     * has length bytes, so a short file leaves the tail zero. An IOException yields null.
     */
    private byte[] readLocalFile(String name, int offset, int length)
    {
        FileInputStream stream = null;
        try
        {
            stream = new FileInputStream(name);
            if (offset > 0)
                stream.skip(offset);
            byte[] data = new byte[length];
            int offs = 0;
            while (true)
            {
                int read = stream.read(data, offs, length - offs);
                if (read <= 0)
                    break;
                offs += read;
            }
            return data;
        }        
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e1)
                {
                }
            }
        }
        return null;
    }

    private byte[] readAssetFile(int offset, int length)
    {
        InputStream stream = null;
        try
        {
            // Only the last path segment of the configured asset path is used as the asset name,
            // e.g. "a/b/c.dat" opens "c.dat".
            int beginIndex = AppConfig.comicAssetPath.lastIndexOf('/');
            String assetName = AppConfig.comicAssetPath.substring(beginIndex + 1);
            stream = getResources().getAssets().open(assetName);
            if (offset > 0)
                stream.skip(offset);
            byte[] data = new byte[length];
            int offs = 0;
            while (true)
            {
                int read = stream.read(data, offs, length - offs);
                if (read <= 0)
                    break;
                offs += read;
            }
            return data;
        }
        catch (IOException e)
        {
            // Any read error, including a missing asset, is reported through the handler as
            // message 1004 with arg1 -1, and null is returned.
            Message message = new Message();
            message.what = 1004;
            message.arg1 = -1;
            message.obj = "本地资源路径错误";
            handler.sendMessage(message);
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e1)
                {
                }
            }
        }
        return null;
    }

    /**
     * localOnly keeps loadData on the local branch after a local read; localPlaying lets local
     * reads continue once started.
     */
    private boolean localOnly = false;
    private boolean localPlaying = false;

    /**
     * Adds the token to the URL and sends it through the request manager, with
     * ChapterEventListener handling the response.
     */
    private void sendLogRequest(String url)
    {
        String _url = ClientUtils.appendTokenId(url);
        ApiRequest loader = new ApiRequest(_url, null, new ChapterEventListener(this), 13, 1, false);
        ClientUtils.fillRequestHeaders(activity, loader, 1, false);
        RequestManager.getInstance(activity).requestWithCache(loader, null, true, false, true);
    }

    /**
     * The offset parameter is a page index, and url must already hold a query since parameters are
     * appended with '&'. Example: payCheck true and index -1 give "&paycheck=true&playlog=first";
     * the last index with payCheck false gives "&paycheck=false&playlog=end", plus retmsg when
     * known.
     */
    private String buildPlayUrl(String url, int offset)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(url);
        if (payCheck)
        {
            buffer.append("&paycheck=true");
            if (offset == -1)
                buffer.append("&playlog=first");
        }
        else
            buffer.append("&paycheck=false");
        if (offset != -1 && offset == player.getPageCount() - 1)
        {
            buffer.append("&playlog=end");
            if (returnMessage != null)
                buffer.append("&retmsg=").append(returnMessage);
        }
        return ClientUtils.appendTokenId(buffer.toString());
    }

    /**
     * Runs only while payCheck is true, so it reads headers once. Absent headers leave fields
     * unchanged; "isordered" of "0" clears isOrdered and any other value sets it. The chapter name
     * is decoded by ByteUtil.decode and turned into a String with the platform charset.
     */
    private void parseOrderResponse(HttpRequest loader, int offset)
    {
        if (payCheck)
        {
            Credential credential;
            credential = loader.getHeader("isordered");
            if (credential != null)
            {
                if ("0".equals(credential.getValue()))
                    isOrdered = false;
                else
                    isOrdered = true;
            }
            credential = loader.getHeader("retmsg");
            if (credential != null)
                returnMessage = credential.getValue();
            credential = loader.getHeader("orderurl");
            if (credential != null)
                orderUrl = credential.getValue();
            credential = loader.getHeader("chargepos");
            if (credential != null)
                chargePos = credential.getValueHash();
            credential = loader.getHeader("customertype");
            if (credential != null)
                AppConfig.viewMode = credential.getValueHash();
            credential = loader.getHeader("chaptername");
            if (credential != null)
            {
                byte[] bytes = ByteUtil.decode(credential.getValue());
                activity.chapterName = new String(bytes);
            }
            credential = loader.getHeader("result-code");
            if (credential != null)
                resultCode = credential.getValueHash();
            payCheck = false;
        }
    }

    @Override
    public void onLastPage()
    {
        // The seeking flag makes repeated last-page callbacks send the pause message only once.
        if (!seeking)
        {
            seeking = true;
            player.setPlaying(true);
            Message message = new Message();
            message.what = pauseMessageCode;
            handler.sendMessage(message);
            // The watch report here fires only when activity.localFlag is at most 1 and
            // recommendUrl is null, and it then passes the page count.
            if (activity.localFlag <= 1)
            {
                if (recommendUrl == null)
                    this.reportWatchPage(player.getPageCount());
            }
        }
    }

    @Override
    public void onBufferEnd(int offset)
    {
        buffering = false;
        // Playback resumes only when no overlay is enabled and the progress dialog is absent or
        // hidden; message 0 is sent either way.
        if ((this.overlayAd == null || !this.overlayAd.isEnabled()) && (this.progressDialog == null || !progressDialog.isShowing()))
            this.player.setPlaying(false);
        this.handler.sendEmptyMessage(0);
    }

    @Override
    public void onBufferStart()
    {
        this.buffering = true;
        this.handler.sendEmptyMessage(1);
    }

    /**
     * Shows at most one error dialog at a time, and never while the activity is finishing; after
     * showing it, message 0 goes to the handler.
     */
    private void showErrorDialog(String message)
    {
        if (this.errorDialog == null || !errorDialog.isShowing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(R.drawable.dialog_error);
            builder.setTitle(R.string.app_name);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new PlayerDismissListener(this));
            if (this.activity != null && !this.activity.isFinishing())
            {
                errorDialog = builder.show();
                this.errorDialog.setOnKeyListener(new PlayerSearchKeyListener(this));
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public String getKey(int offset)
    {
        // The same constant is returned for every offset.
        return "Q1BK59U/WWdNitgPH2X7QQ==";
    }

    @Override
    public boolean onDown(MotionEvent event)
    {
        // Returning true from onDown is needed for the GestureDetector to keep receiving the rest
        // of the gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
    {
        if (touchProgressBar != null)
        {
            touchProgressBar.setVisibility(View.INVISIBLE);
            gestureActive = true;
        }
        // Example: a swipe from x 400 to x 300 gives distanceX 100, over the 80 px limit, so with
        // more than 200 px/s of speed it turns to the next page; the reverse swipe turns back and
        // clears seeking.
        float distanceX = event1.getX() - event2.getX();
        float backDistanceX = event2.getX() - event1.getX();

        if (distanceX > 80 && Math.abs(velocityX) > 200)
            this.player.nextPage();
        else if (backDistanceX > 80 && Math.abs(velocityX) > 200)
        {
            seeking = false;
            this.player.prevPage();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event)
    {
        if (touchProgressBar != null)
        {
            touchProgressBar.setVisibility(View.INVISIBLE);
            gestureActive = true;
        }
        if (!seeking)
        {
            if (activity.panelVisible)
            {
                activity.playMenu.hideControls();
                return;
            }
            else
                activity.playMenu.showControls();
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        if (touchProgressBar != null)
        {
            touchProgressBar.setVisibility(View.INVISIBLE);
            gestureActive = true;
        }
        return true;
    }

    /**
     * Cleared by onShowPress and set by every later gesture; read through isGestureActive.
     */
    private boolean gestureActive = false;

    @Override
    public void onShowPress(MotionEvent event)
    {
        int x = (int) event.getX();
        int y = (int) event.getY();
        gestureActive = false;
        // Places the indicator in a 50 px box above and to the left of the finger, e.g. a touch at
        // (100, 200) gives the box (80, 140)–(130, 190).
        touchProgressBar.layout(x - 20, y - 60, x + 30, y - 10);
        this.postDelayed(new ToggleVisibilityTask(this), 400);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        if (touchProgressBar != null)
        {
            touchProgressBar.setVisibility(View.INVISIBLE);
            gestureActive = true;
        }
        // With the panel open, any tap closes it instead of turning pages.
        if (activity.panelVisible)
            activity.playMenu.hideControls();
        else
        {
            // 左上或左侧区域翻到上一页，右侧区域翻到下一页，其余区域显示菜单
            float x = event.getX();
            float y = event.getY();
            // Example on a 900×1500 screen: x<600 with y<500, or x<300 with y>500, goes back;
            // x>600 with y<1000, or x>300 with y>1000, goes forward. A tap at (450, 700) matches
            // neither and opens the menu.
            if ((x < screenSize[0] * 2 / 3 && y < screenSize[1] / 3) || (x < screenSize[0] / 3 && y > screenSize[1] / 3))
            {
                seeking = false;
                player.prevPage();
            }
            else if ((x > screenSize[0] * 2 / 3 && y < screenSize[1] * 2 / 3) || (x > screenSize[0] / 3 && y > screenSize[1] * 2 / 3))
                player.nextPage();
            else
                activity.playMenu.showControls();
        }
        return true;
    }

    @Override
    public void onIdle()
    {
    }

    /**
     * Always sends message 1004 with infoState in arg1; -1 carries the load-failed text, while any
     * other value first saves a bookmark and sends message 0, then sends an empty text.
     */
    @Override
    public void onLoadResult(int infoState)
    {
        String warnMsg = "";
        if (infoState == -1)
            warnMsg = activity.getResources().getString(R.string.load_failed);
        else
        {
            this.recordPlayLog();
            this.handler.sendEmptyMessage(0);
        }
        Message msg = new Message();
        msg.what = 1004;
        msg.arg1 = infoState;
        msg.obj = warnMsg;
        handler.sendMessage(msg);
    }
}
