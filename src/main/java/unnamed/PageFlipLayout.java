/*
 * Shows comic pages from a local file cache. Each page is read through CacheFileUtil, decoded by
 * pageSource, fitted into fitRect and placed as an ImageView in pageLayer, then scaled and moved
 * with View animations to zoom to a frame region or scroll a zoomed page. nextPage, previousPage,
 * goToPage, taps and flings choose a stepper by flipMode; the stepper updates pageIndex,
 * regionIndex and PageInfo flags, then shows the cached page or queues its 1-based number on
 * pageStack. Page data enters through onDataReady and saveAndNotify, and downloadNext reports the
 * next byte range to the listener. Most screen updates are posted as numbered messages to
 * messageHandler, so shared rects and flags must be set before posting.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtevex.P2fPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 负责显示和管理漫画页面的自定义 RelativeLayout
 *
 * <p>按整页或按画格显示页面，使用 View 动画完成缩放与平移过渡，
 * 通过 CacheFileUtil 在本地缓存已下载的页面，并按页向外部请求下载数据。
 *
 * @see ComicPageView
 * @see CacheFileUtil
 * @see ZoomImageView
 */
public class PageFlipLayout extends RelativeLayout {
    /**
     * Set only in initLayout by casting the Context, so the layout must be built from an Activity
     * or that cast throws ClassCastException. It is used to create child views, read and write
     * cache files and lock the orientation.
     */
    private Activity activity = null;

    // ======================== 页面显示状态 ========================
    private int stateRegions = 3;     // 按画格浏览
    /**
     * The three values are written into and compared with PageInfo.viewState. stateRegions (3) is
     * set when advanceAutoMode, advanceRegionMode or goToPage opens a page that has frames.
     * stateZoomed (1) marks a whole page enlarged past fitRect. stateWholePage (0) marks a fitted
     * page.
     */
    private int stateZoomed = 1;    // 整页放大浏览
    private int stateWholePage = 0;       // 整页浏览

    // ======================== 外部回调 ========================
    public ViewCallback listener = null;

    // ======================== 布局尺寸 ========================
    private int viewWidth = 0;
    /**
     * Raw sizes passed to configure. layoutBounds copies them as given, while relayout swaps width
     * and height whenever the current orientation differs from the one recorded in landscape at
     * init time.
     */
    private int viewHeight = 0;

    // ======================== 视图 ========================
    private ComicPageView pageSource;
    /**
     * pageSource supplies the page count, page and frame lists, decoding and the playing flag.
     * viewIdCounter gives each new pageView a fresh id, so findViewById(lastViewId) can find the
     * previous view and remove it before a replacement is added.
     */
    private int viewIdCounter = 0;

    /**
     * Id of the pageView currently in pageLayer. It is updated right after each replacement view
     * is added, so the next removal targets that view.
     */
    private int lastViewId = 0;
    /**
     * Gate for downloadNext. downloadNext clears it when it starts choosing a page. It becomes
     * true again on a cache hit, when there is nothing to fetch, or when saveAndNotify accepts and
     * stores a buffer.
     */
    public boolean idle = true;
    /**
     * The plain page view in pageLayer. It is replaced rather than reused when a new bitmap is
     * shown, and animations are applied to it. It is hidden while a ZoomImageView overlay covers
     * the screen.
     */
    private ImageView pageView = null;
    /**
     * Bottom layer built first in buildLayers. Page views are added only here, so the layers added
     * after it draw above the page.
     */
    private RelativeLayout pageLayer;
    private ImageView layerOne = null;
    private ImageView layerTwo = null;
    private ImageView layerThree = null;
    private ImageView layerFour = null;

    // ======================== 视图边界 ========================
    private PageRect viewBounds;
    /**
     * Width of the centred portrait-shaped column used in landscape, computed as height squared
     * over width. For a 1920x1080 view this gives 1080 / 1920 * 1080 = 607.5.
     */
    private float landscapeWidth = 0;
    /**
     * Area a page is fitted into. It is inset by one pixel from viewBounds in portrait and is a
     * centred column in landscape. Many methods rewrite it for the current orientation before they
     * measure the page against it.
     */
    private PageRect fitRect;
    /**
     * Vertical distance for the next scrollUp or scrollDown. stepAnimation sets it to two thirds
     * of fitRect height, or to a fraction of that for the last partial step.
     */
    private float pageShift = 0;
    /**
     * Logical on-screen rect of the page after any running animation ends. Methods update it right
     * after starting an animation with fillAfter, because the view's own layout bounds are not
     * moved by the animation.
     */
    private PageRect pageRect;

    /**
     * FrameInfo records indexed by 1-based page number; pageInfos is indexed from 0. So page n's
     * byte range is pageConfigs.get(n), while its file name is pageInfos.get(n - 1).
     */
    private Vector pageConfigs;

    // ======================== 竖向滚动 ========================
    private float foldBase = 0;
    /**
     * Vertical offset of the zoomed page's top from fitRect's top. scrollUp and scrollDown record
     * it, and animatePageFit rescales it on rebuild so the scroll position survives a rotation.
     */
    private float curlOffset = 0;
    /**
     * Position in two-thirds-screen steps through a zoomed page. stepAnimation moves it by one per
     * step and clamps it between 1 and foldBase.
     */
    private float foldProgress = 0;
    /**
     * Number of steps the zoomed page height spans, less half a step. foldBase holds the same
     * value, and stepAnimation uses it as the upper clamp and for the size of the last partial
     * step.
     */
    private float maxFold = 0;

    // ======================== 页码与下载 ========================
    private int pageCount = 0;
    /**
     * onDataReady reads the page and frame lists only at stage 1, then moves to stage 2, where
     * later buffers are only saved. At stage 0 every buffer is ignored.
     */
    private int loadStage = 0;
    /**
     * 1-based page number of the page being or about to be downloaded. It selects both
     * pageInfos.get(downloadIndex - 1) and pageConfigs.get(downloadIndex).
     */
    private int downloadIndex = 0;
    /**
     * 0-based index of the displayed page. Each navigation path clamps it at 0 on the way back,
     * and the forward paths stop at pageCount - 1 by reporting load state 3.
     */
    private int pageIndex = 0;
    /**
     * Index of the current frame on the page. It is used with pageRegions in region mode and is 0
     * in whole-page mode.
     */
    private int regionIndex = 0;
    private boolean settling = false;
    private boolean locked = false;

    /**
     * Byte range sent to the listener by downloadNext: start comes from the FrameInfo record and
     * end is start plus length.
     */
    private int downloadStart = 0;
    private int downloadEnd = 0;
    /**
     * Frame count from pageSource, refreshed before each download decision. downloadNext and
     * loadPage accept only download indices strictly between 0 and it.
     */
    private int totalPages = 0;
    /**
     * Set by onConfigurationChanged so the next removeRegionOverlay (and, through currentDirty,
     * removeCurrentOverlay) removes its overlay even in the first-page and last-page cases that
     * are otherwise kept. The flag is cleared on removal.
     */
    private boolean regionDirty;
    private boolean currentDirty;

    /**
     * When true, the edge-triggered page change in the auto and region steppers and in goToPage
     * resets the view for a new page but keeps pageIndex.
     */
    private boolean noAdvance = false;
    /**
     * True while a zoomed whole page is being stepped vertically. playCurrent then calls
     * stepAnimation instead of posting the end or loading message.
     */
    private boolean bouncing = false;
    /**
     * Set by showCurrentPage. stepAnimation does nothing until a page has been shown this way.
     */
    private boolean flipReady = false;
    private boolean fitWidth = false;
    /**
     * Direction for stepAnimation: true decrements foldProgress and posts message 2, false
     * increments it and posts message 3.
     */
    private boolean reverse = false;
    /**
     * Set around rotation so animatePageFit reuses the existing pageView and restores the scroll
     * position from curlOffset instead of starting at the page edge. showCurrentPage and
     * animatePageFit clear it.
     */
    private boolean rebuilding = false;
    /**
     * True only while nextPage or previousPage runs. In that window saveAndNotify stores an
     * accepted buffer but returns before clearing downloading or posting its message.
     */
    private boolean navigating = false;

    // ======================== 动画 ========================
    private boolean inTransition = false;
    /**
     * True when a page's left margin was too wide to flip, so the page was zoomed to width
     * instead. inTransition marks a zoomed page that is to shrink back on the next backward step.
     */
    private boolean edgeReached = false;
    /**
     * Last-in-first-out queue of 1-based page numbers added by requestDownload. downloadNext takes
     * the most recent entry when no start page is pending.
     */
    private List pageStack = new ArrayList();
    private VelocityTracker velocityTracker;
    /**
     * Threshold on the page's left margin divided by fitRect width. Below it, a forward step
     * changes page; at or above it, the page is zoomed to width first.
     */
    private float edgeFraction = 0.21f;

    /**
     * Bitmap of the displayed page. Every navigation path replaces it before rendering. The
     * overlays crop and scale this field, not their bitmap parameter.
     */
    private Bitmap currentBitmap = null;

    // ======================== 触摸 ========================
    private float downX;
    private float downY;
    /**
     * tapRunnable is the pending ResetFlagsTask posted after a first tap. A new ACTION_DOWN that
     * finds it still pending counts as a double tap.
     */
    ResetFlagsTask tapRunnable;
    /**
     * Set on ACTION_DOWN when no tap is pending. It is cleared on every ACTION_UP and by a move
     * beyond touch slop.
     */
    boolean tapArmed;
    private boolean doubleTap;
    /**
     * Set when a second finger lifts. The next fling then needs more than 1800 px/s instead of
     * 800, and a fling that passes that threshold clears it.
     */
    private boolean fastFling;
    /**
     * Whole-page ZoomImageView overlay. regionView holds the frame overlay. refreshOverlays
     * removes both before adding one, so normally at most one exists.
     */
    private ZoomImageView currentView;
    private ZoomImageView regionView;
    /**
     * When set, the next forward step or goToPage in modes 0 and 1 keeps pageIndex unchanged and
     * clears the flag, consuming exactly one move.
     */
    private boolean skipNext = false;
    /**
     * True in whole-page view, false while stepping through frames. It decides which overlay
     * refreshOverlays shows and whether showOrWait plays or waits.
     */
    private boolean wholePage = true;
    /**
     * backward and forward are set as opposites by nextPage, previousPage and goToPage. They pick
     * the next download direction and which edge a zoomed page starts at.
     */
    private boolean backward = false;
    private boolean forward = true;
    /**
     * While true, onTouchEvent forwards touches to the visible overlay instead of using the tap
     * zones.
     */
    private boolean overlayShown = false;

    // ======================== 翻页模式 ========================
    private Vector pageInfos = null;
    /**
     * Screen-space rects of the current page's frames, rebuilt by loadRegions from pageInfos.
     * pageInfos (0-based, null until onDataReady stage 1) supplies file names, frames, frameNum
     * and per-page flags.
     */
    private Vector pageRegions = new Vector();
    /**
     * 0 selects the region steppers, 1 the whole-page steppers, and any other value the auto
     * steppers. The initial -1 therefore behaves as auto, although showOrWait and applyFlipMode
     * test for 2 explicitly.
     */
    private int flipMode = -1;
    private int pendingIndex = 0;
    /**
     * Page reported by pageSource at stage 1, clamped to 0..pageCount-1. downloadNext uses it once
     * as the first download and then resets it to 0.
     */
    private int startPage = 0;
    /**
     * Orientation recorded at init (1 landscape, 0 otherwise). relayout compares the current
     * orientation with it to decide whether viewWidth and viewHeight must be swapped.
     */
    private int landscape = 0;
    /**
     * Duration in milliseconds of every scale, translate and scroll animation.
     */
    private int animDuration = 500;
    /**
     * True while a page fetch is outstanding. loadPage starts a new fetch only when it is false,
     * and saveAndNotify clears it after a valid save outside navigation.
     */
    private boolean downloading = false;

    /**
     * Rect of the previous display step, copied from pageRect or the target region after each
     * refresh. relayout and zoomToRegion seed it when it has no meaningful value.
     */
    private PageRect prevRect;
    private CacheFileUtil pageStore;

    /**
     * Receives the numbered messages posted by the notify and step methods. It is built with a
     * reference to this layout.
     */
    private Handler messageHandler = new ReaderMessageHandler(this);

    /**
     * Only the superclass state is set; no rects, layers or page source exist until initLayout
     * runs.
     */
    public PageFlipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageFlipLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Order matters: pageSource must be set before initLayout reads its page count, and configure
     * must supply the size before layoutBounds computes the rects.
     */
    public PageFlipLayout(ComicPageView source, Context context, int width, int height, ViewCallback pagerListener) {
        super(context);
        pageSource = source;
        configure(width, height, pagerListener);
        initLayout(context);
    }

    /**
     * Stores the listener and size only. Bounds are computed from these values later, in
     * layoutBounds or relayout.
     */
    public void configure(int width, int height, ViewCallback pagerListener) {
        listener = pagerListener;
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Builds everything in a fixed order. The orientation is locked and the cache cleared, the
     * rects are created, state is reset, the bounds are computed, pageRect starts as a copy of
     * fitRect, the five layers are added, and the orientation and page count are recorded.
     */
    public void initLayout(Context context) {
        this.activity = (Activity) context;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Cache files are cleared here and again in release, so fileExists checks during a session
        // see only pages saved in that session.
        CacheFileUtil.clearCache(this.activity);
        viewBounds = new PageRect();
        pageRect = new PageRect();
        fitRect = new PageRect();
        prevRect = new PageRect();
        pageStore = new CacheFileUtil(activity);
        resetState();
        layoutBounds();
        // A new PageRect copied from fitRect rather than an alias, so later edits to pageRect
        // leave fitRect unchanged.
        pageRect = new PageRect(fitRect.left, fitRect.top, fitRect.getWidth(), fitRect.getHeight());
        buildLayers(context, this, viewWidth, viewHeight);
        // Read from the configuration in effect at this moment, which may still differ from the
        // portrait orientation just requested.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = 1;
        } else {
            landscape = 0;
        }
        pageCount = pageSource.getPageCount();
    }

    /**
     * Set to 1 before the first buffer arrives, so onDataReady loads the page and frame lists;
     * onDataReady itself advances the stage to 2.
     */
    public void setLoadStage(int stage) {
        loadStage = stage;
    }

    /**
     * 按当前浏览方式更新叠加的可缩放图层（整页或画格）。
     */
    private void refreshOverlays(PageRect prevPageRect, PageRect curPageRect) {
        // When the page is in whole-page view and zoomed, neither branch runs and any existing
        // overlay stays where it is.
        Bitmap pageBmp = currentBitmap;
        // Whole-page mode shows the page overlay unless the page is zoomed (stateZoomed); region
        // mode shows the region overlay. Both are removed first, so at most one overlay exists.
        // The two rect parameters are not read.
        if (wholePage && ((PageInfo) pageInfos.get(pageIndex)).viewState != stateZoomed) {
            removeRegionOverlay();
            removeCurrentOverlay();
            showCurrentOverlay(pageBmp);
        } else if (!wholePage) {
            removeCurrentOverlay();
            removeRegionOverlay();
            showRegionOverlay(pageBmp);
        }
    }

    // ========================================================================
    // 渲染
    // ========================================================================

    /**
     * 将当前位图按适配屏幕的比例居中显示为整页。
     */
    final void showCurrentPage() {
        Bitmap bitmap = currentBitmap;
        // pageConfigs is indexed by 1-based page number, hence pageIndex + 1. For the last page
        // this still requires a record at index pageCount.
        FrameInfo frameInfo = (FrameInfo) pageConfigs.get(pageIndex + 1);
        Log.e("ttttttt", "xxxxxxxxxxxxxxxxxxxxxxxxxx");
        Log.e("ttttttt", "index is " + pageIndex);
        Log.e("ttttttt", "width is " + bitmap.getWidth());
        Log.e("ttttttt", "height is " + bitmap.getHeight());
        Log.e("ttttttt", "xxxxxxxxxxxxxxxxxxxxxxxxxx");
        // Fit by the smaller scale so the whole bitmap fits inside fitRect. For an 800x1200 bitmap
        // in a 1078x1918 fitRect, hScale 1.3475 is below vScale 1.598, giving a 1078x1617 page at
        // left 1 and top 1 + (1918 - 1617) / 2 = 151.5.
        float hScale = fitRect.width / bitmap.getWidth();
        float vScale = fitRect.height / bitmap.getHeight();
        float iScale;
        if (hScale < vScale) {
            iScale = hScale;
            flipReady = true;
            fitWidth = false;
            // The scroll offset is rescaled only when width limits the fit; the height-limited
            // branch leaves curlOffset as it was.
            curlOffset *= iScale;
        } else {
            iScale = vScale;
            flipReady = true;
            fitWidth = true;
        }
        pageRect.setLeft(fitRect.left + (fitRect.width - (bitmap.getWidth() * iScale)) / 2);
        pageRect.setTop(fitRect.top + (fitRect.height - (bitmap.getHeight() * iScale)) / 2);
        pageRect.setWidth(bitmap.getWidth() * iScale);
        pageRect.setHeight(bitmap.getHeight() * iScale);
        bouncing = false;
        ((PageInfo) pageInfos.get(pageIndex)).decoded = false;
        // decoded was just set false so the next playCurrent or zoomToRegion rebuilds pageRegions
        // from this new pageRect. The old view is then found by its stored id and removed before a
        // new one takes its place.
        if (pageView != null) {
            pageLayer.removeView(((ImageView) findViewById(lastViewId)));
            pageView = null;
        }
        pageView = new ImageView(activity);
        pageView.setId(viewIdCounter);
        pageView.setBackgroundColor(Color.BLACK);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        pageLayer.addView(pageView);
        lastViewId = viewIdCounter;
        viewIdCounter++;
        float left = pageRect.getLeft();
        float top = pageRect.getTop();
        float right = left + pageRect.getWidth();
        float bottom = top + pageRect.getHeight();
        // Layout params keep the position for later layout passes, while the immediate layout()
        // call places the view now, so any animation started before the next pass begins from the
        // fitted rect.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) pageRect.getWidth(), (int) pageRect.getHeight());
        params.setMargins((int) left, (int) top, 0, 0);
        pageView.setLayoutParams(params);
        pageView.layout((int) left, (int) top, (int) right, (int) bottom);
        pageView.setBackgroundDrawable(drawable);
        inTransition = false;
        // On the first page when moving forward, prevRect starts equal to the page so the overlay
        // refresh has a matching previous rect.
        if (pageIndex == 0 && forward) {
            prevRect.setLeft(pageRect.getLeft());
            prevRect.setTop(pageRect.getTop());
            prevRect.setWidth(pageRect.getWidth());
            prevRect.setHeight(pageRect.getHeight());
        }
        // Overlays are refreshed before prevRect is overwritten, so refreshOverlays still receives
        // the prior rect.
        refreshOverlays(prevRect, pageRect);
        prevRect.setLeft(pageRect.getLeft());
        prevRect.setTop(pageRect.getTop());
        prevRect.setWidth(pageRect.getWidth());
        prevRect.setHeight(pageRect.getHeight());
        // Clearing rebuilding here is why relayout sets it again only after calling
        // showCurrentPage.
        if (rebuilding) {
            rebuilding = false;
        }
    }

    /**
     * 显示承载整页位图的 ZoomImageView 。
     */
    private void showCurrentOverlay(Bitmap bitmap) {
        // A new overlay is built on every call, sized to the whole view rather than to fitRect.
        currentView = new ZoomImageView(activity, (int) viewBounds.width, (int) viewBounds.height, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) viewBounds.width, (int) viewBounds.height);
        currentView.setScaleType(ImageView.ScaleType.MATRIX);
        currentView.setBackgroundColor(Color.BLACK);
        currentView.setLayoutParams(params);
        // fitOverlay scales the view's drawMatrix and stores a scaled copy. The returned bitmap
        // size is used below to find where its bottom-right corner lands.
        Bitmap scaled = fitOverlay(currentView, bitmap);
        overlayShown = true;
        // The plain page is hidden while the overlay covers it; removeCurrentOverlay and
        // clearOverlays make it visible again.
        pageView.setVisibility(GONE);
        // buildLayers adds five children, so index 5 places the overlay after all layers, on top
        // of them, when no other overlay is present.
        addView(currentView, 5);
        // Map the right and bottom edges of the scaled bitmap through workMatrix, then translate
        // by half the excess to centre it. With an identity matrix, a 1078x1617 bitmap in a
        // 1080x1920 view gives excesses -2 and -303, so the image moves by 1 and 151.5.
        float[] m = new float[9];
        currentView.workMatrix.getValues(m);
        float right = (m[0] * scaled.getWidth() + m[1] * 0 + m[2]);
        float bottom = (m[3] * scaled.getWidth() + (m[4] * scaled.getHeight()) + m[5]);
        float tx = right - viewBounds.width;
        float ty = bottom - viewBounds.height;
        currentView.workMatrix.postTranslate(-(tx / 2), -(ty / 2));
        // drawMatrix is made equal to workMatrix so both matrices of the overlay agree after
        // centring.
        currentView.drawMatrix.set(currentView.workMatrix);
        currentView.invalidate();
        currentView.setVisibility(VISIBLE);
    }

    /**
     * 显示承载当前画格位图的 ZoomImageView 。
     */
    private void showRegionOverlay(Bitmap bitmap) {
        // With no regions on the page, nothing is added and overlayShown keeps its value.
        if (pageRegions.size() > 0) {
            // Clamp the frame index to the available regions; for example, index 5 on a page with
            // 3 regions becomes 2.
            regionIndex = Math.max(0, Math.min(regionIndex, pageRegions.size() - 1));

            PageRect rect = (PageRect) pageRegions.get(regionIndex);
            regionView = new ZoomImageView(activity, (int) viewBounds.width, (int) viewBounds.height, this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) viewBounds.width, (int) viewBounds.height);
            regionView.setScaleType(ImageView.ScaleType.MATRIX);
            regionView.setBackgroundColor(Color.BLACK);
            regionView.setLayoutParams(params);
            // applyRegion crops from currentBitmap using the frame's bitmap rect and scales the
            // crop to this region's on-screen size.
            applyRegion(regionView, rect, currentBitmap);
            addView(regionView, 5);
            overlayShown = true;
            // The two negations cancel, so the matrix moves by the truncated sum of region and
            // page offsets. Region left 40.7 and page left -300.2 sum to -259.5, truncate to -259,
            // and translate by -259.
            float tx = -((int) (rect.left + pageRect.left));
            float ty = -((int) (rect.top + pageRect.top));
            regionView.workMatrix.postTranslate(-tx, -ty);
            regionView.drawMatrix.set(regionView.workMatrix);
            regionView.invalidate();
            regionView.setVisibility(VISIBLE);
        }
    }

    /**
     * 移除所有叠加图层，仅保留主页面图层。
     */
    private void clearOverlays() {
        // Unlike the remove methods, this removes both overlays unconditionally, ignoring the
        // first-page and last-page keep rules and the dirty flags.
        if (currentView != null) {
            overlayShown = false;
            pageView.setVisibility(VISIBLE);
            removeView(currentView);
            currentView = null;
            currentDirty = false;
            invalidate();
        }

        if (regionView != null) {
            overlayShown = false;
            removeView(regionView);
            regionView = null;
            regionDirty = false;
            invalidate();
        }
    }

    /**
     * 移除画格叠加图层（首页首格或末页末格时保留）。
     */
    private void removeRegionOverlay() {
        // Clamp the page index into range before indexing pageInfos; with 5 pages, index 7 reads
        // page 4.
        int maxPage = Math.max(0, Math.min(pageIndex, pageCount - 1));
        // Nothing is removed while pageInfos is empty, that is, before page data has been loaded.
        if (pageInfos.size() != 0) {
            int num = ((PageInfo) pageInfos.get(maxPage)).frameNum;
            // r keeps the overlay on the first frame of the first page while going back in region
            // mode. r2 keeps it on the last frame of the last page while going forward. With
            // frameNum 0, the last frame is taken as 0.
            boolean r = pageIndex == 0 && regionIndex == 0 && backward && pageIndex != pageCount - 1 && !wholePage;
            boolean r2 = pageIndex == pageCount - 1 && forward && regionIndex == Math.max(num - 1, 0) && pageIndex != 0;
            // regionDirty forces removal even in the kept cases; onConfigurationChanged sets it.
            if ((regionView != null && !r && !r2) || regionDirty) {
                overlayShown = false;
                removeView(regionView);
                regionDirty = false;
                regionView = null;
                invalidate();
            }
        }
    }

    /**
     * 移除整页叠加图层（首页首格或末页末格时保留）。
     */
    private void removeCurrentOverlay() {
        if (pageInfos.size() != 0) {
            int maxPage = Math.max(0, Math.min(pageIndex, pageCount - 1));
            int num = ((PageInfo) pageInfos.get(maxPage)).frameNum;
            // Same keep rules as removeRegionOverlay, except r here applies in whole-page mode.
            boolean r = pageIndex == 0 && regionIndex == 0 && backward && pageIndex != pageCount - 1 && wholePage;
            boolean r2 = pageIndex == pageCount - 1 && forward && regionIndex == Math.max(num - 1, 0) && pageIndex != 0;
            if ((currentView != null && !r && !r2) || currentDirty) {
                overlayShown = false;
                // Restores the plain page hidden by showCurrentOverlay before the overlay is
                // dropped.
                pageView.setVisibility(VISIBLE);
                removeView(currentView);
                currentDirty = false;
                currentView = null;
                invalidate();
            }
        }
    }

    // ======================== 区域工具方法 ========================

    private void applyRegion(ZoomImageView view, PageRect rect, Bitmap bitmap) {
        // bounds is the frame in bitmap pixels, and rect is the same frame on screen. A 400x300
        // frame shown as 1078x808.5 gives scale 2.695 on both axes, so the crop comes out at
        // on-screen size.
        PageRect bounds = ((PageFrame) ((PageInfo) pageInfos.get(pageIndex)).frames.get(regionIndex)).rect;
        int width = (int) bounds.width;
        int height = (int) bounds.height;
        float scaleX = rect.width / width;
        float scaleY = rect.height / height;
        Matrix scale = new Matrix();
        scale.postScale(scaleX, scaleY);
        // The crop is clamped to the bitmap edge, which Bitmap.createBitmap requires. A frame
        // starting at x 500 with width 400 on an 800-wide bitmap is cropped to 300.
        int cropWidth = Math.min(width, bitmap.getWidth() - (int) bounds.left);
        int cropHeight = Math.min(height, bitmap.getHeight() - (int) bounds.top);
        view.setBitmaps(Bitmap.createBitmap(bitmap, (int) bounds.left, (int) bounds.top, cropWidth, cropHeight, scale, true), null);
    }

    /**
     * Uses the same smaller-of-two scale as showCurrentPage, but post-multiplies it onto the
     * view's existing drawMatrix. The scaled copy and the original are both handed to the view,
     * and the scaled one is returned.
     */
    private Bitmap fitOverlay(ZoomImageView view, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleX = fitRect.width / width;
        float scaleY = fitRect.height / height;
        float scaleLimit = scaleX < scaleY ? scaleX : scaleY;
        view.drawMatrix.postScale(scaleLimit, scaleLimit);
        Bitmap overlayBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, view.drawMatrix, true);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setBitmaps(overlayBitmap, bitmap);
        return overlayBitmap;
    }

    // ======================== 动画 ========================

    final void showPageAndRegion() {
        // Order matters: showCurrentPage resets pageRect to the fitted rect and marks the page
        // undecoded, so zoomToRegion rebuilds the regions from that fitted rect before zooming.
        showCurrentPage();
        zoomToRegion();
    }

    /**
     * 将页面放大并平移，使当前画格居中显示。
     */
    final void zoomToRegion() {
        // Regions are rebuilt only once per page view; decoded is cleared whenever pageRect is
        // reset.
        Bitmap bitmap = currentBitmap;
        if (!((PageInfo) pageInfos.get(pageIndex)).decoded) {
            loadRegions(bitmap, pageIndex);
            ((PageInfo) pageInfos.get(pageIndex)).decoded = true;
        }
        // A page without regions is left unzoomed.
        if (pageRegions.size() != 0) {
            PageRect region = (PageRect) pageRegions.get(regionIndex);
            // In landscape, the zoom target widens from the centred column to the full view minus
            // a one-pixel border.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fitRect.setLeft(1);
                fitRect.setTop(1);
                fitRect.setWidth(viewBounds.width - 2);
                fitRect.setHeight(viewBounds.height - 2);
            }
            // Scale so the region fills fitRect on its limiting side. A 539x404.25 region in a
            // 1078x1918 fitRect gives 2.0 by width against 4.74 by height, so 2.0 is used.
            float scale = fitRect.getWidth() / region.getWidth();
            float vScale = fitRect.getHeight() / region.getHeight();
            if (!(scale < vScale)) {
                scale = vScale;
            }
            int frameNum = ((PageInfo) pageInfos.get(pageIndex)).frameNum;
            // Every region is scaled in place by the same factor, so pageRegions stays in
            // zoomed-page coordinates until loadRegions rebuilds it. The loop assumes pageRegions
            // holds frameNum entries.
            for (int i = 0; i < frameNum; i++) {
                PageRect rect = (PageRect) pageRegions.get(i);
                rect.setLeft(rect.getLeft() * scale);
                rect.setTop(rect.getTop() * scale);
                rect.setWidth(rect.getWidth() * scale);
                rect.setHeight(rect.getHeight() * scale);
                pageRegions.setElementAt(rect, i);
            }
            PageRect target = (PageRect) pageRegions.get(regionIndex);
            // The page is scaled about its centre, so its scaled top-left is centre minus half the
            // scaled size. Page (1, 151.5, 1078x1617) at scale 2 gives centre (540, 960) and
            // scaled corner (-538, -657); region (269.5, 539, 1078x808.5) then centres at (270.5,
            // 286.25), and a 1080x1920 view needs a move of (269.5, 673.75).
            float centerX = pageRect.getLeft() + pageRect.getWidth() / 2;
            float centerY = pageRect.getTop() + pageRect.getHeight() / 2;
            float scaledLeft = centerX - pageRect.getWidth() * scale / 2;
            float scaledTop = centerY - pageRect.getHeight() * scale / 2;
            float regionLeft = scaledLeft + target.getLeft();
            float regionTop = scaledTop + target.getTop();
            float regionCenterX = regionLeft + target.getWidth() / 2;
            float regionCenterY = regionTop + target.getHeight() / 2;
            float halfWidth = viewBounds.getWidth() / 2;
            float halfHeight = viewBounds.getHeight() / 2;
            // New page centre after the move; in the example it is 540 + 269.5 = 809.5, so the new
            // left is -268.5 and the region's left lands at 1.
            float newCenterX = centerX + halfWidth - regionCenterX;
            float newCenterY = centerY + halfHeight - regionCenterY;
            float left = pageRect.getLeft();
            float top = pageRect.getTop();
            float right = left + pageRect.getWidth();
            float bottom = top + pageRect.getHeight();
            // The view is laid out at the pre-animation rect so the animation starts from where
            // the page is currently drawn.
            pageView.layout((int) left, (int) top, (int) right, (int) bottom);
            // The set shares one interpolator and scales about the view's own centre before
            // translating. fillAfter keeps the end frame drawn, and pageRect is then updated to
            // that end state by hand.
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new ScaleAnimation(1.0F, scale, 1.0F, scale,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F));
            set.addAnimation(new TranslateAnimation(0.0F, halfWidth - regionCenterX, 0.0F, halfHeight - regionCenterY));
            set.setDuration(animDuration);
            set.setFillAfter(true);
            pageView.startAnimation(set);
            float newLeft = newCenterX - pageRect.getWidth() * scale / 2;
            float newTop = newCenterY - pageRect.getHeight() * scale / 2;
            float newWidth = pageRect.getWidth() * scale;
            float newHeight = scale * pageRect.getHeight();
            pageRect.setLeft(newLeft);
            pageRect.setTop(newTop);
            pageRect.setWidth(newWidth);
            pageRect.setHeight(newHeight);
            // An all-zero prevRect, meaning nothing was shown before, is replaced by fitRect
            // before the overlay refresh.
            if (prevRect.left == 0.0F && prevRect.top == 0.0F && prevRect.width == 0.0F && prevRect.height == 0.0F) {
                prevRect = fitRect;
            }
            refreshOverlays(prevRect, target);
            // After a zoom, prevRect records the target region rather than the page rect.
            prevRect.setLeft(target.getLeft());
            prevRect.setTop(target.getTop());
            prevRect.setWidth(target.getWidth());
            prevRect.setHeight(target.getHeight());
        }
    }

    /**
     * 页面向上滚动 pageShift 距离。
     */
    final void scrollUp() {
        // The view is laid out at pageRect and animated up by pageShift. With pageShift 1278.67
        // and top 1, pageRect.top becomes -1277.67 and curlOffset becomes -1276.67.
        float left = pageRect.getLeft();
        float top = pageRect.getTop();
        float right = left + pageRect.getWidth();
        float bottom = top + pageRect.getHeight();
        pageView.layout((int) left, (int) top, (int) right, (int) bottom);
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -pageShift);
        animation.setDuration(animDuration);
        animation.setFillAfter(true);
        pageView.setAnimation(animation);
        animation.startNow();
        pageRect.top = pageRect.top - pageShift;
        // curlOffset stores the new top plus one, the offset from fitRect's top edge, which
        // animatePageFit reads on rebuild.
        curlOffset = pageRect.top + 1.0F;
    }

    /**
     * 页面向下滚动 pageShift 距离。
     */
    final void scrollDown() {
        // Mirror of scrollUp: moves down by pageShift and stores the top minus one as curlOffset.
        float left = pageRect.getLeft();
        float top = pageRect.getTop();
        float right = left + pageRect.getWidth();
        float bottom = top + pageRect.getHeight();
        pageView.layout((int) left, (int) top, (int) right, (int) bottom);
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, pageShift);
        animation.setDuration(animDuration);
        animation.setFillAfter(true);
        pageView.setAnimation(animation);
        animation.startNow();
        pageRect.top = pageRect.top + pageShift;
        curlOffset = pageRect.top - 1.0F;
    }

    /**
     * 整页在"适配屏幕"与"放大到屏幕宽度"之间切换的动画。
     */
    final void animatePageFit() {
        // scale keeps 0 unless one of the direction cases below assigns it.
        float scale = 0.0F;
        Bitmap bitmap = currentBitmap;
        // Arriving backward at a page that is not shrinking back: the page is fitted and centred
        // in viewBounds, marked zoomed, and then zoomed to fitRect width so that its bottom is
        // shown.
        if (backward && !inTransition) {
            fitRect.setLeft(1);
            fitRect.setTop(1);
            fitRect.setWidth(viewBounds.width - 2);
            fitRect.setHeight(viewBounds.height - 2);
            float fitScale = fitRect.width / bitmap.getWidth();
            float vScale = fitRect.height / bitmap.getHeight();
            if (!(fitScale < vScale)) {
                fitScale = vScale;
            }
            pageRect.setLeft((viewBounds.width - bitmap.getWidth() * fitScale) / 2);
            pageRect.setTop((viewBounds.height - bitmap.getHeight() * fitScale) / 2);
            pageRect.setWidth(bitmap.getWidth() * fitScale);
            pageRect.setHeight(fitScale * bitmap.getHeight());
            ((PageInfo) pageInfos.get(pageIndex)).viewState = stateZoomed;
            // During a rebuild the existing pageView is kept, so only pageRect changes.
            if (!rebuilding) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                if (pageView != null) {
                    pageLayer.removeView(((ImageView) findViewById(lastViewId)));
                }
                pageView = new ImageView(activity);
                pageView.setId(viewIdCounter);
                pageLayer.addView(pageView);
                float left = pageRect.getLeft();
                float top = pageRect.getTop();
                float right = left + pageRect.getWidth();
                float bottom = top + pageRect.getHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) pageRect.getWidth(), (int) pageRect.getHeight());
                params.setMargins((int) left, (int) top, 0, 0);
                pageView.setLayoutParams(params);
                pageView.layout((int) left, (int) top, (int) right, (int) bottom);
                pageView.setBackgroundDrawable(drawable);
                lastViewId = viewIdCounter;
                viewIdCounter++;
            }
            // Zoom factor to screen width; a 500-wide fitted page in a 1078-wide fitRect gives
            // 2.156.
            scale = fitRect.width / pageRect.width;
        }
        // Forward without a transition zooms to width and starts vertical stepping. Backward
        // during a transition shrinks to fit height, marks the page whole and stops stepping.
        if (!inTransition && forward) {
            ((PageInfo) pageInfos.get(pageIndex)).viewState = stateZoomed;
            fitRect.setLeft(1);
            fitRect.setTop(1);
            fitRect.setWidth(viewBounds.width - 2);
            fitRect.setHeight(viewBounds.height - 2);
            scale = fitRect.width / pageRect.width;
            bouncing = true;
        } else if (inTransition && backward) {
            ((PageInfo) pageInfos.get(pageIndex)).viewState = stateWholePage;
            // Shrinking back to fit height, which undoes the width zoom.
            scale = fitRect.height / pageRect.height;
            edgeReached = false;
            bouncing = false;
        }
        // Centre of the page before the animation; the targets below are chosen as centres and
        // turned into a translation.
        float centerX = pageRect.left + pageRect.width / 2;
        float centerY = pageRect.top + pageRect.height / 2;
        // Steps the zoomed height covers, less half a step. A 1400-high page at scale 2.156 is
        // 3018.4 high; with a 1918-high fitRect, one step is 1278.67, giving 2.36 - 0.5 = 1.86.
        maxFold = pageRect.height * scale / (fitRect.height * 2 / 3);
        maxFold = (float) (maxFold - 0.5);
        foldBase = maxFold;
        float targetY;
        float targetX;
        // Forward, non-rebuild: the left edge goes to fitRect.left and the top goes near fitRect's
        // top, since topOffset is where the scaled top would sit if the page scaled in place.
        if (!inTransition && forward) {
            // On rebuild the saved curlOffset is converted to the new orientation, and
            // foldProgress is recomputed from it. Below 2 steps the page is shown from its top;
            // otherwise the saved offset is kept.
            if (rebuilding) {
                float topOffset = centerY - pageRect.getHeight() * scale / 2 - fitRect.top;
                targetX = fitRect.left + pageRect.width * scale / 2;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape multiplies by width over height and portrait divides by height
                    // over width, so for the same screen the two branches undo each other; on
                    // 1920x1080, -500 becomes -889.6.
                    curlOffset = (viewBounds.width - 2) / (viewBounds.height - 2) * curlOffset;
                    foldProgress = maxFold + curlOffset / (fitRect.height * 2 / 3);
                    if (foldProgress < 2) {
                        targetY = topOffset + (-fitRect.top + fitRect.height / 2);
                        foldProgress = 1;
                    } else {
                        targetY = fitRect.top + fitRect.height / 2 - topOffset + curlOffset;
                    }
                } else {
                    // Portrait conversion: on 1080x1920 the ratio is 1918 / 1078 = 1.779, so
                    // -889.6 returns to -500.
                    float ratio = (viewBounds.height - 2) / (viewBounds.width - 2);
                    curlOffset /= ratio;
                    foldProgress = maxFold + curlOffset / (fitRect.height * 2 / 3);
                    if (foldProgress < 2) {
                        targetY = topOffset + (-fitRect.top + fitRect.height / 2);
                        foldProgress = 1;
                    } else {
                        targetY = fitRect.top + fitRect.height / 2 - topOffset + curlOffset;
                    }
                }
            } else {
                // Not rebuilding, so the page is aligned to the top of fitRect with its left edge
                // at fitRect.left.
                float topOffset = centerY - pageRect.getHeight() * scale / 2;
                targetX = fitRect.left + pageRect.width * scale / 2;
                targetY = fitRect.height / 2 - topOffset;
            }
            bouncing = true;
        } else if (backward && inTransition) {
            // Shrinking back centres the page in fitRect.
            targetX = fitRect.left + fitRect.width / 2;
            targetY = fitRect.top + fitRect.height / 2;
        } else if (backward && !inTransition) {
            // Backward rebuild mirrors the forward rebuild, except that a restored deep offset
            // also resumes stepping.
            if (rebuilding) {
                float topOffset = centerY - pageRect.getHeight() * scale / 2 - fitRect.top;
                targetX = fitRect.left + pageRect.width * scale / 2;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    curlOffset = (viewBounds.width - 2) / (viewBounds.height - 2) * curlOffset;
                    foldProgress = maxFold + curlOffset / (fitRect.height * 2 / 3);
                    if (foldProgress < 2) {
                        targetY = topOffset + (-fitRect.top + fitRect.height / 2);
                        foldProgress = 1;
                    } else {
                        targetY = fitRect.top + fitRect.height / 2 - topOffset + curlOffset;
                        bouncing = true;
                    }
                } else {
                    float ratio = (viewBounds.height - 2) / (viewBounds.width - 2);
                    curlOffset /= ratio;
                    foldProgress = maxFold + curlOffset / (fitRect.height * 2 / 3);
                    if (foldProgress < 2) {
                        // The portrait variant adds two pixels to the top-aligned target.
                        targetY = topOffset + (-fitRect.top + fitRect.height / 2) + 2;
                        foldProgress = 1;
                    } else {
                        targetY = fitRect.top + fitRect.height / 2 - topOffset + curlOffset;
                        bouncing = true;
                    }
                }
            } else {
                // Backward, non-rebuild: curlOffset is derived from the scaled top before the page
                // is moved to show its bottom.
                float topOffset = centerY - pageRect.getHeight() * scale / 2;
                curlOffset = 2 * topOffset + 1;
                targetX = fitRect.left + fitRect.width / 2;
                targetY = topOffset + fitRect.height / 2;
            }
        } else {
            // With no matching case, both targets are 0 and the translation moves the centre to
            // the origin.
            targetY = 0;
            targetX = 0;
        }
        // Translation from the current centre to the chosen target centre.
        float dx = targetX - centerX;
        float dy = targetY - centerY;
        float left = pageRect.getLeft();
        float top = pageRect.getTop();
        float right = left + pageRect.getWidth();
        float bottom = top + pageRect.getHeight();
        pageView.layout((int) left, (int) top, (int) right, (int) bottom);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1.0F, scale, 1.0F, scale,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F));
        set.addAnimation(new TranslateAnimation(0.0F, dx, 0.0F, dy));
        set.setDuration(animDuration);
        set.setFillAfter(true);
        pageView.startAnimation(set);
        // On rebuild pageRect is taken from the target centre and scaled size, and rebuilding is
        // cleared here.
        if (rebuilding) {
            pageRect.setLeft(targetX - pageRect.width * scale / 2);
            pageRect.setTop(targetY - pageRect.height * scale / 2);
            pageRect.setWidth(pageRect.width * scale);
            pageRect.setHeight(pageRect.height * scale);
            refreshOverlays(prevRect, pageRect);
            prevRect.setLeft(pageRect.getLeft());
            prevRect.setTop(pageRect.getTop());
            prevRect.setWidth(pageRect.getWidth());
            prevRect.setHeight(pageRect.getHeight());
            rebuilding = false;
        } else {
            // Otherwise forward pins the top-left at (1, 1), and backward centres horizontally and
            // sets the bottom one fitRect.top above the view's bottom.
            if (forward) {
                pageRect.setLeft(1);
                pageRect.setTop(1);
            } else {
                // Backward vertical position: viewBounds height minus scaled height minus the top
                // inset, so the page's bottom sits on the lower border.
                pageRect.setLeft((viewBounds.width - pageRect.width * scale) / 2);
                pageRect.setTop(viewBounds.height - pageRect.height * scale - fitRect.top);
            }
            pageRect.setWidth(pageRect.width * scale);
            pageRect.setHeight(pageRect.height * scale);
            refreshOverlays(prevRect, pageRect);
            prevRect.setLeft(pageRect.getLeft());
            prevRect.setTop(pageRect.getTop());
            prevRect.setWidth(pageRect.getWidth());
            prevRect.setHeight(pageRect.getHeight());
            // Recomputed from the already-scaled height, so it matches the value from before the
            // animation.
            maxFold = pageRect.height / (fitRect.height * 2 / 3);
            maxFold = (float) (maxFold - 0.5);
            fitRect.setLeft(1);
            fitRect.setTop(1);
            foldBase = maxFold;
            // Final pin: backward sets left to fitRect.left with the bottom on the border and
            // starts at step 1; forward sets top-left to fitRect's corner and starts at foldBase.
            if (!inTransition) {
                if (backward) {
                    pageRect.setLeft(fitRect.left);
                    pageRect.setTop(viewBounds.height - pageRect.height - fitRect.top);
                    pageRect.setWidth(pageRect.width);
                    pageRect.setHeight(pageRect.height);
                    foldProgress = 1;
                } else if (forward) {
                    pageRect.setLeft(fitRect.left);
                    pageRect.setTop(fitRect.top);
                    pageRect.setWidth(pageRect.width);
                    pageRect.setHeight(pageRect.height);
                    foldProgress = foldBase;
                }
            } else {
                // A finished shrink clears inTransition, so the next backward step moves to the
                // previous page.
                inTransition = false;
            }
        }
    }

    /**
     * 按 pageRect 的缩放比例计算页面各画格在屏幕上的矩形。
     */
    private void loadRegions(Bitmap bitmap, int pageNumber) {
        // With a null bitmap the previous regions stay. Otherwise frames are mapped from bitmap
        // pixels to pageRect. An 800x1200 bitmap shown at 1078x1617 gives 1.3475 on both axes, so
        // frame (100, 200, 400x300) becomes (134.75, 269.5, 539x404.25).
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float sx = pageRect.getWidth() / w;
            float sy = pageRect.getHeight() / h;
            int nTotal = ((PageInfo) pageInfos.get(pageNumber)).frameNum;
            // Old regions are discarded first, so the list holds exactly frameNum rects for this
            // page.
            if (pageRegions.size() > 0) {
                pageRegions.removeAllElements();
            }
            for (int i = 0; i < nTotal; i++) {
                PageRect rect = new PageRect();
                PageRect fb = ((PageFrame) ((PageInfo) pageInfos.get(pageNumber)).frames.get(i)).rect;
                rect.setLeft(fb.getLeft() * sx);
                rect.setTop(fb.getTop() * sy);
                rect.setWidth(fb.getWidth() * sx);
                rect.setHeight(fb.getHeight() * sy);
                pageRegions.add(rect);
            }
        }
    }

    /**
     * 计算整页竖向滚动的距离，并通知界面执行滚动。
     */
    private void stepAnimation(Bitmap bitmap) {
        // Nothing happens until showCurrentPage has set flipReady.
        if (flipReady) {
            if (reverse) {
                // Reverse step: a full two-thirds step while at least one step remains, otherwise
                // the fraction left. From 1.4, foldProgress drops to 0.4, so pageShift is 1278.67
                // * 0.4 = 511.5 and foldProgress clamps to 1.
                foldProgress = foldProgress - 1;
                if (foldProgress < 1) {
                    pageShift = fitRect.height * 2 / 3 * foldProgress;
                    foldProgress = 1;
                } else {
                    pageShift = fitRect.height * 2 / 3;
                }
                try {
                    Message msg = new Message();
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Forward step: past maxFold only the fraction left is used. With maxFold and
                // foldBase 1.86, going from 1.5 to 2.5 gives 1278.67 * (1 - 2.5 + 1.86) = 460.3,
                // and foldProgress clamps to 1.86.
                foldProgress = foldProgress + 1;
                if (foldProgress > maxFold) {
                    pageShift = fitRect.height * 2 / 3 * (1 - foldProgress + foldBase);
                    foldProgress = foldBase;
                } else {
                    pageShift = fitRect.height * 2 / 3;
                }
                try {
                    Message msg = new Message();
                    msg.what = 3;
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Acts only when the current page has no frames: it marks the page ready to flip and posts
     * message 5. A forward move also ends any transition.
     */
    private void notifyEnd(Bitmap bitmap) {
        int numRegions = ((PageInfo) pageInfos.get(pageIndex)).frameNum;
        if (numRegions == 0) {
            flipReady = true;
            try {
                Message msg = new Message();
                msg.what = 5;
                messageHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (forward) {
                inTransition = false;
            }
        }
    }

    private void notifyLoading(Bitmap bitmap) {
        // Clears edgeReached before posting message 0, so the next step treats the page as not
        // zoomed for flipping.
        edgeReached = false;
        try {
            Message msg = new Message();
            msg.what = 0;
            messageHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void notifyWait() {
        // Posts message 1, the path taken when frames are shown in region mode.
        try {
            Message msg = new Message();
            msg.what = 1;
            messageHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // ======================== 核心显示 ========================

    private void playCurrent() {
        // With no bitmap nothing is posted. Regions are rebuilt if needed, then one message is
        // chosen: a scroll step while bouncing, message 5 for a zoomed page at the edge, or
        // message 0 otherwise.
        Bitmap bitmap = currentBitmap;
        if (bitmap != null) {
            if (!((PageInfo) pageInfos.get(pageIndex)).decoded) {
                loadRegions(bitmap, pageIndex);
                ((PageInfo) pageInfos.get(pageIndex)).decoded = true;
            }
            if (bouncing) {
                stepAnimation(bitmap);
            } else if (edgeReached && ((PageInfo) pageInfos.get(pageIndex)).viewState == stateZoomed) {
                notifyEnd(bitmap);
            } else {
                notifyLoading(bitmap);
            }
        }
    }

    private void showOrWait() {
        // In whole-page view the page plays; in auto mode (flipMode 2) a whole page with more than
        // two frames moves straight on to its frames through nextPage.
        if (wholePage) {
            playCurrent();
            if (flipMode == 2 && ((PageInfo) pageInfos.get(pageIndex)).frameNum > 2) {
                nextPage();
            }
        } else {
            // Region view only posts message 1.
            notifyWait();
        }
    }

    /**
     * 读取缓存中的指定页（从 1 开始）并显示，同时安排后续页的下载。
     */
    void loadPage(int page) {
        // page is 1-based, so page n reads pageInfos.get(n - 1) and pageConfigs.get(n).
        int index = page - 1;

        if (index < pageInfos.size()) {
            String picName = ((PageInfo) pageInfos.get(index)).fileName;
            FrameInfo pageRecord = (FrameInfo) pageConfigs.get(page);

            // Decodes and shows only the page that is current; any other page only schedules the
            // next download and leaves the current page's bitmap to a pending showCurrentPage.
            if (page - 1 == pageIndex) {
                // The current bitmap is dropped before reading, so a failed decode leaves it as
                // whatever decodeBitmap returned.
                currentBitmap = null;
                byte[] buff = "".getBytes();
                int attempt = 0;
                try {
                    // 最多读取两次，直到数据长度达到页面记录的长度
                    while (buff.length < pageRecord.getLength() && attempt < 2) {
                        // An exception from readFile ends the loop, and buff keeps the last
                        // successful read.
                        buff = CacheFileUtil.readFile(activity, picName);
                        attempt++;
                    }
                    Log.e("readFile", "============================");
                    Log.e("readFile", "download img " + picName);
                    Log.e("readFile", "buff length is " + buff.length);
                    Log.e("readFile", "file size is " + buff.length);
                    Log.e("readFile", "============================");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In region view a fresh plain pageView is built from the decoded page before
                // showOrWait posts the wait message.
                if (buff != null) {
                    currentBitmap = pageSource.decodeBitmap(buff, 0, buff.length);
                    if (!wholePage) {
                        Bitmap pageBmp = currentBitmap;
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), pageBmp);
                        if (pageView != null) {
                            pageLayer.removeView(((ImageView) findViewById(lastViewId)));
                        }
                        pageView = new ImageView(activity);
                        pageView.setId(viewIdCounter);
                        pageView.setBackgroundDrawable(drawable);
                        pageLayer.addView(pageView);
                        lastViewId = viewIdCounter;
                        viewIdCounter++;
                    }
                    if (!downloading) {
                        // Queue the neighbour in the travel direction. Moving forward from page 4
                        // sets downloadIndex 5, which reads pageInfos index 4 and pageConfigs
                        // index 5.
                        if (backward) {
                            downloadIndex = page - 1;
                        } else {
                            downloadIndex = page + 1;
                        }
                        // Playing starts only if it is not already on; downloading is set only
                        // together with it.
                        if (!pageSource.isPlaying()) {
                            downloading = true;
                            pageSource.setPlaying(true);
                        }
                    }
                    // After showing, load state 2 is reported along with the 1-based position.
                    showOrWait();
                    listener.setLoadState(2);
                    listener.updateFrameRange(pageIndex + 1, pageCount);
                }
            } else if (!downloading) {
                // For a page that is not current, a download is scheduled only when the previous
                // downloadIndex lies strictly between 0 and totalPages.
                totalPages = pageSource.getFrameCount();
                if (downloadIndex < totalPages && downloadIndex > 0) {
                    if (backward) {
                        downloadIndex = page - 1;
                    } else {
                        downloadIndex = page + 1;
                    }
                    if (!pageSource.isPlaying()) {
                        downloading = true;
                        pageSource.setPlaying(true);
                    }
                }
            }
        }
    }

    /**
     * 校验下载的页面数据长度，完整时写入缓存，然后通知界面。
     */
    private void saveAndNotify(byte[] buff) {
        // Nothing happens before the page list exists.
        if (pageInfos.size() != 0) {
            try {
                // downloadIndex is 1-based, matching the two index schemes of pageInfos and
                // pageConfigs.
                String picName = ((PageInfo) pageInfos.get(downloadIndex - 1)).fileName;
                FrameInfo pageRecord = (FrameInfo) pageConfigs.get(downloadIndex);
                Log.e("111111111", "***********************************");
                Log.e("111111111", "imageBuff length is " + buff.length);
                Log.e("111111111", "config data length is " + pageRecord.getLength());
                Log.e("111111111", "downloadPageIndex is " + downloadIndex);
                Log.e("111111111", "p2fConfigList size is " + pageConfigs.size());
                Log.e("111111111", "***********************************");
                boolean sizeValid = false;
                // A buffer is accepted at record length plus one, or at exactly record length only
                // for the last record. For a 52000-byte record, 52001 is stored; 52000 is stored
                // only when downloadIndex equals pageConfigs.size() - 1.
                if (buff.length == pageRecord.getLength() + 1) {
                    sizeValid = true;
                } else {
                    if ((downloadIndex == pageConfigs.size() - 1) && buff.length == pageRecord.getLength()) {
                        sizeValid = true;
                    }
                }
                if (sizeValid) {
                    Log.e("111111111", "================================");
                    Log.e("111111111", "save img is " + picName);
                    Log.e("111111111", "downloadPageIndex2 is " + downloadIndex);
                    Log.e("111111111", "================================");
                    CacheFileUtil.saveFile(activity, picName, buff);

                    // idle is restored so downloadNext may pick the next page. During navigation,
                    // return skips clearing downloading and skips message 6.
                    idle = true;
                    if (navigating) {
                        return;
                    }
                    downloading = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Message 6 carries the 1-based index under the key downloadPageIndex and is posted
            // whether or not the buffer was accepted, unless the navigation return above was
            // taken.
            try {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("downloadPageIndex", downloadIndex);
                msg.what = 6;
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ======================== 外部 API ========================

    /**
     * 接收下载到的页面数据；loadStage 为 1 时先读取页面配置。
     *
     * @param buff 页面数据
     */
    public void onDataReady(byte[] buff) {
        if (this.loadStage == 1) {
            // Stage 1 loads both lists from pageSource and switches to stage 2, so later buffers
            // go straight to saveAndNotify.
            pageConfigs = pageSource.getFrameInfos();
            pageInfos = pageSource.getPageInfos();
            this.loadStage = 2;
            totalPages = pageSource.getFrameCount();
            // The starting page is clamped to 0..pageCount-1; with 20 pages, 25 becomes 19 and -2
            // becomes 0.
            startPage = pageSource.getCurrentPage();
            if (startPage < 0) {
                startPage = 0;
            } else if (startPage > pageCount - 1) {
                startPage = pageCount - 1;
            }

            // A start page outside the frame count drops this first buffer without saving it.
            if (startPage < totalPages && startPage > -1) {
                // From page 0 the download index steps by direction from its current value, 0
                // after resetState, so forward gives 1. Otherwise it becomes the 1-based start
                // page, and the view also moves to that page.
                if (startPage == 0) {
                    if (backward) {
                        downloadIndex = downloadIndex - 1;
                    } else {
                        downloadIndex = downloadIndex + 1;
                    }
                } else {
                    downloadIndex = startPage + 1;
                    pageIndex = startPage;
                }
                saveAndNotify(buff);
            }
        } else if (this.loadStage == 2) {
            // At stage 0 or any other value the buffer is ignored.
            saveAndNotify(buff);
        }
    }

    /**
     * 空闲时确定下一个要下载的页面，已缓存则跳过，否则请求其数据范围。
     */
    public void downloadNext() {
        // Only one decision runs at a time: idle is cleared here and set again only on a cache
        // hit, on the stop path, or when saveAndNotify accepts a buffer.
        if (idle) {
            idle = false;
            totalPages = pageSource.getFrameCount();
            // A pending start page wins once; otherwise the most recently requested page is popped
            // from pageStack.
            if (startPage != 0) {
                downloadIndex = startPage + 1;
                startPage = 0;
            } else if (pageStack.size() != 0) {
                downloadIndex = (Integer) pageStack.get(pageStack.size() - 1);
                pageStack.remove(pageStack.size() - 1);
            }
            // An index of 0 or equal to totalPages stops playback without fetching.
            if (downloadIndex != totalPages && downloadIndex != 0) {
                String picName = ((PageInfo) pageInfos.get(downloadIndex - 1)).fileName;

                try {
                    // A page already in the cache is skipped by stepping one page in the travel
                    // direction, and idle is restored so the next call continues from there.
                    if (CacheFileUtil.fileExists(activity, picName)) {
                        downloading = false;
                        if (downloadIndex < totalPages && downloadIndex > 0) {
                            if (forward) {
                                downloadIndex = downloadIndex + 1;
                            } else {
                                downloadIndex = downloadIndex - 1;
                            }
                        }
                        idle = true;
                    } else {
                        // For a page not in the cache, its byte range is sent. Start 10240 and
                        // length 52000 give the range 10240 to 62240, and idle stays false until
                        // saveAndNotify accepts the data.
                        FrameInfo pageRecord = (FrameInfo) pageConfigs.get(downloadIndex);
                        downloadStart = pageRecord.start;
                        int start = downloadStart;
                        downloadEnd = pageRecord.length + start;
                        Log.e("111111111", "downloadPageIndex is " + downloadIndex);
                        listener.sendWatchRecord(downloadStart, downloadEnd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.pageSource.setPlaying(false);
                downloading = false;
                idle = true;
            }
            // Playback is switched off at the end of every decision, including after a request has
            // just been sent.
            this.pageSource.setPlaying(false);
        }
    }

    /**
     * Adds five full-size layers to the container in order, so each later layer draws above the
     * earlier ones. Page views go only into the first; each of the other four holds one ImageView.
     */
    private void buildLayers(Context ctx, RelativeLayout container,
                             int layoutWidth, int layoutHeight) {
        pageLayer = new RelativeLayout(ctx);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        pageLayer.setLayoutParams(params);
        container.addView(pageLayer);

        RelativeLayout appLayer = new RelativeLayout(ctx);
        appLayer.setLayoutParams(
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        container.addView(appLayer);
        layerOne = new ImageView(ctx);
        layerOne.setLayoutParams(
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        appLayer.addView(layerOne);

        RelativeLayout watermarkLayer = new RelativeLayout(ctx);
        watermarkLayer.setLayoutParams(
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        container.addView(watermarkLayer);
        layerTwo = new ImageView(ctx);
        layerTwo.setLayoutParams(
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        watermarkLayer.addView(layerTwo);

        RelativeLayout navLayer = new RelativeLayout(ctx);
        navLayer.setLayoutParams(
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        container.addView(navLayer);
        layerThree = new ImageView(ctx);
        layerThree.setLayoutParams(
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        navLayer.addView(layerThree);

        RelativeLayout overlayLayer = new RelativeLayout(ctx);
        overlayLayer.setLayoutParams(
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        container.addView(overlayLayer);
        layerFour = new ImageView(ctx);
        layerFour.setLayoutParams(
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        overlayLayer.addView(layerFour);
    }

    /**
     * Start state: first page, forward, whole-page view and no vertical stepping.
     */
    private void resetState() {
        downloadIndex = 0;
        pageIndex = 0;
        forward = true;
        bouncing = false;
        wholePage = true;
        foldProgress = 0;
        edgeReached = false;
    }

    private void layoutBounds() {
        // Landscape fits pages into a centred column of width landscapeWidth with a one-pixel
        // inset. On 1920x1080 the column is 607.5 wide, so fitRect is left 657.25, width 605.5,
        // height 1078.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewBounds.setLeft(0f);
            viewBounds.setTop(0f);
            viewBounds.setWidth(viewWidth);
            viewBounds.setHeight(viewHeight);
            landscapeWidth = (viewBounds.getHeight() / viewBounds.getWidth()) * viewBounds.getHeight();
            fitRect.setLeft((viewBounds.getWidth() - landscapeWidth) / 2 + 1);
            fitRect.setTop(1);
            fitRect.setWidth(landscapeWidth - 2);
            fitRect.setHeight(viewBounds.getHeight() - 2);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewBounds.setLeft(0);
            viewBounds.setTop(0);
            viewBounds.setWidth(viewWidth);
            viewBounds.setHeight(viewHeight);
            fitRect.setLeft(1);
            fitRect.setTop(1);
            fitRect.setWidth(viewBounds.getWidth() - 2);
            fitRect.setHeight(viewBounds.getHeight() - 2);
        }
    }

    /**
     * 屏幕方向改变后重新计算边界并重绘当前页。
     */
    private void relayout() {
        // Rotation handler body: viewBounds uses the stored sizes as given when the orientation
        // matches the one at init, and swapped otherwise, so a 1080x1920 init becomes 1920x1080 in
        // landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewBounds.setLeft(0f);
            viewBounds.setTop(0f);
            if (landscape == 1) {
                viewBounds.setWidth(viewWidth);
                viewBounds.setHeight(viewHeight);
            } else {
                viewBounds.setWidth(viewHeight);
                viewBounds.setHeight(viewWidth);
            }

            landscapeWidth = (viewBounds.getHeight() / viewBounds.getWidth()) * viewBounds.getHeight();
            fitRect.setLeft((viewBounds.getWidth() - landscapeWidth) / 2 + 1);
            fitRect.setTop(1);
            fitRect.setWidth(landscapeWidth - 2);
            fitRect.setHeight(viewBounds.getHeight() - 2);
            // In whole-page view with a bitmap, prevRect gets an approximate rect for the overlay
            // refresh.
            if (wholePage) {
                Bitmap pageBmp = currentBitmap;
                if (pageBmp != null) {
                    prevRect.setLeft((fitRect.width - pageBmp.getWidth()) / 2 + fitRect.left);
                    prevRect.setTop(1);
                    prevRect.setWidth(pageBmp.getWidth() / 2);
                    prevRect.setHeight(fitRect.height - 1);
                    int pageStatus = ((PageInfo) pageInfos.get(pageIndex)).viewState;
                    // A zoomed page is refitted and then replayed with rebuilding set. rebuilding
                    // is set after showCurrentPage because showCurrentPage clears it.
                    if (pageStatus == stateZoomed) {
                        showCurrentPage();
                        rebuilding = true;
                        playCurrent();
                    } else {
                        showOrWait();
                    }
                }

            } else {
                // In region view the page is reset to fitRect and marked undecoded, so its regions
                // are rebuilt for the new size.
                pageRect.setLeft(fitRect.getLeft());
                pageRect.setTop(fitRect.getTop());
                pageRect.setWidth(fitRect.getWidth());
                pageRect.setHeight(fitRect.getHeight());
                ((PageInfo) pageInfos.get(pageIndex)).decoded = false;
                prevRect.setLeft(fitRect.getLeft());
                prevRect.setTop(fitRect.getTop());
                prevRect.setWidth(fitRect.getWidth());
                prevRect.setHeight(fitRect.getHeight());
                showCurrentPage();
                showOrWait();
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewBounds.setLeft(0f);
            viewBounds.setTop(0f);
            // Portrait mirror of the landscape branch, with the swap decided against landscape ==
            // 0.
            if (landscape == 0) {
                viewBounds.setWidth(viewWidth);
                viewBounds.setHeight(viewHeight);
            } else {
                viewBounds.setWidth(viewHeight);
                viewBounds.setHeight(viewWidth);
            }

            fitRect.setLeft(1);
            fitRect.setTop(1);
            fitRect.setWidth(viewBounds.getWidth() - 2);
            fitRect.setHeight(viewBounds.getHeight() - 2);
            if (wholePage) {
                Bitmap pageBmp = currentBitmap;
                if (pageBmp != null) {
                    prevRect.setLeft((fitRect.width - pageBmp.getWidth()) / 2 + fitRect.left);
                    prevRect.setTop(1);
                    prevRect.setWidth(pageBmp.getWidth() / 2);
                    prevRect.setHeight(fitRect.height - 1);
                    int pageStatus = ((PageInfo) pageInfos.get(pageIndex)).viewState;
                    if (pageStatus == stateZoomed) {
                        showCurrentPage();
                        rebuilding = true;
                        playCurrent();
                    } else {
                        showOrWait();
                    }
                }
            } else {
                pageRect.setLeft(fitRect.getLeft());
                pageRect.setTop(fitRect.getTop());
                pageRect.setWidth(fitRect.getWidth());
                pageRect.setHeight(fitRect.getHeight());
                ((PageInfo) pageInfos.get(pageIndex)).decoded = false;
                prevRect.setLeft(fitRect.getLeft());
                prevRect.setTop(fitRect.getTop());
                prevRect.setWidth(fitRect.getWidth());
                prevRect.setHeight(fitRect.getHeight());
                showCurrentPage();
                showOrWait();
            }
        }
    }

    // ======================== 翻页（画格模式） ========================

    private void retreatRegionMode() {
        // On the first frame of the first page, in whole-page view and not zoomed, only load state
        // 4 is reported and nothing moves.
        if (regionIndex == 0
                && pageIndex == 0
                && !edgeReached
                && wholePage) {
            listener.setLoadState(4);
        } else {
            // In region view the frame steps back; stepping before frame 0 gives -1, which
            // switches the same page to whole-page view.
            if (!wholePage) {
                regionIndex = regionIndex - 1;
            }
            boolean hasBitmap = false;
            if (regionIndex == -1 && !wholePage) {
                wholePage = true;
                regionIndex = 0;
                ((PageInfo) pageInfos.get(pageIndex)).decoded = false;
                hasBitmap = true;
            } else {
                // In whole-page view on frame 0, a page scrolled down by more than two pixels
                // keeps stepping instead of changing page. A top of -640 against fitRect top 1
                // differs by 641.
                if (regionIndex == 0 && wholePage) {
                    if (Math.round(pageRect.top) < Math.round(fitRect.top) &&
                            Math.abs(Math.round(pageRect.top) - Math.round(fitRect.top)) > 2) {
                        bouncing = true;
                        reverse = false;
                        settling = true;
                    } else {
                        reverse = true;
                        settling = false;
                        bouncing = false;
                        foldProgress = 0;

                        // A zoomed page at the edge first shrinks back through inTransition rather
                        // than moving to the previous page.
                        if (((PageInfo) pageInfos.get(pageIndex)).viewState == stateZoomed && edgeReached) {
                            inTransition = true;
                            bouncing = false;
                            reverse = false;
                            settling = true;
                        } else {
                            // Moving to the previous page: one with more than one frame opens at
                            // its last frame in region view from a fitted rect; otherwise it opens
                            // whole, marked edgeReached.
                            pageIndex = pageIndex - 1;
                            if (pageIndex > -1) {
                                if (((PageInfo) pageInfos.get(pageIndex)).frameNum > 1) {
                                    pageRect.setLeft(fitRect.left);
                                    pageRect.setTop(fitRect.top);
                                    pageRect.setWidth(fitRect.width);
                                    pageRect.setHeight(fitRect.height);
                                    regionIndex = ((PageInfo) pageInfos.get(pageIndex)).frameNum - 1;
                                    ((PageInfo) pageInfos.get(pageIndex)).decoded = false;
                                    wholePage = false;
                                } else {
                                    edgeReached = true;
                                    regionIndex = 0;
                                    wholePage = true;
                                }
                                hasBitmap = true;
                            } else {
                                // Going back from page 0 clamps to page 0 and either leaves region
                                // view or decides the stepping direction from the page's vertical
                                // position.
                                pageIndex = 0;
                                regionIndex = 0;
                                if (!wholePage) {
                                    wholePage = true;
                                } else {
                                    if (pageRect.top < fitRect.top) {
                                        bouncing = true;
                                        reverse = false;
                                        settling = true;
                                    } else {
                                        reverse = true;
                                        settling = false;
                                        bouncing = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            String picName = ((PageInfo) pageInfos.get(pageIndex)).fileName;
            boolean hasFile = false;
            // The bitmap is reread only when the page or view changed (hasBitmap). A null read
            // returns with the indices already moved.
            if (CacheFileUtil.fileExists(activity, picName)) {
                hasFile = true;
                byte[] buff = null;
                if (hasBitmap) {
                    try {
                        buff = CacheFileUtil.readFile(activity, picName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (buff == null) {
                        return;
                    }
                    this.currentBitmap = this.pageSource.decodeBitmap(buff, 0, buff.length);
                }
            }

            // Whole-page view refits fitRect for the orientation and plays; region view rebuilds
            // the plain view and posts the wait message. A page missing from the cache is
            // requested instead.
            if (hasFile) {
                if (wholePage) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        fitRect.setLeft(1);
                        fitRect.setTop(1);
                        fitRect.setWidth(viewBounds.width - 2);
                        fitRect.setHeight(viewBounds.height - 2);
                    } else {
                        fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                        fitRect.setTop(1);
                        fitRect.setWidth(landscapeWidth - 2);
                        fitRect.setHeight(viewBounds.height - 2);
                    }
                    this.playCurrent();
                } else {
                    Bitmap pageBmp = currentBitmap;
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), pageBmp);
                    if (pageView != null) {
                        pageLayer.removeView(((ImageView) findViewById(lastViewId)));
                    }
                    pageView = new ImageView(activity);
                    pageView.setId(viewIdCounter);
                    pageView.setBackgroundDrawable(drawable);
                    pageLayer.addView(pageView);
                    lastViewId = viewIdCounter;
                    viewIdCounter++;
                    notifyWait();
                }
            } else {
                requestDownload(pageIndex);
            }
        }
    }

    /**
     * 请求下载缺少缓存的页面。
     */
    private void requestDownload(int page) {
        // Reports load state 1 and queues the page as 1-based: pageIndex 6 pushes 7, which
        // downloadNext later pops and reads as pageInfos index 6.
        listener.setLoadState(1);
        downloading = true;
        pageStack.add(Integer.valueOf(page + 1));
        if (!pageSource.isPlaying()) {
            pageSource.setPlaying(true);
        }
    }

    // ======================== 翻页（整页模式） ========================

    private void retreatPageMode() {
        // Page mode has no frames to step through; page 0 only reports load state 4.
        if (pageIndex == 0) {
            listener.setLoadState(4);
        } else {
            pageIndex = pageIndex - 1;
            regionIndex = 0;
            String picName = ((PageInfo) pageInfos.get(pageIndex)).fileName;
            boolean hasFile = false;
            if (CacheFileUtil.fileExists(activity, picName)) {
                hasFile = true;
                byte[] buff = null;
                try {
                    buff = CacheFileUtil.readFile(activity, picName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed read returns after pageIndex has already moved back, while the previous
                // bitmap is still held.
                if (buff == null) {
                    return;
                }
                this.currentBitmap = this.pageSource.decodeBitmap(buff, 0, buff.length);
            }
            if (hasFile) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    fitRect.setLeft(1);
                    fitRect.setTop(1);
                    fitRect.setWidth(viewBounds.width - 2);
                    fitRect.setHeight(viewBounds.height - 2);
                } else {
                    fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                    fitRect.setTop(1);
                    fitRect.setWidth(landscapeWidth - 2);
                    fitRect.setHeight(viewBounds.height - 2);
                }
                this.playCurrent();
            } else {
                requestDownload(pageIndex);
            }
        }
    }

    private void advancePageMode() {
        // The last page reports load state 3 instead of advancing.
        if (pageIndex == pageCount - 1) {
            listener.setLoadState(3);
        } else {
            if (!skipNext) {
                pageIndex = pageIndex + 1;
            } else {
                skipNext = false;
            }
            ((PageInfo) pageInfos.get(pageIndex)).viewState = stateWholePage;
            // Each page entered in page mode is reset to whole-page view at frame 0 before it is
            // read.
            wholePage = true;
            regionIndex = 0;
            String picName = ((PageInfo) pageInfos.get(pageIndex)).fileName;
            boolean hasFile = false;
            if (CacheFileUtil.fileExists(activity, picName)) {
                hasFile = true;
                byte[] buff = null;
                try {
                    buff = CacheFileUtil.readFile(activity, picName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (buff == null) {
                    return;
                }
                this.currentBitmap = this.pageSource.decodeBitmap(buff, 0, buff.length);
                if (currentBitmap == null) {
                    return;
                }

            }
            if (hasFile) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    fitRect.setLeft(1);
                    fitRect.setTop(1);
                    fitRect.setWidth(viewBounds.width - 2);
                    fitRect.setHeight(viewBounds.height - 2);
                } else {
                    fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                    fitRect.setTop(1);
                    fitRect.setWidth(landscapeWidth - 2);
                    fitRect.setHeight(viewBounds.height - 2);
                }
                this.playCurrent();
            } else {
                requestDownload(pageIndex);
            }
        }
    }

    // ======================== 翻页（自动模式） ========================

    private void advanceAutoMode() {
        // End is reached in three cases: the last frame of the last page; the last page scrolled
        // to within two pixels of its bottom while stepping; or a frameless last page in
        // whole-page view with a narrow margin and no stepping. Each case reports load state 3.
        if ((regionIndex == ((PageInfo) pageInfos.get(pageIndex)).frameNum - 1 &&
                pageIndex == pageCount - 1) ||
                (pageIndex == pageCount - 1 &&
                        Math.abs(Math.round(pageRect.top + pageRect.height) - Math.round(fitRect.top + fitRect.height)) <= 2 &&
                        bouncing) ||
                (wholePage &&
                        pageIndex == pageCount - 1 && ((PageInfo) pageInfos.get(pageIndex)).frameNum == 0 &&
                        (pageRect.left - fitRect.left) / fitRect.width < edgeFraction && !bouncing)) {
            listener.setLoadState(3);
        } else {
            // In region view the frame index grows by one but stops at frameNum, which signals the
            // move past the last frame.
            if (!wholePage) {
                if (regionIndex < ((PageInfo) pageInfos.get(pageIndex)).frameNum) {
                    regionIndex = regionIndex + 1;
                }
            }
            boolean hasBitmap = false;
            // Leaving the last region opens the next page. It enters region mode (stateRegions)
            // when it has frames, otherwise whole-page mode. skipNext consumes one advance without
            // moving.
            if (regionIndex >= ((PageInfo) pageInfos.get(pageIndex)).frameNum && regionIndex > 0) {
                // A new page starts with stepping, edge and zoom state reset.
                foldProgress = 0;
                reverse = false;
                settling = true;
                bouncing = false;
                edgeReached = false;
                if (!skipNext) {
                    pageIndex = pageIndex + 1;
                } else {
                    skipNext = false;
                }
                if (((PageInfo) pageInfos.get(pageIndex)).frameNum > 0) {
                    ((PageInfo) pageInfos.get(pageIndex)).viewState = stateRegions;
                    wholePage = false;
                } else {
                    wholePage = true;
                }

                regionIndex = 0;
                ((PageInfo) pageInfos.get(pageIndex)).decoded = false;
                hasBitmap = true;
            } else {
                // On a page with fewer than two frames, or one with no frames at frame 0, a whole
                // page that still extends below fitRect keeps stepping. For example, top -500 with
                // height 3018 ends at 2518, past 1919.
                if ((regionIndex >= ((PageInfo) pageInfos.get(pageIndex)).frameNum && regionIndex == 0) ||
                        ((PageInfo) pageInfos.get(pageIndex)).frameNum < 2) {
                    if (Math.round(pageRect.top + pageRect.height) > Math.round(fitRect.top + fitRect.height) &&
                            wholePage) {
                        bouncing = true;
                        reverse = true;
                        settling = false;
                    } else {
                        // The edge test compares the page's left margin to fitRect width. With
                        // width 1078, a margin of 100 gives 0.093 and the page changes; a margin
                        // of 289 gives 0.268 and the current page is zoomed instead (edgeReached,
                        // stateZoomed).
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            fitRect.setLeft(1);
                            fitRect.setTop(1);
                            fitRect.setWidth(viewBounds.width - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                        } else {
                            fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                            fitRect.setTop(1);
                            fitRect.setWidth(landscapeWidth - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                        }
                        // 检查是否跳至下一页
                        if ((pageRect.left - fitRect.left) / fitRect.width < edgeFraction) {
                            foldProgress = 0;
                            reverse = false;
                            settling = true;
                            bouncing = false;
                            // Region and whole-page state for the new page is chosen from its
                            // frame count, and pageRect is reset to fitRect.
                            if (!noAdvance) {
                                pageIndex = pageIndex + 1;
                            }
                            regionIndex = 0;
                            if (((PageInfo) pageInfos.get(pageIndex)).frameNum > 0) {
                                ((PageInfo) pageInfos.get(pageIndex)).viewState = stateRegions;
                                wholePage = false;
                            } else {
                                ((PageInfo) pageInfos.get(pageIndex)).viewState = stateWholePage;
                                wholePage = true;
                            }
                            ((PageInfo) pageInfos.get(pageIndex)).decoded = false;
                            pageRect.setLeft(fitRect.left);
                            pageRect.setTop(fitRect.top);
                            pageRect.setWidth(fitRect.width);
                            pageRect.setHeight(fitRect.height);
                            hasBitmap = true;
                        } else {
                            // A wide margin zooms the current page instead of flipping it, marking
                            // it stateZoomed.
                            edgeReached = true;
                            bouncing = false;
                            reverse = true;
                            settling = false;
                            ((PageInfo) pageInfos.get(pageIndex)).viewState = stateZoomed;
                            wholePage = true;
                        }
                    }
                } else {
                    // A page with two or more frames that still has frames left stays in region
                    // view.
                    wholePage = false;
                }
            }
            String picName = ((PageInfo) pageInfos.get(pageIndex)).fileName;
            boolean hasFile = false;
            if (CacheFileUtil.fileExists(activity, picName)) {
                hasFile = true;
                byte[] buff = null;
                // Only a page or view change (hasBitmap) rereads the file, and a failed read or
                // decode returns early.
                if (hasBitmap) {
                    try {
                        buff = CacheFileUtil.readFile(activity, picName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (buff == null) {
                        return;
                    }
                    this.currentBitmap = this.pageSource.decodeBitmap(buff, 0, buff.length);
                    if (this.currentBitmap == null) {
                        return;
                    }
                }

            }
            if (hasFile) {
                if (wholePage) {
                    Bitmap pageBmp = currentBitmap;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Unless stepping, the page is refitted to the bitmap and centred in
                        // viewBounds, and the margin test then decides between a plain whole page
                        // and a zoom.
                        if (!bouncing) {
                            fitRect.setLeft(1);
                            fitRect.setTop(1);
                            fitRect.setWidth(viewBounds.width - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                            float hScale = fitRect.width / pageBmp.getWidth();
                            float vScale = fitRect.height / pageBmp.getHeight();
                            float iScale;
                            if (hScale < vScale) {
                                iScale = hScale;
                            } else {
                                iScale = vScale;
                            }
                            pageRect.setLeft((viewBounds.width - (pageBmp.getWidth() * iScale)) / 2);
                            pageRect.setTop((viewBounds.height - (pageBmp.getHeight() * iScale)) / 2);
                            pageRect.setWidth(pageBmp.getWidth() * iScale);
                            pageRect.setHeight(pageBmp.getHeight() * iScale);
                        }
                        if ((pageRect.left - fitRect.left) / fitRect.width < edgeFraction && !edgeReached) {
                            fitRect.setLeft(1);
                            fitRect.setTop(1);
                            fitRect.setWidth(viewBounds.width - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                            ((PageInfo) pageInfos.get(pageIndex)).viewState = stateWholePage;
                        } else {
                            fitRect.setLeft(1);
                            fitRect.setTop(1);
                            fitRect.setWidth(viewBounds.width - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                            if (!bouncing) {
                                edgeReached = true;
                                bouncing = false;
                                reverse = true;
                                settling = false;
                                ((PageInfo) pageInfos.get(pageIndex)).viewState = stateZoomed;
                            }
                        }
                        // A plain view is rebuilt only when a freshly read page has just been
                        // zoomed, so animatePageFit starts from the fitted rect.
                        if (edgeReached && !bouncing && hasBitmap) {
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), pageBmp);
                            if (pageView != null) {
                                pageLayer.removeView(((ImageView) findViewById(lastViewId)));
                            }
                            pageView = new ImageView(activity);
                            pageView.setId(viewIdCounter);
                            pageLayer.addView(pageView);
                            float left = pageRect.getLeft();
                            float top = pageRect.getTop();
                            float right = left + pageRect.getWidth();
                            float bottom = top + pageRect.getHeight();
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) pageRect.getWidth(), (int) pageRect.getHeight());
                            params.setMargins((int) left, (int) top, 0, 0);
                            pageView.setLayoutParams(params);
                            pageView.layout((int) left, (int) top, (int) right, (int) bottom);
                            pageView.setBackgroundDrawable(drawable);
                            lastViewId = viewIdCounter;
                            viewIdCounter++;
                        }

                    } else {
                        // Landscape mirror using the centred column for fitRect.
                        if (!bouncing) {
                            fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                            fitRect.setTop(1);
                            fitRect.setWidth(landscapeWidth - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                            float hScale = fitRect.width / pageBmp.getWidth();
                            float vScale = fitRect.height / pageBmp.getHeight();
                            float iScale;
                            if (hScale < vScale) {
                                iScale = hScale;
                            } else {
                                iScale = vScale;
                            }
                            pageRect.setLeft((viewBounds.width - (pageBmp.getWidth() * iScale)) / 2);
                            pageRect.setTop((viewBounds.height - (pageBmp.getHeight() * iScale)) / 2);
                            pageRect.setWidth(pageBmp.getWidth() * iScale);
                            pageRect.setHeight(pageBmp.getHeight() * iScale);
                        }
                        if ((pageRect.left - fitRect.left) / fitRect.width < edgeFraction && !edgeReached) {
                            fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                            fitRect.setTop(1);
                            fitRect.setWidth(landscapeWidth - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                            ((PageInfo) pageInfos.get(pageIndex)).viewState = stateWholePage;
                        } else {
                            fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                            fitRect.setTop(1);
                            fitRect.setWidth(landscapeWidth - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                            if (!bouncing) {
                                edgeReached = true;
                                bouncing = false;
                                reverse = true;
                                settling = false;
                                ((PageInfo) pageInfos.get(pageIndex)).viewState = stateZoomed;
                            }
                        }
                        if (edgeReached && !bouncing && hasBitmap) {
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), pageBmp);
                            if (pageView != null) {
                                pageLayer.removeView(((ImageView) findViewById(lastViewId)));
                            }
                            pageView = new ImageView(activity);
                            pageView.setId(viewIdCounter);
                            pageLayer.addView(pageView);
                            float left = pageRect.getLeft();
                            float top = pageRect.getTop();
                            float right = left + pageRect.getWidth();
                            float bottom = top + pageRect.getHeight();
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) pageRect.getWidth(), (int) pageRect.getHeight());
                            params.setMargins((int) left, (int) top, 0, 0);
                            pageView.setLayoutParams(params);
                            pageView.layout((int) left, (int) top, (int) right, (int) bottom);
                            pageView.setBackgroundDrawable(drawable);
                            lastViewId = viewIdCounter;
                            viewIdCounter++;
                        }
                    }
                    // playCurrent posts the message chosen by the flags set above.
                    this.playCurrent();
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        fitRect.setLeft(1);
                        fitRect.setTop(1);
                        fitRect.setWidth(viewBounds.width - 2);
                        fitRect.setHeight(viewBounds.height - 2);
                    } else {
                        fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                        fitRect.setTop(1);
                        fitRect.setWidth(landscapeWidth - 2);
                        fitRect.setHeight(viewBounds.height - 2);
                    }
                    // A new page in region view starts from fitRect with a new plain view before
                    // waiting.
                    if (hasBitmap) {
                        pageRect.setLeft(fitRect.left);
                        pageRect.setTop(fitRect.top);
                        pageRect.setWidth(fitRect.width);
                        pageRect.setHeight(fitRect.height);
                        Bitmap pageBmp = currentBitmap;
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), pageBmp);
                        if (pageView != null) {
                            pageLayer.removeView(((ImageView) findViewById(lastViewId)));
                        }
                        pageView = new ImageView(activity);
                        pageView.setId(viewIdCounter);
                        pageView.setBackgroundDrawable(drawable);
                        pageLayer.addView(pageView);
                        lastViewId = viewIdCounter;
                        viewIdCounter++;
                    }

                    notifyWait();

                }
            } else {
                requestDownload(pageIndex);
            }
        }
    }

    private void retreatAutoMode() {
        // The first frame of the first page, in whole-page view or in region view on a page with
        // frames, reports load state 4.
        if ((regionIndex == 0 && pageIndex == 0 && !edgeReached && wholePage) ||
                (!wholePage && regionIndex == 0 && pageIndex == 0 &&
                        ((PageInfo) pageInfos.get(pageIndex)).frameNum > 0)) {
            listener.setLoadState(4);
        } else {
            if (!wholePage) {
                regionIndex = regionIndex - 1;
            }
            boolean hasBitmap = false;
            // Unlike the region stepper, stepping back before frame 0 goes straight to the
            // previous page rather than to the same page's whole view.
            if (regionIndex == -1 && !wholePage) {
                wholePage = true;
                regionIndex = 0;
                pageIndex = pageIndex - 1;
                if (pageIndex > -1) {
                    // A previous page with more than one frame opens at its last frame.
                    if (((PageInfo) pageInfos.get(pageIndex)).frameNum > 1) {
                        pageRect.setLeft(fitRect.left);
                        pageRect.setTop(fitRect.top);
                        pageRect.setWidth(fitRect.width);
                        pageRect.setHeight(fitRect.height);
                        regionIndex = ((PageInfo) pageInfos.get(pageIndex)).frameNum - 1;
                        ((PageInfo) pageInfos.get(pageIndex)).decoded = false;
                        wholePage = false;
                    } else {
                        edgeReached = true;
                        regionIndex = 0;
                        wholePage = true;
                    }
                } else {
                    // Going back from page 0 clamps the index to 0.
                    pageIndex = 0;
                    regionIndex = 0;
                    if (!wholePage) {
                        wholePage = true;
                    } else {
                        if (pageRect.top < fitRect.top) {
                            bouncing = true;
                            reverse = false;
                            settling = true;
                        } else {
                            reverse = true;
                            settling = false;
                            bouncing = false;
                        }
                    }
                }
                // The page is marked for rereading and region rebuilding after the index settles,
                // even when it was clamped to page 0.
                hasBitmap = true;
                ((PageInfo) pageInfos.get(pageIndex)).decoded = false;
            } else {
                if (regionIndex == 0 && wholePage) {
                    if (Math.round(pageRect.top) < Math.round(fitRect.top) &&
                            Math.abs(Math.round(pageRect.top) - Math.round(fitRect.top)) > 2) {
                        bouncing = true;
                        reverse = false;
                        settling = true;
                    } else {
                        reverse = true;
                        settling = false;
                        bouncing = false;
                        foldProgress = 0;
                        // From a whole page on frame 0, any previous page with at least one frame
                        // opens at its last frame; here the test is frameNum > 0.
                        pageIndex = pageIndex - 1;
                        if (pageIndex > -1) {
                            if (((PageInfo) pageInfos.get(pageIndex)).frameNum > 0) {
                                pageRect.setLeft(fitRect.left);
                                pageRect.setTop(fitRect.top);
                                pageRect.setWidth(fitRect.width);
                                pageRect.setHeight(fitRect.height);
                                regionIndex = ((PageInfo) pageInfos.get(pageIndex)).frameNum - 1;
                                ((PageInfo) pageInfos.get(pageIndex)).decoded = false;
                                wholePage = false;
                            } else {
                                edgeReached = true;
                                regionIndex = 0;
                                wholePage = true;
                            }
                            hasBitmap = true;
                        } else {
                            pageIndex = 0;
                            regionIndex = 0;
                            if (!wholePage) {
                                wholePage = true;
                            } else {
                                if (pageRect.top < fitRect.top) {
                                    bouncing = true;
                                    reverse = false;
                                    settling = true;
                                } else {
                                    reverse = true;
                                    settling = false;
                                    bouncing = false;
                                }
                            }
                        }
                    }
                }
            }
            String picName = ((PageInfo) pageInfos.get(pageIndex)).fileName;
            boolean hasFile = false;
            if (CacheFileUtil.fileExists(activity, picName)) {
                hasFile = true;
                byte[] buff = null;
                if (hasBitmap) {
                    try {
                        buff = CacheFileUtil.readFile(activity, picName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (buff == null) {
                        return;
                    }
                    this.currentBitmap = this.pageSource.decodeBitmap(buff, 0, buff.length);
                }
            }
            if (hasFile) {
                if (wholePage) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        fitRect.setLeft(1);
                        fitRect.setTop(1);
                        fitRect.setWidth(viewBounds.width - 2);
                        fitRect.setHeight(viewBounds.height - 2);
                    } else {
                        fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                        fitRect.setTop(1);
                        fitRect.setWidth(landscapeWidth - 2);
                        fitRect.setHeight(viewBounds.height - 2);
                    }
                    playCurrent();
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        fitRect.setLeft(1);
                        fitRect.setTop(1);
                        fitRect.setWidth(viewBounds.width - 2);
                        fitRect.setHeight(viewBounds.height - 2);
                    } else {
                        fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                        fitRect.setTop(1);
                        fitRect.setWidth(landscapeWidth - 2);
                        fitRect.setHeight(viewBounds.height - 2);
                    }
                    if (hasBitmap) {
                        pageRect.setLeft(fitRect.left);
                        pageRect.setTop(fitRect.top);
                        pageRect.setWidth(fitRect.width);
                        pageRect.setHeight(fitRect.height);
                        Bitmap pageBmp = currentBitmap;
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), pageBmp);
                        if (pageView != null) {
                            pageLayer.removeView(((ImageView) findViewById(lastViewId)));
                        }
                        pageView = new ImageView(activity);
                        pageView.setId(viewIdCounter);
                        pageView.setBackgroundDrawable(drawable);
                        pageLayer.addView(pageView);
                        lastViewId = viewIdCounter;
                        viewIdCounter++;
                    }
                    notifyWait();
                }
            } else {
                requestDownload(pageIndex);
            }
        }
    }

    private void advanceRegionMode() {
        // Same end conditions as advanceAutoMode, reporting load state 3.
        if ((regionIndex == ((PageInfo) pageInfos.get(pageIndex)).frameNum - 1 &&
                pageIndex == pageCount - 1) ||
                (pageIndex == pageCount - 1 &&
                        Math.abs(Math.round(pageRect.top + pageRect.height) - Math.round(fitRect.top + fitRect.height)) <= 2 &&
                        bouncing) ||
                (wholePage &&
                        pageIndex == pageCount - 1 && ((PageInfo) pageInfos.get(pageIndex)).frameNum == 0 &&
                        (pageRect.left - fitRect.left) / fitRect.width < edgeFraction && !bouncing)) {
            listener.setLoadState(3);
        } else {
            if (!wholePage) {
                if (regionIndex < ((PageInfo) pageInfos.get(pageIndex)).frameNum) {
                    regionIndex = regionIndex + 1;
                }
            }
            boolean hasBitmap = false;
            // Past the last frame, the next page opens as a fitted whole page, even when its
            // viewState marks it for regions.
            if (regionIndex >= ((PageInfo) pageInfos.get(pageIndex)).frameNum && regionIndex > 0) {
                foldProgress = 0;
                reverse = false;
                settling = true;
                bouncing = false;
                if (!skipNext) {
                    pageIndex = pageIndex + 1;
                } else {
                    skipNext = false;
                }
                if (((PageInfo) pageInfos.get(pageIndex)).frameNum > 0) {
                    ((PageInfo) pageInfos.get(pageIndex)).viewState = stateRegions;
                } else {
                    ((PageInfo) pageInfos.get(pageIndex)).viewState = stateWholePage;
                }
                regionIndex = 0;
                ((PageInfo) pageInfos.get(pageIndex)).decoded = false;
                pageRect.setLeft(fitRect.left);
                pageRect.setTop(fitRect.top);
                pageRect.setWidth(fitRect.width);
                pageRect.setHeight(fitRect.height);
                hasBitmap = true;
                wholePage = true;
            } else {
                // A page with fewer than two frames is handled as a whole page: it steps while it
                // extends below fitRect, flips on a narrow margin, or zooms on a wide one.
                if ((regionIndex >= ((PageInfo) pageInfos.get(pageIndex)).frameNum && regionIndex == 0) ||
                        ((PageInfo) pageInfos.get(pageIndex)).frameNum < 2) {
                    if (Math.round(pageRect.top + pageRect.height) > Math.round(fitRect.top + fitRect.height) &&
                            wholePage) {
                        bouncing = true;
                        reverse = true;
                        settling = false;
                    } else {
                        if ((pageRect.left - fitRect.left) / fitRect.width < edgeFraction) {
                            foldProgress = 0;
                            reverse = false;
                            settling = true;
                            bouncing = false;
                            if (!noAdvance) {
                                pageIndex = pageIndex + 1;
                            }
                            regionIndex = 0;
                            if (((PageInfo) pageInfos.get(pageIndex)).frameNum > 0) {
                                ((PageInfo) pageInfos.get(pageIndex)).viewState = stateRegions;
                            } else {
                                ((PageInfo) pageInfos.get(pageIndex)).viewState = stateWholePage;
                            }
                            ((PageInfo) pageInfos.get(pageIndex)).decoded = false;
                            pageRect.setLeft(fitRect.left);
                            pageRect.setTop(fitRect.top);
                            pageRect.setWidth(fitRect.width);
                            pageRect.setHeight(fitRect.height);
                            hasBitmap = true;
                        } else {
                            edgeReached = true;
                            bouncing = false;
                            reverse = true;
                            settling = false;
                            ((PageInfo) pageInfos.get(pageIndex)).viewState = stateZoomed;

                        }
                    }
                    // These paths end in whole-page view whatever the branch chose.
                    wholePage = true;
                } else {
                    wholePage = false;
                }
            }
            String picName = ((PageInfo) pageInfos.get(pageIndex)).fileName;
            boolean hasFile = false;
            if (CacheFileUtil.fileExists(activity, picName)) {
                hasFile = true;
                byte[] buff = null;
                if (hasBitmap) {
                    try {
                        buff = CacheFileUtil.readFile(activity, picName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (buff == null) {
                        return;
                    }
                    this.currentBitmap = this.pageSource.decodeBitmap(buff, 0, buff.length);
                    if (this.currentBitmap == null) {
                        return;
                    }
                }
            }
            if (hasFile) {
                if (wholePage) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        fitRect.setLeft(1);
                        fitRect.setTop(1);
                        fitRect.setWidth(viewBounds.width - 2);
                        fitRect.setHeight(viewBounds.height - 2);
                    } else {
                        // In landscape a narrow-margin page uses the centred column, and a wide
                        // one uses the full view with a one-pixel border.
                        if ((pageRect.left - fitRect.left) / fitRect.width < edgeFraction) {
                            fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                            fitRect.setTop(1);
                            fitRect.setWidth(landscapeWidth - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                        } else {
                            fitRect.setLeft(1);
                            fitRect.setTop(1);
                            fitRect.setWidth(viewBounds.width - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                        }
                    }
                    this.playCurrent();
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        fitRect.setLeft(1);
                        fitRect.setTop(1);
                        fitRect.setWidth(viewBounds.width - 2);
                        fitRect.setHeight(viewBounds.height - 2);
                    } else {
                        fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                        fitRect.setTop(1);
                        fitRect.setWidth(landscapeWidth - 2);
                        fitRect.setHeight(viewBounds.height - 2);
                    }
                    notifyWait();
                }
            } else {
                requestDownload(pageIndex);
            }
        }
    }

    // ======================== 触摸处理 ========================

    private boolean handleGesture(MotionEvent event) {
        boolean handled;
        // One finger goes to tap and fling detection and two to the lift detector. Three or more
        // count as unhandled, so onTouchEvent may treat them as a tap.
        switch (event.getPointerCount()) {
            case 1:
                handled = handleSingleTouch(event);
                break;
            case 2:
                handled = handleMultiTouch(event);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * 单指触摸：识别双击与左右快速滑动翻页。
     */
    private boolean handleSingleTouch(MotionEvent event) {
        // A tracker is obtained per gesture and recycled on ACTION_UP.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        float y = event.getY();
        boolean handled;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pending single-tap task at touch-down means this is a second tap within the
                // timeout, so it is marked a double tap and the task is cancelled.
                if (tapRunnable != null) {
                    removeCallbacks(tapRunnable);
                    tapRunnable = null;
                    doubleTap = true;
                } else {
                    tapArmed = true;
                }
                downX = x;
                downY = y;
                handled = false;
                break;
            case MotionEvent.ACTION_UP:
                // A double tap is consumed, which keeps onTouchEvent's tap zones from acting on
                // it.
                if (doubleTap) {
                    handled = true;
                } else if (tapArmed) {
                    // A plain tap posts the reset task for the double-tap timeout and returns
                    // false, so the tap zones still act at once.
                    if (tapRunnable == null) {
                        tapRunnable = new ResetFlagsTask(this);
                    }
                    postDelayed(tapRunnable, ViewConfiguration.getDoubleTapTimeout());
                    handled = false;
                } else {
                    // Only a drag reaches the fling test, since taps keep tapArmed set until here.
                    // Velocity is in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = velocityTracker.getXVelocity();
                    // 双指操作后需要更快的滑动才翻页
                    int minVelocity = fastFling ? 1800 : 800;
                    // With xVelocity -1200 a normal drag turns the page forward, but just after a
                    // two-finger gesture the 1800 threshold is not met and nothing happens.
                    if (Math.abs(xVelocity) > minVelocity) {
                        fastFling = false;
                        if (x > downX) {
                            previousPage();
                            handled = true;
                        } else {
                            // Forward flings are ignored while the listener's activity reports
                            // playing; backward flings are not.
                            if (!((P2fPlayerActivity) listener).isPlaying()) {
                                nextPage();
                            }
                            handled = true;
                        }
                    } else {
                        handled = false;
                    }
                }
                // Both tap flags are reset on every ACTION_UP, whichever branch ran.
                doubleTap = false;
                tapArmed = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // Movement beyond touch slop from the down point cancels a double tap and any
                // pending single tap.
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                boolean moved = Math.abs(downX - x) > touchSlop || Math.abs(downY - y) > touchSlop;
                if (moved) {
                    doubleTap = false;
                }
                if (tapArmed && moved) {
                    if (tapRunnable != null) {
                        removeCallbacks(tapRunnable);
                        tapRunnable = null;
                    }
                    tapArmed = false;
                }
                handled = false;
                break;
            }
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private boolean handleMultiTouch(MotionEvent event) {
        // Only a secondary pointer lifting is noted; the event itself is reported as unhandled.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            fastFling = true;
        }
        return false;
    }

    /**
     * Returns true for every event, so the whole gesture stream keeps coming to this view.
     * getAction is compared unmasked here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("touch", "onTouchEvent:" + event.getAction());
        float rawX = event.getRawX();
        int action = event.getAction();
        if (!handleGesture(event)) {
            // Without an overlay, a tap is sorted into thirds of the view width by raw x. On a
            // 1080-wide view, x below 360 goes back, 360 to 720 is the middle, and above 720 goes
            // forward; exactly 360 or 720 matches no zone.
            if (!overlayShown) {
                if (action == MotionEvent.ACTION_UP) {
                    // 屏幕横向三等分：左侧上一页，中间，右侧下一页
                    if (rawX > viewBounds.getWidth() / 3 && rawX < viewBounds.getWidth() / 3 * 2) {
                        // The middle zone is handed to the listener alone.
                        this.listener.handleTap(1);
                    } else if (rawX < viewBounds.getWidth() / 3) {
                        // The listener gets the first chance at a side tap, and a true result
                        // stops the page from turning.
                        if (!this.listener.handleTap(0)) {
                            previousPage();
                        }
                    } else if (rawX > viewBounds.getWidth() / 3 * 2 && !this.listener.handleTap(2)
                            && !((P2fPlayerActivity) this.listener).isPlaying()) {
                        nextPage();
                    }
                }
            } else if (currentView != null) {
                currentView.handleTouch(event);
            } else if (regionView != null) {
                regionView.handleTouch(event);
            }
        }
        // With an overlay shown, touches go to whichever overlay exists, the whole-page one first.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The flags are set first, so both remove methods drop their overlays even in the kept
        // edge cases.
        rebuilding = true;
        regionDirty = true;
        currentDirty = true;
        // A zoomed whole page keeps its overlay for now, but currentDirty stays set, so the next
        // removeCurrentOverlay drops it.
        if (wholePage && pageInfos.size() > 0 && ((PageInfo) pageInfos.get(pageIndex)).viewState != stateZoomed) {
            removeCurrentOverlay();
        }
        removeRegionOverlay();
        // relayout recomputes the bounds and redraws before the superclass is notified.
        relayout();
        super.onConfigurationChanged(configuration);
    }

    private void clearPages() {
        // Frames are cleared for the first pageCount entries, then the page, region and config
        // lists are emptied.
        if (pageInfos != null && pageInfos.size() > 0) {
            for (int i = 0; i < pageCount; i++) {
                PageInfo info = (PageInfo) pageInfos.get(i);
                if (info.frames.size() > 0) {
                    info.frames.removeAllElements();
                }
            }
            pageInfos.removeAllElements();
            if (pageRegions.size() > 0) {
                pageRegions.removeAllElements();
            }
            if (pageConfigs != null && pageConfigs.size() > 0) {
                pageConfigs.removeAllElements();
            }
        }
    }

    public void release() {
        // The cache files are cleared before the in-memory lists.
        CacheFileUtil.clearCache(activity);
        clearPages();
    }

    // ======================== 页面导航（公开方法） ========================

    public void nextPage() {
        // navigating brackets the step, so saveAndNotify does not clear downloading or post during
        // it.
        navigating = true;
        forward = true;
        backward = false;
        // Overlays are removed under the keep rules before the stepper runs.
        removeCurrentOverlay();
        removeRegionOverlay();
        if (flipMode == 0) {
            advanceRegionMode();
        } else if (flipMode == 1) {
            advancePageMode();
        } else {
            advanceAutoMode();
        }
        navigating = false;
        // The position is reported 1-based after every step, including steps that stopped at an
        // end.
        listener.updateFrameRange(pageIndex + 1, pageCount);
    }

    public void previousPage() {
        // Mirror of nextPage for backward steps.
        navigating = true;
        forward = false;
        backward = true;
        removeCurrentOverlay();
        removeRegionOverlay();
        if (flipMode == 0) {
            retreatRegionMode();
        } else if (flipMode == 1) {
            retreatPageMode();
        } else {
            retreatAutoMode();
        }
        navigating = false;
        listener.updateFrameRange(pageIndex + 1, pageCount);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setFlipMode(int mode) {
        // The mode is stored at once but applied only after pageSource reports ready.
        this.flipMode = mode;
        if (pageSource.ready) {
            applyFlipMode(this.flipMode);
        }
    }

    private void applyFlipMode(int mode) {
        // In whole-page view, switching to auto may open the frames right away.
        if (wholePage) {
            if (mode == 2) {
                int frameNum = ((PageInfo) pageInfos.get(pageIndex)).frameNum;
                // Auto mode advances from a whole page when it has two or more frames, or no
                // frames and stateWholePage. A page with exactly one frame, or any page while bouncing,
                // stays.
                if ((frameNum <= 0 || frameNum >= 2) && !bouncing
                        && (frameNum > 1 || ((PageInfo) pageInfos.get(pageIndex)).viewState == stateWholePage)) {
                    nextPage();
                }
            } else if (bouncing && mode == 1) {
                // Switching to page mode while stepping, or from region view, steps the index back
                // by one and lets nextPage re-enter the same page as a whole page, so 3 becomes 2
                // and then 3 again. From page 0 the result is page 1.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                bouncing = false;
                nextPage();
            }
        } else if (mode == 1) {
            if (pageIndex > 0) {
                pageIndex--;
            }
            nextPage();
        }
    }

    /**
     * 跳转到指定页（从 0 开始）。
     */
    public void goToPage(int page) {
        // Overlays are dropped unconditionally, and the target is clamped to 0..pageCount-1; with
        // 10 pages, 12 becomes 9.
        clearOverlays();
        if (page < 0) {
            page = 0;
        } else if (page > pageCount - 1) {
            page = pageCount - 1;
        }
        // Modes 0 and 1 do the same thing: open the target as a fitted whole page at frame 0, then
        // play it or request its download.
        if (flipMode == 0) {
            if (!skipNext) {
                pageIndex = page;
            } else {
                skipNext = false;
            }
            ((PageInfo) pageInfos.get(pageIndex)).viewState = stateWholePage;
            wholePage = true;
            regionIndex = 0;
            forward = true;
            backward = false;
            String picName = ((PageInfo) pageInfos.get(pageIndex)).fileName;
            boolean hasFile = false;
            if (CacheFileUtil.fileExists(activity, picName)) {
                hasFile = true;
                byte[] buff = null;
                try {
                    buff = CacheFileUtil.readFile(activity, picName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed read or decode returns early, skipping the final position report.
                if (buff == null) {
                    return;
                }
                this.currentBitmap = this.pageSource.decodeBitmap(buff, 0, buff.length);
                if (this.currentBitmap == null) {
                    return;
                }
            }
            if (hasFile) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    fitRect.setLeft(1);
                    fitRect.setTop(1);
                    fitRect.setWidth(viewBounds.width - 2);
                    fitRect.setHeight(viewBounds.height - 2);
                } else {
                    fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                    fitRect.setTop(1);
                    fitRect.setWidth(landscapeWidth - 2);
                    fitRect.setHeight(viewBounds.height - 2);
                }
                playCurrent();
            } else {
                requestDownload(pageIndex);
            }
        } else if (flipMode == 1) {
            if (!skipNext) {
                pageIndex = page;
            } else {
                skipNext = false;
            }
            ((PageInfo) pageInfos.get(pageIndex)).viewState = stateWholePage;
            wholePage = true;
            regionIndex = 0;
            forward = true;
            backward = false;
            String picName = ((PageInfo) pageInfos.get(pageIndex)).fileName;
            boolean hasFile = false;
            if (CacheFileUtil.fileExists(activity, picName)) {
                hasFile = true;
                byte[] buff = null;
                try {
                    buff = CacheFileUtil.readFile(activity, picName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (buff == null) {
                    return;
                }
                this.currentBitmap = this.pageSource.decodeBitmap(buff, 0, buff.length);
                if (this.currentBitmap == null) {
                    return;
                }
            }
            if (hasFile) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    fitRect.setLeft(1);
                    fitRect.setTop(1);
                    fitRect.setWidth(viewBounds.width - 2);
                    fitRect.setHeight(viewBounds.height - 2);
                } else {
                    fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                    fitRect.setTop(1);
                    fitRect.setWidth(landscapeWidth - 2);
                    fitRect.setHeight(viewBounds.height - 2);
                }
                playCurrent();
            } else {
                requestDownload(pageIndex);
            }
        } else {
            // Auto mode tests the current page's margin before jumping. At or above edgeFraction,
            // the jump is not made; the current page is marked zoomed, and no bitmap is reread.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                fitRect.setLeft(1);
                fitRect.setTop(1);
                fitRect.setWidth(viewBounds.width - 2);
                fitRect.setHeight(viewBounds.height - 2);
            } else {
                fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                fitRect.setTop(1);
                fitRect.setWidth(landscapeWidth - 2);
                fitRect.setHeight(viewBounds.height - 2);
            }
            boolean hasBitmap;
            if ((pageRect.left - fitRect.left) / fitRect.width < edgeFraction) {
                foldProgress = 0;
                reverse = false;
                settling = true;
                bouncing = false;
                // With noAdvance set, the view resets for a new page but the index stays.
                if (!noAdvance) {
                    pageIndex = page;
                }
                regionIndex = 0;
                if (((PageInfo) pageInfos.get(pageIndex)).frameNum > 0) {
                    ((PageInfo) pageInfos.get(pageIndex)).viewState = stateRegions;
                    wholePage = false;
                } else {
                    ((PageInfo) pageInfos.get(pageIndex)).viewState = stateWholePage;
                    wholePage = true;
                }
                ((PageInfo) pageInfos.get(pageIndex)).decoded = false;
                pageRect.setLeft(fitRect.left);
                pageRect.setTop(fitRect.top);
                pageRect.setWidth(fitRect.width);
                pageRect.setHeight(fitRect.height);
                hasBitmap = true;
            } else {
                edgeReached = true;
                bouncing = false;
                reverse = true;
                settling = false;
                ((PageInfo) pageInfos.get(pageIndex)).viewState = stateZoomed;
                wholePage = true;
                hasBitmap = false;
            }
            forward = true;
            backward = false;
            String picName = ((PageInfo) pageInfos.get(pageIndex)).fileName;
            boolean hasFile = false;
            if (CacheFileUtil.fileExists(activity, picName)) {
                hasFile = true;
                byte[] buff = null;
                if (hasBitmap) {
                    try {
                        buff = CacheFileUtil.readFile(activity, picName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (buff == null) {
                        return;
                    }
                    this.currentBitmap = this.pageSource.decodeBitmap(buff, 0, buff.length);
                    if (this.currentBitmap == null) {
                        return;
                    }
                }
            }
            // Whole-page and region rendering follow the same steps as advanceAutoMode for the
            // target page.
            if (hasFile) {
                if (wholePage) {
                    Bitmap pageBmp = currentBitmap;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (!bouncing) {
                            fitRect.setLeft(1);
                            fitRect.setTop(1);
                            fitRect.setWidth(viewBounds.width - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                            float hScale = fitRect.width / pageBmp.getWidth();
                            float vScale = fitRect.height / pageBmp.getHeight();
                            float iScale;
                            if (hScale < vScale) {
                                iScale = hScale;
                            } else {
                                iScale = vScale;
                            }
                            pageRect.setLeft((viewBounds.width - (pageBmp.getWidth() * iScale)) / 2);
                            pageRect.setTop((viewBounds.height - (pageBmp.getHeight() * iScale)) / 2);
                            pageRect.setWidth(pageBmp.getWidth() * iScale);
                            pageRect.setHeight(pageBmp.getHeight() * iScale);
                        }
                        if ((pageRect.left - fitRect.left) / fitRect.width < edgeFraction && !edgeReached) {
                            fitRect.setLeft(1);
                            fitRect.setTop(1);
                            fitRect.setWidth(viewBounds.width - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                            ((PageInfo) pageInfos.get(pageIndex)).viewState = stateWholePage;
                        } else {
                            fitRect.setLeft(1);
                            fitRect.setTop(1);
                            fitRect.setWidth(viewBounds.width - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                            if (!bouncing) {
                                edgeReached = true;
                                bouncing = false;
                                reverse = true;
                                settling = false;
                                ((PageInfo) pageInfos.get(pageIndex)).viewState = stateZoomed;
                            }
                        }
                        if (edgeReached && !bouncing && hasBitmap) {
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), pageBmp);
                            if (pageView != null) {
                                pageLayer.removeView(((ImageView) findViewById(lastViewId)));
                            }
                            pageView = new ImageView(activity);
                            pageView.setId(viewIdCounter);
                            pageLayer.addView(pageView);
                            float left = pageRect.getLeft();
                            float top = pageRect.getTop();
                            float right = left + pageRect.getWidth();
                            float bottom = top + pageRect.getHeight();
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) pageRect.getWidth(), (int) pageRect.getHeight());
                            params.setMargins((int) left, (int) top, 0, 0);
                            pageView.setLayoutParams(params);
                            pageView.layout((int) left, (int) top, (int) right, (int) bottom);
                            pageView.setBackgroundDrawable(drawable);
                            lastViewId = viewIdCounter;
                            viewIdCounter++;
                        }
                    } else {
                        if (!bouncing) {
                            fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                            fitRect.setTop(1);
                            fitRect.setWidth(landscapeWidth - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                            float hScale = fitRect.width / pageBmp.getWidth();
                            float vScale = fitRect.height / pageBmp.getHeight();
                            float iScale;
                            if (hScale < vScale) {
                                iScale = hScale;
                            } else {
                                iScale = vScale;
                            }
                            pageRect.setLeft((viewBounds.width - (pageBmp.getWidth() * iScale)) / 2);
                            pageRect.setTop((viewBounds.height - (pageBmp.getHeight() * iScale)) / 2);
                            pageRect.setWidth(pageBmp.getWidth() * iScale);
                            pageRect.setHeight(pageBmp.getHeight() * iScale);
                        }
                        if ((pageRect.left - fitRect.left) / fitRect.width < edgeFraction && !edgeReached) {
                            fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                            fitRect.setTop(1);
                            fitRect.setWidth(landscapeWidth - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                            ((PageInfo) pageInfos.get(pageIndex)).viewState = stateWholePage;
                        } else {
                            fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                            fitRect.setTop(1);
                            fitRect.setWidth(landscapeWidth - 2);
                            fitRect.setHeight(viewBounds.height - 2);
                            if (!bouncing) {
                                edgeReached = true;
                                bouncing = false;
                                reverse = true;
                                settling = false;
                                ((PageInfo) pageInfos.get(pageIndex)).viewState = stateZoomed;
                            }
                        }
                        if (edgeReached && !bouncing && hasBitmap) {
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), pageBmp);
                            if (pageView != null) {
                                pageLayer.removeView(((ImageView) findViewById(lastViewId)));
                            }
                            pageView = new ImageView(activity);
                            pageView.setId(viewIdCounter);
                            pageLayer.addView(pageView);
                            float left = pageRect.getLeft();
                            float top = pageRect.getTop();
                            float right = left + pageRect.getWidth();
                            float bottom = top + pageRect.getHeight();
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) pageRect.getWidth(), (int) pageRect.getHeight());
                            params.setMargins((int) left, (int) top, 0, 0);
                            pageView.setLayoutParams(params);
                            pageView.layout((int) left, (int) top, (int) right, (int) bottom);
                            pageView.setBackgroundDrawable(drawable);
                            lastViewId = viewIdCounter;
                            viewIdCounter++;
                        }
                    }
                    playCurrent();
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        fitRect.setLeft(1);
                        fitRect.setTop(1);
                        fitRect.setWidth(viewBounds.width - 2);
                        fitRect.setHeight(viewBounds.height - 2);
                    } else {
                        fitRect.setLeft((viewBounds.width - landscapeWidth) / 2 - 1);
                        fitRect.setTop(1);
                        fitRect.setWidth(landscapeWidth - 2);
                        fitRect.setHeight(viewBounds.height - 2);
                    }
                    if (hasBitmap) {
                        pageRect.setLeft(fitRect.left);
                        pageRect.setTop(fitRect.top);
                        pageRect.setWidth(fitRect.width);
                        pageRect.setHeight(fitRect.height);
                        Bitmap pageBmp = currentBitmap;
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), pageBmp);
                        if (pageView != null) {
                            pageLayer.removeView(((ImageView) findViewById(lastViewId)));
                        }
                        pageView = new ImageView(activity);
                        pageView.setId(viewIdCounter);
                        pageView.setBackgroundDrawable(drawable);
                        pageLayer.addView(pageView);
                        lastViewId = viewIdCounter;
                        viewIdCounter++;
                    }
                    notifyWait();
                }
            } else {
                requestDownload(pageIndex);
            }
        }
        // Reports the 1-based position unless an early return above skipped it.
        this.listener.updateFrameRange(pageIndex + 1, pageCount);
    }
}
