/*
 * Shows one comic's detail page: the cover, the subscribe and buy state, the category row, a
 * chapter grid split into ranges of 100 chapters, a banner built from advertisement data, and
 * batch chapter download. onCreate finds the views, wires the shared DownloadManager to a
 * BookshelfPurchaseHelper (pageController), and then loads content from the cache or a bundled
 * asset through ResponseParser, which renders it via loadCover and showChapterGrid. Results from
 * requests come back through the public on...Result methods, through handler messages and through
 * DownloadManagerListener callbacks. The many static accessors let separate listener, handler and
 * callback classes read and change this activity's private state. Chapter position, autoplay and
 * sort order are kept in static AppConfig fields across onPause and onResume.
 */
package com.evtevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenia.loginsdk.bean.LoginBean;
import com.melvenia.loginsdk.iface.ILoginCallBack;
import com.melvenia.loginsdk.sdk.ToastUtil;
import com.evtevex.comic.ScrollTextView;
import com.evtevex.view.HorizontalDragView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.BookshelfRefreshClickListener;
import unnamed.ClearListClickListener;
import unnamed.ResetListClickListener;
import unnamed.HideBannerClickListener;
import unnamed.DownloadClickListener;
import unnamed.ValidateClickListener;
import unnamed.ItemActionClickListener;
import unnamed.BookshelfItemClickListener;
import unnamed.BannerLinkClickListener;
import unnamed.ListItemLinkClickListener;
import unnamed.DescriptionLinkClickListener;
import unnamed.HttpRequest;
import unnamed.ImageLoader;
import unnamed.BookshelfPurchaseHelper;
import unnamed.CatalogueGridAdapter;
import unnamed.AppConfig;
import unnamed.BookmarkStore;
import unnamed.RequestManager;
import unnamed.ThumbnailTag;
import unnamed.AdvertisementResponse;
import unnamed.ComicInfo;
import unnamed.CustomDialog;
import unnamed.ResponseParser;
import unnamed.SearchResult;
import unnamed.ChapterGroup;
import unnamed.DownloadParams;
import unnamed.UpdateManager;
import unnamed.ValueHolder;
import unnamed.BookItem;
import unnamed.FolderItem;
import unnamed.NoteItem;
import unnamed.ExitRecommendDialog;
import unnamed.ScrollTitleTouchListener;
import unnamed.ClientUtils;
import unnamed.CacheManager;
import unnamed.ScreenMetrics;
import unnamed.ByteConverter;
import unnamed.DownloadTask;
import unnamed.DownloadReceiver;
import unnamed.DownloadManager;
import unnamed.DownloadManagerListener;
import unnamed.CoverImageCallback;
import unnamed.ChapterOpenClickListener;
import unnamed.MenuPopupWindow;
import unnamed.IconTextAdapter;
import unnamed.SpinnerListener;
import unnamed.CancelClickListener;
import unnamed.ConfirmClickListener;
import unnamed.DismissClickListener;
import unnamed.ReloadCallback;
import unnamed.ExitClickListener;
import unnamed.SearchKeyListener;
import unnamed.RefreshClickListener;
import unnamed.MenuActionCallback;
import unnamed.ReloadFailCallback;
import unnamed.BatchDownloadThread;
import unnamed.BookshelfHandler;
import unnamed.BookshelfDialogKeyListener;
import unnamed.CoverProgressCallback;
import unnamed.ThumbnailLoadCallback;

/**
 * 书架
 */
public class BookshelfActivity extends Activity implements View.OnClickListener, ILoginCallBack, DownloadManagerListener {

    /**
     * When true, loadCover opens the whole-work purchase prompt for a work that is not yet
     * subscribed; onActivityResult sets it back to false the first time a non-login result is
     * handled.
     */
    public static boolean autoOrder;
    /**
     * Shared across instances because it is static; onSubscribeResult empties it each time new
     * subscribed chapters arrive.
     */
    public static ArrayList chapterList = new ArrayList();
    /**
     * Gate in onActivityResult so a non-login result is forwarded to pageController only once. It
     * is cleared again by the back key, by a login result, by leaving selection mode in
     * updateDownloadState, and by a login response with refreshCount 2.
     */
    public static boolean resultPending = false;
    public static boolean exitPending = false;
    /**
     * 1 means descending ("倒序") and 0 ascending, which matches the labels initViews shows by
     * default. toggleSortOrder flips it and onPause copies it into AppConfig.sortOrder.
     */
    public static int sortOrder = 1;

    /**
     * Filled by onListResult and passed to ExitRecommendDialog when the back key opens the exit
     * panel.
     */
    public ArrayList pageItems = new ArrayList();
    /**
     * Each element is a HashMap read by the keys type, img, des and imggotoUrl in onBannerResult.
     */
    public ArrayList bannerItems = new ArrayList();
    public int selectedIndex = 0;
    public ArrayList chapterListData;
    /**
     * Passed to the CatalogueGridAdapter constructor and to every updateSelection call.
     */
    public int startIndex = 0;
    /**
     * Number of chapters per spinner range in createChapterAdapter, and the pageSize sent by
     * showChapterRange.
     */
    public final int chunkSize = 100;
    public boolean exitRequested;
    public int displayMode = 0;

    /**
     * Null until showChapterGrid succeeds. Select-all, startDownload, toggleSelectAll,
     * onSubscribeResult and a successful login result use it directly, so the grid must exist
     * before those run.
     */
    public CatalogueGridAdapter chapterAdapterRef;
    public ComicInfo currentChapter;
    /**
     * Sends the network requests and owns uiHandler, which receives msgRefresh, msgChapterSelect
     * and the show-message code. It is created in initData and recreated in onResume only if it is
     * null.
     */
    public BookshelfPurchaseHelper pageController;
    public CustomDialog pendingDialog;
    private Button buyButton;
    private String productId;

    private View titleBar;
    private TextView titleText;
    private View backView;
    private Button homeButton;

    private View firstPanel;
    private View secondPanel;
    private ViewGroup chapterContainer;

    private View footerView;
    private RelativeLayout bottomLayout;
    public Button selectAllButton;
    public Button downloadActionButton;
    private Button downloadButton;
    private TextView selectedText;
    private LinearLayout sortLayoutFirst;
    private LinearLayout sortLayoutSecond;
    private ImageView sortIconFirst;
    private TextView sortTextFirst;
    private ImageView sortIconSecond;
    private TextView sortTextSecond;
    /**
     * Obtained through getInstance. Every onResume sets the listener, context and launcher again,
     * so callbacks reach the resumed instance.
     */
    private DownloadManager downloadManager;

    private int currentType = 1;

    private final int modeNormal = 1;
    private final int modeSeven = 7;
    /**
     * Request code that onActivityResult compares against to tell a login result from other
     * results.
     */
    private final int requestLogin = 711;
    /**
     * msgRefresh and msgChapterSelect go to pageController.uiHandler, while msgLoadList,
     * msgPrepare and msgDownloadAll go to this activity's handler. The literals 17, 23, 24 and 46
     * are also used as message codes in this class.
     */
    private final int msgRefresh = 9;
    private final int msgLoadList = 16;
    private final int msgCarousel = 25;
    private final int msgLoadContent = 34;
    private final int msgBuyChapter = 35;
    private final int msgPrepare = 36;
    public final int msgChapterSelect = 37;
    public final int msgDownloadAll = 38;

    private TextView emptyHint;
    private ImageView coverImage;
    public Button followButton;
    private TextView nameText;
    private ImageView chargeIcon;
    /**
     * Read from the "isDown" intent extra. While it is true, showChapterGrid preselects chapterId
     * and starts the download, and startDownload stays silent on an empty selection. onResume
     * clears it after resetting chapterIndex to 0.
     */
    private boolean isDownloadMode;
    /**
     * Checked at the end of loadCover. For example, when it is true: it is cleared, viewMode is
     * set to 2, and refreshContent then reaches updateDownloadState, which sees mode 2, switches
     * to mode 1 and hides the bottom bar.
     */
    private boolean refreshAfterSave = false;

    private RelativeLayout chargeLayout;
    private LinearLayout categoryLayout;

    /**
     * 是否有本地缓存的内容
     */
    boolean hasLocalContent = false;
    /**
     * 编辑模式
     */
    public int selectMode = 0;
    private final long delayMillis = 1000;
    /** 菜单popup */
    private MenuPopupWindow menuPopup;
    private PopupWindow popupWindow;
    private ScrollView scrollView;
    private View popupView;
    private View downloadEntry;
    private View shareEntry;
    private View helpEntry;
    /** 菜单适配器 */
    IconTextAdapter shareMenu = new IconTextAdapter(this, new int[]{R.drawable.drawable_259, R.drawable.drawable260433},
            new String[]{"刷新", "更多精彩"});
    private Dialog loadingDialog;
    private ProgressBar progressBar;

    BroadcastReceiver refreshReceiver = new DownloadReceiver(this);

    public Handler handler = new BookshelfHandler(this);
    /**
     * Comes from the "chapterId" intent extra; in download mode showChapterGrid passes it to
     * refreshSelection.
     */
    private String chapterId;
    private int maxRows = 200;
    /**
     * Copied into AppConfig.pageMode in onPause and read back in onResume. setChapterIndex stores
     * the given index plus one.
     */
    private int chapterIndex = 0;
    private boolean autoPlay = true;
    // 横幅
    private HorizontalDragView dragView;
    private RelativeLayout dragContainer;
    /**
     * Holds the parsed reiterationTime from the last advertisement response.
     */
    private int totalChapters;
    /**
     * Holds the parsed groupTime from the last advertisement response.
     */
    private int pageCount;
    private LayoutInflater inflater;
    public Spinner chapterSpinnerFirst;
    public Spinner chapterSpinnerSecond;
    public Button sortButtonFirst;
    public Button sortButtonSecond;
    /**
     * onResume resets it to false each time the activity comes back.
     */
    private boolean loginChecked = false;
    private boolean scrollFlag;
    private long lastTime;

    /**
     * The static accessors from here down give the listener, handler and callback classes access
     * to private fields and methods. Each setter returns the value it stored, so a call can be
     * used inside an expression.
     */
    public static int setCurrentType(BookshelfActivity activity, int currentType) {
        activity.currentType = currentType;
        return currentType;
    }

    public static long setLastTime(BookshelfActivity activity, long lastTime) {
        activity.lastTime = lastTime;
        return lastTime;
    }

    public static View getFirstPanel(BookshelfActivity activity) {
        return activity.firstPanel;
    }

    public static String setChapterId(BookshelfActivity activity, String chapterId) {
        activity.chapterId = chapterId;
        return chapterId;
    }

    public static void callLoadInfo(BookshelfActivity activity) {
        activity.loadInfo();
    }

    public static void callLoadCover(BookshelfActivity activity, Context context, ComicInfo pageContent) {
        activity.loadCover(context, pageContent);
    }

    public static void callSubscribeChapter(BookshelfActivity activity, ComicInfo comicInfo) {
        activity.subscribeChapter(comicInfo);
    }

    public static boolean setScrollFlag(BookshelfActivity activity, boolean scrollFlag) {
        activity.scrollFlag = scrollFlag;
        return scrollFlag;
    }

    public static ScrollView getScrollView(BookshelfActivity activity) {
        return activity.scrollView;
    }

    public static void callShowChapterRange(BookshelfActivity activity, int index) {
        activity.showChapterRange(index);
    }

    public static void callShowDetail(BookshelfActivity activity, ComicInfo comicInfo) {
        activity.showDetail(comicInfo);
    }

    public static void callBuySubscription(BookshelfActivity activity, String productId) {
        activity.buySubscription(productId);
    }

    public static boolean setDownloadMode(BookshelfActivity activity, boolean isDownloadMode) {
        activity.isDownloadMode = isDownloadMode;
        return isDownloadMode;
    }

    public static int storeChapterIndex(BookshelfActivity activity, int chapterIndex) {
        activity.chapterIndex = chapterIndex;
        return chapterIndex;
    }

    public static View getSecondPanel(BookshelfActivity activity) {
        return activity.secondPanel;
    }

    public static boolean setRefreshAfterSave(BookshelfActivity activity, boolean refreshAfterSave) {
        activity.refreshAfterSave = refreshAfterSave;
        return refreshAfterSave;
    }

    public static boolean getScrollFlag(BookshelfActivity activity) {
        return activity.scrollFlag;
    }

    public static boolean setAutoPlay(BookshelfActivity activity, boolean autoPlay) {
        activity.autoPlay = autoPlay;
        return autoPlay;
    }

    public static void callToggleSortOrder(BookshelfActivity activity) {
        activity.toggleSortOrder();
    }

    public static boolean setLoginChecked(BookshelfActivity activity, boolean loginChecked) {
        activity.loginChecked = loginChecked;
        return loginChecked;
    }

    public static void callRefreshContent(BookshelfActivity activity) {
        activity.refreshContent();
    }

    public static RelativeLayout getDragContainer(BookshelfActivity activity) {
        return activity.dragContainer;
    }

    public static String getChapterId(BookshelfActivity activity) {
        return activity.chapterId;
    }

    public static void callStartDownload(BookshelfActivity activity) {
        activity.startDownload();
    }

    public static int getCurrentType(BookshelfActivity activity) {
        return activity.currentType;
    }

    public static String getProductId(BookshelfActivity activity) {
        return activity.productId;
    }

    public static void callShowLoadError(BookshelfActivity activity) {
        activity.showLoadErrorDialog();
    }

    public static DownloadManager getDownloadManager(BookshelfActivity activity) {
        return activity.downloadManager;
    }

    public static RelativeLayout getBottomLayout(BookshelfActivity activity) {
        return activity.bottomLayout;
    }

    public static MenuPopupWindow getMenuPopup(BookshelfActivity activity) {
        return activity.menuPopup;
    }

    public static long getLastTime(BookshelfActivity activity) {
        return activity.lastTime;
    }

    public static void callHideLoading(BookshelfActivity activity) {
        activity.hideLoadingDialog();
    }

    public static int getTotalChapters(BookshelfActivity activity) {
        return activity.totalChapters;
    }

    public static int getChapterIndex(BookshelfActivity activity) {
        return activity.chapterIndex;
    }

    public static int getMaxRows(BookshelfActivity activity) {
        return activity.maxRows;
    }

    public static HorizontalDragView getDragView(BookshelfActivity activity) {
        return activity.dragView;
    }

    public static int getPageCount(BookshelfActivity activity) {
        return activity.pageCount;
    }

    /**
     * Pre-increment, so a chapterIndex of 4 becomes 5 and 5 is returned.
     */
    public static int incrementChapterIndex(BookshelfActivity activity) {
        return ++activity.chapterIndex;
    }

    public static boolean isLoginChecked(BookshelfActivity activity) {
        return activity.loginChecked;
    }

    public static boolean isAutoPlay(BookshelfActivity activity) {
        return activity.autoPlay;
    }

    public static void callUpdateDownloadState(BookshelfActivity activity) {
        activity.updateDownloadState();
    }

    /**
     * initViews must run before initData, because the loading that initData starts fills in the
     * views found there. bindListeners runs last, once all the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.bookshelf);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundResource(R.drawable.drawable_1125);

        titleText = (TextView) findViewById(R.id.title_bar_title);
        titleText.setTextSize(20f);
        titleText.setText(AppConfig.contentName);

        backView = findViewById(R.id.title_bar_back);
        backView.setVisibility(View.VISIBLE);

        chapterContainer = (ViewGroup) findViewById(R.id.chapter_container);

        homeButton = (Button) findViewById(R.id.bookshelf_home_btn);
        homeButton.setVisibility(View.VISIBLE);
        buyButton = (Button) findViewById(R.id.buy);
        scrollView = (ScrollView) findViewById(R.id.store_chapterinfo);
        secondPanel = findViewById(R.id.chapterlist2);
        // Both panels use the same child ids, so every later lookup is scoped to one panel. The
        // two spinners, sort rows and buttons are separate copies that the code keeps in step.
        firstPanel = scrollView.findViewById(R.id.chapterlist);
        // 章节范围和排序
        chapterSpinnerFirst = (Spinner) firstPanel.findViewById(R.id.store_chapter_view_spinner);
        chapterSpinnerSecond = (Spinner) secondPanel.findViewById(R.id.store_chapter_view_spinner);

        sortLayoutFirst = (LinearLayout) firstPanel.findViewById(R.id.store_chapter_order_layout);
        sortLayoutSecond = (LinearLayout) secondPanel.findViewById(R.id.store_chapter_order_layout);

        sortIconFirst = (ImageView) firstPanel.findViewById(R.id.chapterinfo_sort_icon);
        sortTextFirst = (TextView) firstPanel.findViewById(R.id.chapterinfo_sort_text);

        sortIconSecond = (ImageView) secondPanel.findViewById(R.id.chapterinfo_sort_icon);
        sortTextSecond = (TextView) secondPanel.findViewById(R.id.chapterinfo_sort_text);
        // 默认倒序
        sortTextFirst.setText("倒序");
        sortIconFirst.setBackgroundResource(R.drawable.drawable258865);
        sortTextSecond.setText("倒序");
        sortIconSecond.setBackgroundResource(R.drawable.drawable258865);
        sortButtonFirst = (Button) firstPanel.findViewById(R.id.download_all_button);
        sortButtonSecond = (Button) secondPanel.findViewById(R.id.download_all_button);

        bottomLayout = (RelativeLayout) findViewById(R.id.chapterinfo_layout_buttom);
        footerView = findViewById(R.id.no_data_tip);
        // 全选按钮
        selectAllButton = (Button) findViewById(R.id.chapterinfo_layout_buttom_selectall);
        selectAllButton.setText(" 全    选 ");
        downloadActionButton = (Button) findViewById(R.id.chapterinfo_download_all);
        // 下载按钮
        downloadButton = (Button) findViewById(R.id.chapterinfo_layout_buttom_download2);
        // 已选中章节显示
        selectedText = (TextView) findViewById(R.id.chapterinfo_layout_buttom_text2);
        dragContainer = (RelativeLayout) findViewById(R.id.chapterinfo_book);
        dragView = (HorizontalDragView) findViewById(R.id.flip_scrollview);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // 横幅高度为屏幕高度的八分之一
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
        params.height = screenHeight / 8;
        dragView.setLayoutParams(params);
        progressBar = (ProgressBar) findViewById(R.id.flip_loading_image);
        inflater = LayoutInflater.from(this);
        popupView = inflater.inflate(R.layout.popwindow_layout, null);
        // The popup is 240 by 250 density-independent units, converted to pixels with
        // ScreenMetrics.density.
        popupWindow = new PopupWindow(popupView, (int) (240 * ScreenMetrics.density), (int) (250 * ScreenMetrics.density), true);
        // A PopupWindow needs a background drawable, even an empty one, to close on an outside
        // touch or the back key on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        downloadEntry = findViewById(R.id.drawable_one);
        shareEntry = findViewById(R.id.drawable_two);
        helpEntry = findViewById(R.id.drawable_three);

        coverImage = (ImageView) findViewById(R.id.chapterinfo_book_img);
        emptyHint = (TextView) findViewById(R.id.chapter_label);
        followButton = (Button) findViewById(R.id.button_cinfo_addtobookcase);
        nameText = (TextView) findViewById(R.id.chapterinfo_category_text);
        chargeIcon = (ImageView) findViewById(R.id.icon_category);
        chargeLayout = (RelativeLayout) findViewById(R.id.chapterinfo_category_layout);
        categoryLayout = (LinearLayout) findViewById(R.id.chapterinfo_category_layout2);
    }

    /**
     * The two sort rows and the two panel buttons each get their own listener class. The
     * select-all and download buttons and the three menu entries are routed to onClick.
     */
    private void bindListeners() {
        scrollView.setOnTouchListener(new ScrollTitleTouchListener(this));
        // 排序按钮监听
        sortLayoutFirst.setOnClickListener(new RefreshClickListener(this));
        sortLayoutSecond.setOnClickListener(new BookshelfRefreshClickListener(this));
        sortButtonFirst.setOnClickListener(new ClearListClickListener(this));
        sortButtonSecond.setOnClickListener(new ResetListClickListener(this));
        ((ImageView) findViewById(R.id.drawable_book_titile)).setOnClickListener(new HideBannerClickListener(this));
        backView.setOnClickListener(new DownloadClickListener(this));
        buyButton.setOnClickListener(new ValidateClickListener(this));
        homeButton.setOnClickListener(new ItemActionClickListener(this));
        selectAllButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        downloadEntry.setOnClickListener(this);
        shareEntry.setOnClickListener(this);
        helpEntry.setOnClickListener(this);
    }

    /**
     * Order matters: the DownloadManager is configured before BookshelfPurchaseHelper receives it,
     * and the helper is then set back on it as launcher.
     */
    private void initData() {
        ScreenMetrics.init(this);
        menuPopup = new MenuPopupWindow(this, new BookshelfItemClickListener(this));
        menuPopup.update();
        menuPopup.setAdapter(shareMenu);
        downloadManager = DownloadManager.getInstance(this, this);
        downloadManager.setListener(this);
        downloadManager.setContext(this);
        pageController = new BookshelfPurchaseHelper(this, downloadManager);
        downloadManager.setLauncher(pageController);
        Intent intent = getIntent();
        isDownloadMode = intent.getBooleanExtra("isDown", false);
        chapterId = intent.getStringExtra("chapterId");
        // These messages are only queued. They are handled after onCreate returns, and therefore
        // after the rest of initData has run.
        if (isDownloadMode) {
            handler.sendEmptyMessage(msgPrepare);
            handler.sendEmptyMessage(msgDownloadAll);
        }
        loadInfo();
        pageController.loadChapterList();
        // 带章节信息进入时直接请求该章节
        Intent intent2 = getIntent();
        String extraChapterId = intent2.getStringExtra("chapterId");
        String chapterName = intent2.getStringExtra("chapterName");
        // Both chapterId and chapterName extras must be present for the chapter to be requested
        // directly. Otherwise the update check may run instead.
        if (extraChapterId != null && chapterName != null) {
            BookItem contentValues = new BookItem(new ValueHolder());
            contentValues.objectId = extraChapterId == null ? "" : extraChapterId;
            contentValues.language = "cn";
            contentValues.comicId = AppConfig.contentId;
            DownloadParams params = new DownloadParams();
            params.comicId = params.contentId = AppConfig.contentId;
            params.contentName = AppConfig.contentName;
            params.chapterId = contentValues.objectId;
            params.chapterName = chapterName;
            params.link = null;
            params.image = BookshelfPurchaseHelper.imageUrl;
            // The request is built for page "0" with playWay "2", and the cover URL is whatever
            // loadCover last stored in BookshelfPurchaseHelper.imageUrl.
            params.pageNum = "0";
            params.playWay = String.valueOf(2);
            contentValues.setValue(params);
            requestData(contentValues);
        } else {
            // The flag is cleared right after the check starts, so later creates skip the check
            // until something sets it again.
            if (AppConfig.loggingEnabled) {
                new UpdateManager(this, false, null).startUpdateCheck();
                AppConfig.loggingEnabled = false;
            }
        }
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("toDown");
        registerReceiver(refreshReceiver, refreshFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Saves position, autoplay and sort order so onResume can restore them. It also drops pending
     * messages 23, 24 and msgCarousel, so they do not fire while the activity is in the
     * background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppConfig.pageMode = chapterIndex;
        AppConfig.networkEnabled = autoPlay;
        AppConfig.sortOrder = sortOrder;
        handler.removeMessages(23);
        handler.removeMessages(24);
        handler.removeMessages(msgCarousel);
    }

    /**
     * For example, if AppConfig.isPaused is set, autoPlay is true and pageMode is 3, chapterIndex
     * is restored as 3 and then stepped back to 2 before message 46 is sent. Entry in download
     * mode forces chapterIndex to 0 once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        chapterIndex = AppConfig.pageMode;
        if (isDownloadMode) {
            chapterIndex = 0;
            isDownloadMode = false;
        }
        autoPlay = AppConfig.networkEnabled;
        loginChecked = false;
        if (AppConfig.isPaused) {
            pageController.uiHandler.sendEmptyMessage(msgChapterSelect);
            if (autoPlay && chapterIndex > 0) {
                chapterIndex--;
            }
            handler.sendEmptyMessage(46);
        }
        // The DownloadManager is fetched and configured again, so its callbacks and context point
        // at this resumed activity.
        downloadManager = DownloadManager.getInstance(this, this);
        downloadManager.setListener(this);
        downloadManager.setContext(this);

        if (pageController == null) {
            pageController = new BookshelfPurchaseHelper(this, downloadManager);
        }
        downloadManager.setLauncher(pageController);
        pageController.loadBookmark(AppConfig.contentId);
        pageController.uiHandler.sendEmptyMessage(msgChapterSelect);

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.drawable_one:
            startActivity(new Intent(BookshelfActivity.this, DLManagerActivity.class));
            break;
        case R.id.drawable_two:
            startActivity(new Intent(BookshelfActivity.this, ShareActivity.class));
            break;
        case R.id.drawable_three:
            startActivity(new Intent(BookshelfActivity.this, HelpActivity.class));
            break;
        // toggleSelectAll flips the selection first. The view id is then passed as a string marker
        // to refreshData.
        case R.id.chapterinfo_layout_buttom_selectall:// 全选
            toggleSelectAll();
            chapterAdapterRef.refreshData("R.id.chapterinfo_layout_buttom_selectall");
            break;
        case R.id.chapterinfo_layout_buttom_download2:// 下载
            startDownload();
            break;
        default:
            break;
        }
    }

    /**
     * 加载配置与本地内容
     */
    private void loadInfo() {
        ClientUtils.loadConfig(this, "info.xml");
        // A missing comicId from info.xml defaults to "-1".
        if (AppConfig.comicId == null) {
            AppConfig.comicId = "-1";
        }
        // Passing null forces the cache-or-asset path in loadChapterInfo instead of rendering an
        // existing ComicInfo.
        loadChapterInfo(null);
        handler.sendEmptyMessage(msgLoadList);
    }

    /**
     * 显示封面、订购状态、分类与章节目录
     */
    private void loadCover(Context context, ComicInfo pageContent) {
        ThumbnailTag tagInfo;
        // 先显示本地缓存的封面
        byte[] data = CacheManager.readAssetBytes(this, "prev.png");
        // Shows the cached prev.png (or the default cover) immediately. The network image then
        // replaces it only when url (the icon URL) converts to non-null, and that URL is also kept in
        // BookshelfPurchaseHelper.imageUrl for later download requests.
        if (data == null || data.length == 0) {
            coverImage.setImageResource(R.drawable.comic_default_2x);
        } else {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            coverImage.setImageBitmap(bitmap);
        }

        String url = ByteConverter.convert(pageContent.url);
        if (url != null) {
            BookshelfPurchaseHelper.imageUrl = url;
            tagInfo = new ThumbnailTag();
            tagInfo.pageIndex = 0;
            coverImage.setTag(tagInfo);
            ImageLoader.getInstance().display(context, coverImage, url, //
                    new CoverImageCallback(this), false, 0, R.drawable.comic_default_2x);
        }
        titleText.setText(pageContent.description);
        boolean paramB = false;
        ArrayList pageInfo = pageContent.pages;
        if (pageInfo != null && pageInfo.size() > 0) {
            // Boolean.valueOf(null) is false, so a missing subFlag counts as not subscribed. The
            // buy button is disabled only when subscribed and either the stored state setting is
            // true or the network is mobile. With no pages at all, the button is hidden and
            // paramB stays false.
            paramB = Boolean.valueOf(getMapValue(pageInfo, "subFlag"));
            // getNetworkKind is compared with the HttpRequest constants; the stored setting is
            // read from a BookmarkStore that is closed straight away.
            int netState = RequestManager.getNetworkKind(this);
            BookmarkStore bookmarkStore = new BookmarkStore(this, 4);
            boolean isDown = Boolean.parseBoolean(bookmarkStore.getSetting(BookmarkStore.stateColumn));
            bookmarkStore.close();
            if (paramB && (isDown || netState == HttpRequest.MOBILE_NETWORK)) {
                buyButton.setText("已购买");
                buyButton.setBackgroundResource(R.drawable.drawable259741);
                buyButton.setEnabled(false);
                buyButton.setTextColor(getResources().getColor(R.color.grey_light));
            } else {
                buyButton.setText("按部订购");
                buyButton.setBackgroundResource(R.drawable.drawable259649);
                buyButton.setEnabled(true);
            }
        } else {
            buyButton.setVisibility(View.GONE);
        }
        // The purchase prompt opens only for a work that is not marked subscribed, and only while
        // autoOrder is on.
        if (autoOrder && !paramB) {
            subscribeChapter(pageContent);
        }

        pageController.loadBookmark(AppConfig.contentId);

        // extras itself must be non-null. The category row is shown only when name,
        // categoryId and chargeMode are all present. A chargeMode of "7" gets the VIP icon and
        // every other value gets the free icon.
        String resId = (String) pageContent.extras.get("name");
        String categoryId = (String) pageContent.extras.get("categoryId");
        String payFlag = (String) pageContent.extras.get("chargeMode");
        if (resId != null && categoryId != null && payFlag != null) {
            nameText.setText(resId);
            if ("7".equals(payFlag)) {
                chargeIcon.setImageResource(R.drawable.icon_vip);
            } else {
                chargeIcon.setImageResource(R.drawable.icon_free);
            }
            emptyHint.setVisibility(View.GONE);
            chargeLayout.setVisibility(View.VISIBLE);
            categoryLayout.setBackgroundResource(R.drawable.chapterinfo_category_bg);
            categoryLayout.setOnClickListener(new ChapterOpenClickListener(this, pageContent, resId));
        } else {
            emptyHint.setVisibility(View.VISIBLE);
            chargeLayout.setVisibility(View.GONE);
            categoryLayout.setOnClickListener(null);
            categoryLayout.setBackgroundResource(R.drawable.drawable259456);
        }
        List chapterInfo = pageContent.chapters;
        // Logs every key and value of every chapter map. The values are cast to String, so each
        // must be a String or null.
        for (int i = 0; i < chapterInfo.size(); i++) {
            HashMap paramHashMap = (HashMap) chapterInfo.get(i);
            Iterator it = paramHashMap.keySet().iterator();
            Log.w("ceshi", "===================================");
            while (it.hasNext()) {
                String key = (String) it.next();
                Log.w("ceshi", "key is " + key + "=" + (String) paramHashMap.get(key));
            }
            Log.w("ceshi", "===================================");
        }
        // lastUpdate (the total size) must be a numeric string, otherwise Integer.valueOf throws. The container
        // is emptied before a new grid is added, so repeated loads do not stack grids.
        int chapterSize = Integer.valueOf(pageContent.lastUpdate);
        Log.w("ceshi", "chapterSize ==" + chapterSize);
        chapterContainer.removeAllViews();
        // For example, a lastUpdate of "250" fills both spinners with three ranges and then builds
        // the grid. A size of 0 leaves the container empty.
        if (chapterSize > 0) {
            ArrayAdapter adapter = createChapterAdapter(chapterSize);
            if (adapter != null) {
                // Both spinners share one adapter, so their range lists are always the same.
                bindSpinner(chapterSpinnerFirst, adapter);
                bindSpinner(chapterSpinnerSecond, adapter);
            }
            Log.w("ceshi", "subFlag ==" + paramB);
            this.showChapterGrid(pageContent, paramB);
        } else {
            Log.w("ceshi", "chapterLIst is null");
        }
        Log.w("ceshi", "isRefreshView ==" + refreshAfterSave);
        if (refreshAfterSave) {
            refreshAfterSave = false;
            CatalogueGridAdapter.viewMode = 2;
            refreshContent();
        }
    }

    /**
     * Makes the spinner visible and routes its selections to SpinnerListener.
     */
    private void bindSpinner(Spinner spinner, ArrayAdapter adapter) {
        spinner.setVisibility(View.VISIBLE);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerListener(this));
    }

    /**
     * Clears any selection, then asks for one page of chapters with pageSize 100 and pageNum equal
     * to index, using action 26. For example, index 2 sends pageNum "2". isPaused is set so the
     * next onResume also reselects the chapter.
     */
    private void showChapterRange(int index) {
        resetSelection();
        refreshAfterSave = false;
        pageController.uiHandler.sendEmptyMessage(msgRefresh);
        NoteItem req = new NoteItem(new ValueHolder());
        req.categoryId = AppConfig.contentId;
        req.pageSize = chunkSize + "";
        req.pageNum = index + "";
        int type = 0;
        int action = 26;
        pageController.sendRequest(action, type, req);
        pageController.uiHandler.sendEmptyMessage(msgChapterSelect);
        AppConfig.isPaused = true;
        handler.sendEmptyMessage(46);
    }

    /**
     * 显示章节目录
     * 
     * @param info
     *            作品信息
     * @param paramB
     *            订阅标记
     */
    public void showChapterGrid(ComicInfo info, Boolean paramB) {
        currentChapter = info;
        try {
            GridView view = (GridView) LayoutInflater.from(this).inflate(R.layout.chapterinfogrid, null);
            chapterAdapterRef = new CatalogueGridAdapter(this, info.chapters, downloadManager, AppConfig.contentId,
                    info.url, info.description, startIndex, paramB);
            view.setAdapter(chapterAdapterRef);
            this.chapterContainer.addView(view);
            Log.w("ceshi", "isDown ==" + isDownloadMode);
            // On entry in download mode, the chapter from the intent is selected and its download
            // starts at once.
            if (isDownloadMode) {
                String args = chapterId;
                chapterAdapterRef.refreshSelection(args);
                startDownload();
            }
        } catch (Exception localException) {
            Log.e("ceshi", localException.getMessage());
        }
    }

    /**
     * Shows the loading indicator and then sends action 23 with request type 0.
     */
    private void requestData(ValueHolder request) {
        pageController.showLoading("正在请求数据...", true, true, false, false);
        int action = 23;
        pageController.sendRequest(action, 0, request);
    }

    /**
     * 更新所选项大小
     * 
     * @param length
     * @param totalSize
     */
    public void updateSelectedSize(int length, Double totalSize) {
        // totalSize must not be null, because it is unboxed for the comparison. For example, 3
        // items with totalSize 0 give " 已选择3话 ,共0M". A positive size is formatted by the adapter.
        if (totalSize > 0) {
            String fileSize = chapterAdapterRef.formatSize(totalSize);
            selectedText.setText(" 已选择" + length + "话 ," + "共" + fileSize);
        } else {
            selectedText.setText(" 已选择" + length + "话 ," + "共0M");
        }
    }

    /**
     * 显示作者、状态与简介
     * 
     * @param paramComicInfo
     */
    private void showDetail(ComicInfo paramComicInfo) {
        // The author line shows status, the state line shows tags, and the scrollable description
        // shows source. The close button's listener is attached after the dialog is shown.
        LayoutInflater localLayoutInflater = getLayoutInflater();
        View localView = localLayoutInflater.inflate(R.layout.showdetail, null);
        ((TextView) localView.findViewById(R.id.detail_author)).setText("作者：" + paramComicInfo.status);
        ((TextView) localView.findViewById(R.id.detail_state)).setText("状态：" + paramComicInfo.tags);
        TextView localTextView = (TextView) localView.findViewById(R.id.detail_description);
        localTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        localTextView.setText(paramComicInfo.source);
        CustomDialog localCustomDialog = new CustomDialog(this, R.style.Theme_CustomDialog);
        localCustomDialog.setDialogView(localView);
        localCustomDialog.show();
        ((Button) localView.findViewById(R.id.detail_close)).setOnClickListener(new CancelClickListener(this,
                localCustomDialog));
    }

    /**
     * Reads productId and subInfoPay from the first page maps that have them, and keeps productId
     * in the field for the confirm path. No dialog opens unless both are present.
     */
    private void subscribeChapter(final ComicInfo localComicInfo) {
        ArrayList localObject = localComicInfo.pages;
        productId = getMapValue(localObject, "productId");
        String value = getMapValue(localObject, "subInfoPay");
        if (productId != null && value != null) {
            // subInfoPay must be numeric and is divided by 100. For example, "500" becomes 5.0, so
            // the prompt reads 收费5.0元.
            float paramB = Float.parseFloat(value);
            paramB = paramB / 100f;
            // 整部订购提示
            AlertDialog localAlertDialog = new AlertDialog.Builder(this).create();
            // show() runs before setContentView because an AlertDialog builds its own content when
            // first shown; the custom layout set afterwards replaces it.
            localAlertDialog.show();
            View localView = LayoutInflater.from(this).inflate(R.layout.checkitem, null);
            TextView comment = (TextView) localView.findViewById(R.id.bookshelf_auto_subscribe_explain);
            comment.setText("该作品可整部购买，收费" + paramB + "元，是否订购 ？");
            Button localObject1 = (Button) localView.findViewById(R.id.bookshelf_auto_subscribe_affrim);
            ((Button) localObject1).setOnClickListener(new ConfirmClickListener(this, localAlertDialog));
            Button localObject3 = (Button) localView.findViewById(R.id.bookshelf_auto_subscribe_cancel);
            ((Button) localObject3).setOnClickListener(new DismissClickListener(this, localAlertDialog));
            localAlertDialog.setContentView(localView);
        }
    }

    /**
     * 按每100话一组生成章节范围
     * 
     * @param chapterCount
     * @return
     */
    private ArrayAdapter createChapterAdapter(int chapterCount) {
        // For example, 250 chapters give groups = (249 / 100) + 1 = 3, titled 第1话~第100话,
        // 第101话~第200话 and 第201话~第250话. Exactly 100 gives one group, "第1话~第100话". A count of 0 or
        // less returns null, which callers check.
        ArrayAdapter adapter = null;
        if (chapterCount > 0) {
            int groups = ((chapterCount - 1) / chunkSize) + 1;
            adapter = new ArrayAdapter(this, R.layout.contentspinneritem);
            for (int i = 0; i < groups; i++) {
                int start = i * chunkSize + 1;
                int end = (i + 1) * chunkSize;
                if (end > chapterCount) {
                    end = chapterCount;
                }
                String title = groups == 1 ? "第" + start + "话~" + "第" + chapterCount + "话" : "第" + start + "话~"
                        + "第" + end + "话";
                adapter.add(title);
            }
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        return adapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login only refreshes the grid, so chapterAdapterRef must already exist when
        // that result arrives.
        if (requestLogin == requestCode && resultCode == Activity.RESULT_OK) {
            chapterAdapterRef.notifyDataSetChanged();
        }
        if (requestLogin == requestCode) {
            // refreshCount is 1 only while loginDefault runs and goes back to 0 straight after.
            resultPending = false;
            AppConfig.refreshCount = 1;
            pageController.loginDefault();
            AppConfig.refreshCount = 0;
        } else {
            // Only the first non-login result since the last reset is forwarded, and autoOrder is
            // switched off then. The helper's alert is cancelled only once whitelistState holds a
            // phone number from a successful login.
            if (!resultPending) {
                resultPending = true;
                autoOrder = false;
                pageController.onActivityResult(requestCode, resultCode, data);
                pageController.requestCategory(this, 100);
            }
            if (AppConfig.whitelistState != null && pageController.alertDialog != null
                    && pageController.alertDialog.isShowing()) {
                pageController.alertDialog.cancel();
            }
        }
    }

    /**
     * 有作品信息时直接显示，否则从缓存读取并解析
     * 
     * @param comicInfo
     */
    public void loadChapterInfo(ComicInfo comicInfo) {
        // A non-null ComicInfo is rendered at once. With null, the cached bytes for contentId are
        // tried first and then the bundled content.xml asset; hasLocalContent records which was
        // used. When both are missing, an error dialog offers only to quit.
        byte[] buffer;
        if (comicInfo != null) {
            loadCover(this, comicInfo);
        } else {
            ClientUtils.loadConfig(this, "info.xml");
            buffer = CacheManager.getInstance(this).get(AppConfig.contentId, true);
            if (buffer == null) {
                buffer = CacheManager.readAssetBytes(this, "content.xml");
                hasLocalContent = false;
            } else {
                hasLocalContent = true;
            }
            if (buffer == null) {
                showLoadErrorDialog();
            } else {
                ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(buffer);
                new ResponseParser(BookshelfActivity.this, null, null, new ReloadCallback(BookshelfActivity.this),
                        0).parse(localByteArrayInputStream, "UTF-8", true);
            }
        }
    }

    /**
     * Setting selectMode to 1 before toggleSelectAll makes that call take its deselect branch. The
     * net result is selectMode 0, the download action button hidden and every item deselected from
     * startIndex onward.
     */
    public void resetSelection() {
        updateSelectedSize(0, 0d);
        if (chapterAdapterRef != null) {
            chapterAdapterRef.selectedItems.clear();
            chapterAdapterRef.selectMode = false;
            chapterAdapterRef.refreshData(null);
            this.selectMode = 1;
            this.toggleSelectAll();
        }
    }

    /**
     * 显示数据加载异常对话框
     */
    private void showLoadErrorDialog() {
        // Not cancelable, and its only button is the quit action, so the user cannot continue past
        // a load failure.
        AlertDialog.Builder alertDialong = new AlertDialog.Builder(BookshelfActivity.this);
        alertDialong.setCancelable(false);
        alertDialong.setIcon(R.drawable.logo);
        alertDialong.setTitle(R.string.slidingmenu_tip);
        alertDialong.setMessage("数据加载异常");
        alertDialong.setPositiveButton(R.string.quit_app, new ExitClickListener(this));
        alertDialong.setOnKeyListener(new SearchKeyListener(this));
        alertDialong.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key resets both static flags. The back key clears the selection and opens the exit
        // recommendation dialog instead of finishing the activity, and returns true so the default
        // back handling does not run.
        boolean isHandle = true;
        resultPending = false;
        exitPending = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            resetSelection();
            exitRequested = true;
            openSharePanel();
            break;
        default:
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }

    private void openSharePanel() {
        // The dialog is built from pageItems, so it shows what the last onListResult delivered.
        pendingDialog = new ExitRecommendDialog(this, pageItems, new MenuActionCallback(this)).dialog;
    }

    /**
     * 自定义菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu arg0) {
        // A placeholder item gives the activity an options menu, so the menu key reaches
        // onMenuOpened.
        arg0.add("menu");
        return super.onCreateOptionsMenu(arg0);
    }

    /**
     * 以弹出窗口代替系统菜单
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Toggles the custom popup at the bottom of the page. Returning false keeps the system
        // menu from showing.
        if (menuPopup != null) {
            if (menuPopup.isShowing()) {
                menuPopup.dismiss();
            } else {
                menuPopup.showAtLocation((View) findViewById(R.id.bookshelf_body), Gravity.BOTTOM, 0, 0);
            }
        }
        return false;
    }

    /**
     * 下载回调
     */
    public DownloadManagerListener getCallback() {
        return this;
    }

    @Override
    public void onTaskUpdated(DownloadTask paramDownloadTask) {
        // A null task still reloads the list. Otherwise only tasks whose contentId equals
        // AppConfig.contentId are acted on. States 0, 1, 3 and 4 reload the list, state 2 sends
        // message 17, and any other state is ignored. contentId must not be null here.
        if (paramDownloadTask == null) {
            handler.sendEmptyMessage(msgLoadList);
            return;
        }
        // contentId must not be null here, or equals throws. States 0, 1, 3 and 4 reload the list,
        // state 2 sends message 17, and any other state is ignored.
        if (paramDownloadTask.contentId.equals(AppConfig.contentId)) {
            switch (paramDownloadTask.state) {
            case 1:
            case 3:
            case 4:
            case 0:
                handler.sendEmptyMessage(msgLoadList);
                break;
            case 2:
                handler.sendEmptyMessage(17);
                break;
            default:
            }
        }
    }

    @Override
    public void showMessage(String paramString, boolean bool) {
        // Only a non-null message with bool false is passed to the helper's handler. isPaused is
        // then set so the next onResume reselects the chapter.
        if (paramString != null && !bool) {
            Message localMessage = new Message();
            localMessage.what = pageController.msgShowMsg;
            localMessage.obj = paramString;
            pageController.uiHandler.sendMessage(localMessage);
            AppConfig.isPaused = true;
        }
    }

    /**
     * 重新解析缓存内容后切换下载状态
     */
    private void refreshContent() {
        // Content that came from the asset is checked against the cache again, because the cache
        // may hold data by now. It is parsed with ReloadFailCallback before switching mode. Every
        // branch ends in updateDownloadState.
        if (!hasLocalContent) {
            byte[] pageContent = CacheManager.getInstance(this).get(AppConfig.contentId, true);
            Log.d("ceshi", "downOrWatch >> pageContent : " + pageContent);
            if (pageContent == null || pageContent.length == 0) {
                updateDownloadState();
            } else {
                ByteArrayInputStream bais = new ByteArrayInputStream(pageContent);
                new ResponseParser(this, null, null, new ReloadFailCallback(this), 0).parse(bais, "UTF-8", true);
                updateDownloadState();
            }
        } else {
            updateDownloadState();
        }
    }

    /**
     * 切换正序/倒序
     */
    private void toggleSortOrder() {
        // Changes only the flag and the labels on both panels; nothing here reorders the grid.
        if (sortOrder == 0) {
            sortOrder = 1;
            sortTextFirst.setText("倒序");
            sortIconFirst.setBackgroundResource(R.drawable.drawable258865);
            sortTextSecond.setText("倒序");
            sortIconSecond.setBackgroundResource(R.drawable.drawable258865);
        } else {
            sortOrder = 0;
            sortTextFirst.setText("正序");
            sortIconFirst.setBackgroundResource(R.drawable.drawable258866);
            sortTextSecond.setText("正序");
            sortIconSecond.setBackgroundResource(R.drawable.drawable258866);
        }
    }

    /**
     * 下载
     */
    private void startDownload() {
        // The toast text comes from R.string.success. chapterAdapterRef must exist before this
        // runs. With a selection, the loading dialog opens and BatchDownloadThread does the work
        // off the main thread.
        if (RequestManager.getNetworkKind(this) == HttpRequest.NO_NETWORK) {
            String netInfo = this.getResources().getString(R.string.success);
            showToast(netInfo);
        } else {
            if (chapterAdapterRef.selectedItems.size() != 0) {
                showLoadingDialog();
                downloadActionButton.setVisibility(View.GONE);
                new BatchDownloadThread(BookshelfActivity.this).start();
            } else if (isDownloadMode != true) {
                showToast("您还没有选择下载章节！");
            }
        }
    }

    /**
     * 切换下载选择模式
     */
    private void updateDownloadState() {
        // Alternates between viewMode 1 (browsing: bottom bar hidden, footer shown) and viewMode 2
        // (selecting: selection cleared, bottom bar shown, footer invisible, selectMode 0).
        // viewMode is static on CatalogueGridAdapter, so it is shared by every adapter. With no
        // adapter, nothing changes.
        if (chapterAdapterRef != null) {
            if (chapterAdapterRef != null) {
                chapterAdapterRef.selectMode = false;
            }
            downloadButton.setText("下    载");
            if (CatalogueGridAdapter.viewMode == 2) {
                CatalogueGridAdapter.viewMode = 1;
                resultPending = false;
                sortButtonFirst.setBackgroundResource(R.drawable.drawable257861);
                sortButtonSecond.setBackgroundResource(R.drawable.drawable257861);
                bottomLayout.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);
            } else {
                CatalogueGridAdapter.viewMode = 2;
                updateSelectedSize(0, 0d);
                if (chapterAdapterRef != null && chapterAdapterRef.selectedItems != null) {
                    chapterAdapterRef.selectedItems.clear();
                }
                List<DownloadTask> tasks = (ArrayList<DownloadTask>) downloadManager.allTasks
                        .get(AppConfig.contentId);
                sortButtonFirst.setBackgroundResource(R.drawable.drawable257858);
                sortButtonSecond.setBackgroundResource(R.drawable.drawable257858);

                bottomLayout.setVisibility(View.VISIBLE);

                footerView.setVisibility(View.INVISIBLE);
                selectMode = 0;
                downloadActionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 切换全选
     */
    public void toggleSelectAll() {
        // selectMode 0 means nothing is selected yet, so the call selects every item from
        // startIndex and shows the download action button. Otherwise it deselects and hides the
        // button. It needs chapterAdapterRef.
        if (selectMode == 0) {
            selectMode = 1;
            downloadActionButton.setVisibility(View.VISIBLE);
            chapterAdapterRef.updateSelection(true, startIndex);
        } else {
            selectMode = 0;
            downloadActionButton.setVisibility(View.GONE);
            chapterAdapterRef.updateSelection(false, startIndex);
        }
    }

    /**
     * Stores the index plus one; for example, setChapterIndex(4) leaves chapterIndex at 5.
     */
    public void setChapterIndex(final int index) {
        chapterIndex = index;
        chapterIndex++;
    }

    private void showLoadingDialog() {
        // Built once and reused. It cannot be cancelled by touch; key presses go to
        // BookshelfDialogKeyListener, and it is shown only when not already visible.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.progress_dialog);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
            loadingDialog.setOnKeyListener(new BookshelfDialogKeyListener(this));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Reached from other classes through callHideLoading, and safe to call before the dialog has
     * been created.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 保存订阅章节并刷新目录
     * 
     * @param result
     *            订阅章节
     */
    public void onSubscribeResult(ChapterGroup result) {
        // A result with null chapters changes nothing. Otherwise the static chapterList is emptied
        // and the grid redrawn, which requires chapterAdapterRef.
        if (result.chapters != null) {
            this.chapterListData = result.chapters;
            if (BookshelfActivity.chapterList != null) {
                BookshelfActivity.chapterList.clear();
            }
            chapterAdapterRef.refreshData(null);
        }
    }

    public void showToast(String message) {
        Toast.makeText(BookshelfActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    public void onListResult(SearchResult result) {
        if (result.items != null) {
            result.items.size();
            // The same list reference is also handed to AbstractPlayBaseActivity.pendingList, so
            // both see later changes to it.
            pageItems = result.items;
            AbstractPlayBaseActivity.pendingList = pageItems;
        }
    }

    /**
     * 展现到横幅
     * 
     * @param bannerResp
     */
    public void onBannerResult(AdvertisementResponse bannerResp) {
        // An empty or null advertisement list leaves the previous banner and the loading progress
        // as they were. reiterationTime and groupTime must be numeric strings, and each item's type
        // must be numeric, otherwise Integer.parseInt throws.
        if (bannerResp.advertisements != null && bannerResp.advertisements.size() > 0) {
            AppConfig.isSyncing = true;
            handler.sendEmptyMessage(46);

            progressBar.setVisibility(View.GONE);

            bannerItems = bannerResp.advertisements;
            totalChapters = Integer.parseInt(bannerResp.reiterationTime);
            pageCount = Integer.parseInt(bannerResp.groupTime);
            // The banner is emptied first, so each response replaces the previous pages instead of
            // adding to them.
            dragView.removeAllViews();
            for (int i = 0; i < bannerItems.size(); i++) {
                View linkViews = inflater.inflate(R.layout.drawable, null);
                ImageView bookCoverImg = (ImageView) linkViews.findViewById(R.id.book_cover_img);
                ScrollTextView bookCoverInfo = (ScrollTextView) linkViews.findViewById(R.id.book_cover_info);
                ProgressBar progress = (ProgressBar) linkViews.findViewById(R.id.book_cover_progress);
                LinearLayout layout = (LinearLayout) linkViews.findViewById(R.id.book_cover_layout);
                // Type 0 is one clickable image, 1 is scrolling text and 2 is up to five images.
                // Any other type adds the inflated page with its layout defaults.
                int type = Integer.parseInt((String) ((HashMap) bannerItems.get(i)).get("type"));
                if (type == 0) { // 单张图片
                    bookCoverImg.setVisibility(View.VISIBLE);
                    bookCoverImg.setOnClickListener(new BannerLinkClickListener(this, i));
                    bookCoverInfo.setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);
                    String imgUrl = (String) ((HashMap) bannerItems.get(i)).get("img");
                    ThumbnailTag thumbnailTag = new ThumbnailTag();
                    thumbnailTag.pageIndex = i;
                    bookCoverImg.setTag(thumbnailTag);
                    ImageLoader.getInstance().display(this, bookCoverImg, imgUrl, //
                            new CoverProgressCallback(BookshelfActivity.this, progress), true, i, 0);
                } else if (type == 1) { // 滚动文字
                    bookCoverImg.setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);
                    bookCoverInfo.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    bookCoverInfo.setOnClickListener(new DescriptionLinkClickListener(this, i));
                    String bookName = (String) ((HashMap) bannerItems.get(i)).get("des");
                    List list = new ArrayList();
                    list.add(bookName);
                    // The list holds one entry, so (int) (1 * Math.random()) is always 0 and the
                    // des text is shown.
                    bookCoverInfo.setScrollText((String) list.get((int) (list.size() * Math.random())));
                } else if (type == 2) { // 多张图片，地址以逗号分隔
                    layout.setVisibility(View.VISIBLE);
                    bookCoverImg.setVisibility(View.GONE);
                    bookCoverInfo.setVisibility(View.GONE);
                    String imgUrl = (String) ((HashMap) bannerItems.get(i)).get("img");
                    String skipUrl = (String) ((HashMap) bannerItems.get(i)).get("imggotoUrl");
                    ArrayList skipUrlList = new ArrayList();
                    if (skipUrl != null) {
                        skipUrl = skipUrl.trim();
                        // The string is cut at each comma. For example, "a,b,c" gives [a, b, c]
                        // and "a,b," gives [a, b, ""]. Only the whole string is trimmed, not each
                        // piece.
                        while (true) {
                            if (skipUrl.indexOf(",") != -1) {
                                int index = skipUrl.indexOf(",");
                                skipUrlList.add(skipUrl.substring(0, index));
                                skipUrl = skipUrl.substring(index + 1, skipUrl.length());
                            } else {
                                skipUrlList.add(skipUrl);
                                break;
                            }
                        }
                    }
                    ImageView bookImage0 = (ImageView) layout.findViewById(R.id.book_cover_layout_img1);
                    // Each of the five images gets its slot index 0 to 4 and the shared link list,
                    // which may hold fewer than five entries.
                    bookImage0.setOnClickListener(new ListItemLinkClickListener(this, 0, skipUrlList));
                    ImageView bookImage1 = (ImageView) layout.findViewById(R.id.book_cover_layout_img2);
                    bookImage1.setOnClickListener(new ListItemLinkClickListener(this, 1, skipUrlList));
                    ImageView bookImage2 = (ImageView) layout.findViewById(R.id.book_cover_layout_img3);
                    bookImage2.setOnClickListener(new ListItemLinkClickListener(this, 2, skipUrlList));
                    ImageView bookImage3 = (ImageView) layout.findViewById(R.id.book_cover_layout_img4);
                    bookImage3.setOnClickListener(new ListItemLinkClickListener(this, 3, skipUrlList));
                    ImageView bookImage4 = (ImageView) layout.findViewById(R.id.book_cover_layout_img5);
                    bookImage4.setOnClickListener(new ListItemLinkClickListener(this, 4, skipUrlList));
                    if (imgUrl != null) {
                        imgUrl = imgUrl.trim();
                        ArrayList imgUrls = new ArrayList();
                        while (true) {
                            if (imgUrl.indexOf(",") != -1) {
                                int index = imgUrl.indexOf(",");
                                imgUrls.add(imgUrl.substring(0, index));
                                imgUrl = imgUrl.substring(index + 1, imgUrl.length());
                            } else {
                                imgUrls.add(imgUrl);
                                break;
                            }
                        }
                        ImageView[] linkViews1 = { bookImage0, bookImage1, bookImage2, bookImage3, bookImage4 };
                        // One to five URLs show that many image slots and load them. More than
                        // five falls to default, which changes no visibility and loads nothing.
                        switch (imgUrls.size()) {
                        case 0:
                            bookImage0.setVisibility(View.GONE);
                            bookImage1.setVisibility(View.GONE);
                            bookImage2.setVisibility(View.GONE);
                            bookImage3.setVisibility(View.GONE);
                            bookImage4.setVisibility(View.GONE);
                            progress.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            bookImage0.setVisibility(View.VISIBLE);
                            bookImage1.setVisibility(View.GONE);
                            bookImage2.setVisibility(View.GONE);
                            bookImage3.setVisibility(View.GONE);
                            bookImage4.setVisibility(View.GONE);
                            progress.setVisibility(View.GONE);
                            loadThumbnails(1, linkViews1, imgUrls);
                            break;
                        case 2:
                            bookImage0.setVisibility(View.VISIBLE);
                            bookImage1.setVisibility(View.VISIBLE);
                            bookImage2.setVisibility(View.GONE);
                            bookImage3.setVisibility(View.GONE);
                            bookImage4.setVisibility(View.GONE);
                            progress.setVisibility(View.GONE);
                            loadThumbnails(2, linkViews1, imgUrls);
                            break;
                        case 3:
                            bookImage0.setVisibility(View.VISIBLE);
                            bookImage1.setVisibility(View.VISIBLE);
                            bookImage2.setVisibility(View.VISIBLE);
                            bookImage3.setVisibility(View.GONE);
                            bookImage4.setVisibility(View.GONE);
                            progress.setVisibility(View.GONE);
                            loadThumbnails(3, linkViews1, imgUrls);
                            break;
                        case 4:
                            bookImage0.setVisibility(View.VISIBLE);
                            bookImage1.setVisibility(View.VISIBLE);
                            bookImage2.setVisibility(View.VISIBLE);
                            bookImage3.setVisibility(View.VISIBLE);
                            bookImage4.setVisibility(View.GONE);
                            progress.setVisibility(View.GONE);
                            loadThumbnails(4, linkViews1, imgUrls);
                            break;
                        case 5:
                            bookImage0.setVisibility(View.VISIBLE);
                            bookImage1.setVisibility(View.VISIBLE);
                            bookImage2.setVisibility(View.VISIBLE);
                            bookImage3.setVisibility(View.VISIBLE);
                            bookImage4.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                            loadThumbnails(5, linkViews1, imgUrls);
                            break;
                        default:
                            break;
                        }
                    }
                }
                dragView.addView(linkViews);
            }
        }
    }

    /**
     * Loads the first num URLs into the first num views and tags each view with its index. num
     * must not exceed imgUrls' size or the five views.
     */
    private void loadThumbnails(int num, ImageView[] linkViews, ArrayList imgUrls) {
        for (int i = 0; i < num; i++) {
            String s = (String) imgUrls.get(i);
            ThumbnailTag tag = new ThumbnailTag();
            tag.pageIndex = i;
            linkViews[i].setTag(tag);
            ImageLoader.getInstance().display(getApplicationContext(), linkViews[i], s, new ThumbnailLoadCallback(this),
                    false, i, 0);
        }
    }

    /**
     * Sends action 34 with request type 1, carrying only the product id, after showing the
     * processing message.
     */
    private void buySubscription(String productId) {
        // 订购处理
        FolderItem req = new FolderItem(new ValueHolder());
        req.productId = productId;
        pageController.showLoading("正在处理订购请求，请稍候...", false, false, false, false);
        pageController.sendRequest(34, 1, req);
    }

    /**
     * 返回列表中第一个含有该键的值
     */
    private String getMapValue(ArrayList items, String key) {
        // Returns the value from the first map that has a non-null entry for key. For example,
        // [{a=1}, {productId=p}] with key productId gives "p". A null or empty key, or a null or
        // empty list, gives null. Values must be Strings.
        String value = null;
        if (key != null && !"".equals(key) && items != null && items.size() > 0) {
            for (Object tempObj : items) {
                HashMap tempMap = (HashMap) tempObj;
                if (tempMap.get(key) != null) {
                    value = (String) tempMap.get(key);
                    break;
                }
            }
        }
        return value;
    }

    /**
     * 登录回调
     */
    @Override
    public void response(LoginBean loginBean) {
        // A successful login stores the phone number and the login state. refreshCount then
        // selects the follow-up: 1 opens the personal centre, and 2 replays the purchase result as
        // RESULT_OK, then reloads the chapter list and reselects the chapter. It is reset to 0
        // afterwards so the follow-up runs once.
        if (loginBean != null && loginBean.isSuccess()) {
            AppConfig.whitelistState = loginBean.phoneNum;
            // The login state is stored through the application context, and the store is closed
            // at once.
            BookmarkStore store = new BookmarkStore(MyApplication.getInstance(), 4);
            store.updateSetting(BookmarkStore.stateColumn, "true");
            store.close();
        } else {
            ToastUtil.displayToast(MyApplication.getInstance(), "登录失败");
        }
        if (AppConfig.refreshCount != 0) {
            if (1 == AppConfig.refreshCount) {
                pageController.requestPersonalCenter();
            } else if (2 == AppConfig.refreshCount) {
                resultPending = false;
                pageController.onActivityResult(pageController.codeLogin, Activity.RESULT_OK,
                        pageController.context.getIntent());
                pageController.loadChapterList();
                pageController.uiHandler.sendEmptyMessage(msgChapterSelect);
            }
            // While the helper's static isBusy flag is set, the update check also runs after a
            // login follow-up.
            if (BookshelfPurchaseHelper.isBusy) {
                new UpdateManager(this, false, null).startUpdateCheck();
            }
            AppConfig.refreshCount = 0;
        }
    }

}
