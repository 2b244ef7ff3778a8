/*
 * Shows a comic chapter one panel at a time, fetching page images on demand and caching them as
 * files. At stage 1, the source ComicPageView supplies the page and frame tables. After that,
 * downloadNext picks the next uncached page and asks the listener for its byte range, and
 * onDataReady saves the bytes. Navigation through nextPage, previousPage, goToPage and taps moves
 * pageIndex and frameIndex. openPage decodes a cached page or switches to the waiting state, and
 * showFrame crops the current panel out of the page bitmap. Both bitmaps belong to this view and
 * are recycled when replaced.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Vector;

/**
 * 逐格播放：playMode 为 0 的漫画按画格显示，与 PageFlipLayout 并列。
 *
 * <p>Each page is shown panel by panel (its frames, rects in image pixels); a page without frames
 * is shown whole. Pages are fetched and cached as in PageFlipLayout: onDataReady takes the bytes
 * of page downloadIndex, the handler (DownloadMessageHandler, message 0) shows the page once it is
 * cached, and downloadNext, pumped by ComicPageView while it is playing, asks for the next missing
 * page.
 */
public class FramePlayView extends RelativeLayout {
  /** 1 until the page tables are taken from the source, then 2. */
  int loadStage = 0;
  /** 0 while a frame is on screen, 1 while the page to show is being fetched. */
  int loadState = 1;
  /**
   * Receives message 0 from onDataReady and message 2 from openPage.
   */
  Handler handler = new DownloadMessageHandler( this );
  /** Set when the controls are to be hidden at the end of an animation. */
  boolean hideRequested;
  /** The spinner shown while a page is fetched. */
  View controlsView;
  /** The image view that shows the current frame. */
  View frameView;
  /** The black loading background, hidden (message 2) once the first frame shows. */
  View loadingBackground;

  private ComicPageView pageSource;
  private ViewCallback listener;
  private Activity activity;
  /**
   * Width given at construction; onTouchEvent splits it into thirds.
   */
  private int viewWidth;
  /** Indexed by 1-based page number; entry k describes pageInfos entry k - 1. */
  private Vector pageConfigs;
  /**
   * Per-page records (file name, frames), 0-based. They stay null until stage 1, which is why
   * every navigation method checks them first.
   */
  private Vector pageInfos;
  /**
   * Set at stage 1 to the smallest of the source count, pageInfos size and pageConfigs size minus
   * one, so every index below it is valid in both tables.
   */
  private int pageCount;
  /**
   * 0-based page on screen and frame within it.
   */
  private int pageIndex;
  private int frameIndex;
  /** 1-based page number of the fetch in progress. */
  private int downloadIndex;
  /** True when no fetch is outstanding. */
  private boolean idle = true;
  /**
   * The full decoded page. frameBitmap is a crop of it, or the same object when the page has no
   * frames, so the two are recycled separately only when they differ.
   */
  private Bitmap pageBitmap;
  private Bitmap frameBitmap;

  public FramePlayView( ComicPageView source , Context context , Bitmap preview , int width , int height , ViewCallback pagerListener ) {
    super( context );
    pageSource = source;
    listener = pagerListener;
    activity = (Activity) context;
    viewWidth = width;
    // Page files are cached by name, so those of an earlier chapter go first, as in PageFlipLayout.
    CacheFileUtil.clearCache( activity );
    LoadingLayout loading = new LoadingLayout( context , this );
    loading.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT ) );
    addView( loading );
    controlsView = loading.getProgressBar();
    loadingBackground = loading.getBackgroundView();
    // The preview fills the frame view until openPage shows the first frame.
    if ( preview != null ) {
      ( (ImageView) frameView ).setImageBitmap( preview );
    }
  }

  /** The frame view, made by LoadingLayout while it builds its children. */
  ImageView createPageView( Context ctx ) {
    ImageView view = new ImageView( ctx );
    view.setScaleType( ImageView.ScaleType.FIT_CENTER );
    view.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT ) );
    frameView = view;
    return view;
  }

  /**
   * Takes the bytes of page downloadIndex; at stage 1 it first takes the page tables from the
   * source and makes its current page the one to show.
   */
  public void onDataReady( byte[] buff ) {
    if ( loadStage == 1 ) {
      pageConfigs = pageSource.getFrameInfos();
      pageInfos = pageSource.getPageInfos();
      // Example: a source count of 10, 12 page infos and 9 configs (entry 0 unused) give min(10,
      // min(12, 8)) = 8 pages.
      setPageCount( Math.min( pageSource.getPageCount() , Math.min( pageInfos.size() , pageConfigs.size() - 1 ) ) );
      // Clamps the source's current page into 0..pageCount-1; with pageCount 0 this gives 0.
      pageIndex = Math.max( 0 , Math.min( pageSource.getCurrentPage() , pageCount - 1 ) );
      // downloadIndex is 1-based, so the first fetch awaited is the current page.
      downloadIndex = pageIndex + 1;
      loadStage = 2;
    }
    // A null buffer or an index outside 1..pageCount means nothing is saved or posted.
    if ( loadStage == 2 && buff != null && downloadIndex > 0 && downloadIndex <= pageCount ) {
      FrameInfo pageRecord = (FrameInfo) pageConfigs.get( downloadIndex );
      // As in PageFlipLayout: a fetch brings length + 1 bytes; only the last entry may end the file
      // with exactly length. Any other size is not cached and no further page is asked.
      if ( buff.length == pageRecord.getLength() + 1
          || ( downloadIndex == pageConfigs.size() - 1 && buff.length == pageRecord.getLength() ) ) {
        try {
          // fileName takes a 0-based index, hence downloadIndex - 1. A record of length 500
          // accepts 501 bytes, or 500 for the last entry. idle is set only after the file is
          // written.
          CacheFileUtil.saveFile( activity , fileName( downloadIndex - 1 ) , buff );
          idle = true;
        } catch ( IOException e ) {
          e.printStackTrace();
        }
      }
      // The message is posted even when the bytes were not saved. It carries the 1-based page
      // number under the key downloadIndex.
      Message msg = new Message();
      Bundle bundle = new Bundle();
      bundle.putInt( "downloadIndex" , downloadIndex );
      msg.what = 0;
      msg.setData( bundle );
      handler.sendMessage( msg );
    }
  }

  /** A page is cached: it is shown when it is the one waited for. */
  void downloadFrame( int page ) {
    // page is 1-based and pageIndex 0-based. The page is opened only while the view is waiting
    // (loadState 1), so a page cached in the background does not move the reader.
    if ( page - 1 == pageIndex && loadState == 1 ) {
      openPage();
    }
    // Keeps ComicPageView pumping downloadNext for the pages still missing.
    pageSource.setPlaying( true );
  }

  /** Asks for the page on screen if it is missing, else the next missing page after it. */
  public void downloadNext() {
    // At most one fetch is in flight, and nothing is asked before the tables exist.
    if ( !idle || pageInfos == null ) {
      return;
    }
    for ( int i = 0 ; i < pageCount ; i++ ) {
      // Scans in a circle from the current page: with pageCount 5 and pageIndex 3 it checks 3, 4,
      // 0, 1, 2.
      int page = ( pageIndex + i ) % pageCount;
      if ( !CacheFileUtil.fileExists( activity , fileName( page ) ) ) {
        idle = false;
        downloadIndex = page + 1;
        FrameInfo pageRecord = (FrameInfo) pageConfigs.get( downloadIndex );
        // Asks for the page's byte range from start to start + length; onDataReady then files the
        // bytes under this downloadIndex.
        listener.sendWatchRecord( pageRecord.start , pageRecord.start + pageRecord.length );
        return;
      }
    }
    // Every page is cached, so the source is told to stop pumping.
    pageSource.setPlaying( false );
  }

  /** The next frame, else the first frame of the next page; past the last one the chapter ends. */
  public void nextPage() {
    // Ignored while a page is being fetched, so taps cannot move past the page awaited.
    if ( pageInfos == null || loadState == 1 ) {
      return;
    }
    // frameCount is at least 1, so a page without frames takes a single step.
    if ( frameIndex < frameCount( pageIndex ) - 1 ) {
      frameIndex++;
      showFrame();
    } else if ( pageIndex < pageCount - 1 ) {
      pageIndex++;
      frameIndex = 0;
      openPage();
    } else {
      // Past the last frame of the last page, state 3 is reported and the position stays where it
      // is.
      listener.setLoadState( 3 );
      return;
    }
    listener.updateFrameRange( pageIndex + 1 , pageCount );
  }

  /** The previous frame, else the last frame of the previous page; before the first one, 4. */
  public void previousPage() {
    if ( pageInfos == null || loadState == 1 ) {
      return;
    }
    if ( frameIndex > 0 ) {
      frameIndex--;
      showFrame();
    } else if ( pageIndex > 0 ) {
      pageIndex--;
      // Going back lands on the last frame of the previous page, for example frame 2 of a page
      // with 3 frames.
      frameIndex = frameCount( pageIndex ) - 1;
      openPage();
    } else {
      listener.setLoadState( 4 );
      return;
    }
    listener.updateFrameRange( pageIndex + 1 , pageCount );
  }

  /** The first frame of page (0-based, clamped). */
  public void goToPage( int page ) {
    if ( pageInfos == null ) {
      return;
    }
    // Out-of-range pages are clamped: with 8 pages, 10 gives 7 and -2 gives 0. Unlike the step
    // methods, this does not check loadState.
    pageIndex = Math.max( 0 , Math.min( page , pageCount - 1 ) );
    frameIndex = 0;
    openPage();
    listener.updateFrameRange( pageIndex + 1 , pageCount );
  }

  public int getPageIndex() {
    return pageIndex;
  }

  public void setPageCount( int count ) {
    pageCount = count;
  }

  public int getPageCount() {
    return pageCount;
  }

  /** Back to the first frame of the current page. */
  public void resetFrames() {
    frameIndex = 0;
    // While a page is awaited there is no bitmap to crop, so only the index is reset.
    if ( loadState == 0 ) {
      showFrame();
    }
  }

  /** Deletes the cached pages and drops the bitmaps. */
  public void clearCache() {
    CacheFileUtil.clearCache( activity );
    releaseMemory();
  }

  /**
   * The view is cleared first so it no longer draws a bitmap that is about to be recycled.
   */
  public void releaseMemory() {
    ( (ImageView) frameView ).setImageBitmap( null );
    // The crop is recycled only when it is a separate bitmap; when it is the page itself, the page
    // recycle covers it.
    if ( frameBitmap != null && frameBitmap != pageBitmap ) {
      frameBitmap.recycle();
    }
    if ( pageBitmap != null ) {
      pageBitmap.recycle();
    }
    frameBitmap = null;
    pageBitmap = null;
  }

  @Override
  public boolean onTouchEvent( MotionEvent event ) {
    if ( event.getAction() == MotionEvent.ACTION_UP ) {
      // Thirds of the width: left the previous frame, middle the controls, right the next frame.
      float x = event.getX();
      // Integer division happens first. Example: a width of 900 gives thirds at 300 and 600, so x
      // 450 goes to the listener as tap 1, x 300 counts as left and x 600 as right.
      if ( x > viewWidth / 3 && x < viewWidth / 3 * 2 ) {
        listener.handleTap( 1 );
      } else if ( x <= viewWidth / 3 ) {
        // The listener may consume a side tap; when it returns false, the view turns the frame
        // itself.
        if ( !listener.handleTap( 0 ) ) {
          previousPage();
        }
      } else if ( !listener.handleTap( 2 ) ) {
        nextPage();
      }
    }
    // Always true, so this view receives the whole touch sequence.
    return true;
  }

  private String fileName( int page ) {
    return ( (PageInfo) pageInfos.get( page ) ).fileName;
  }

  private int frameCount( int page ) {
    // A page with no frames counts as one frame, the whole page.
    return Math.max( 1 , ( (PageInfo) pageInfos.get( page ) ).frames.size() );
  }

  /** Shows page pageIndex at frameIndex if it is cached; otherwise waits for it. */
  private void openPage() {
    byte[] buff = null;
    try {
      // An IOException leaves buff null, which is handled like a page that does not decode.
      buff = CacheFileUtil.readFile( activity , fileName( pageIndex ) );
    } catch ( IOException e ) {
      e.printStackTrace();
    }
    Bitmap bitmap = buff == null ? null : pageSource.decodeBitmap( buff , 0 , buff.length );
    if ( bitmap == null ) {
      // Waiting state: the spinner shows, the listener gets state 1, and the source keeps pumping
      // downloadNext so the page gets fetched. downloadFrame opens it later.
      loadState = 1;
      controlsView.setVisibility( View.VISIBLE );
      listener.setLoadState( 1 );
      pageSource.setPlaying( true );
      return;
    }
    // The old bitmaps are released only after the new page has decoded, so a failed decode keeps
    // the previous frame on screen.
    releaseMemory();
    pageBitmap = bitmap;
    loadState = 0;
    controlsView.setVisibility( View.GONE );
    handler.sendEmptyMessage( 2 );
    showFrame();
    // State 2 tells the listener a frame is showing, followed by the 1-based page number and the
    // count.
    listener.setLoadState( 2 );
    listener.updateFrameRange( pageIndex + 1 , pageCount );
  }

  /** Crops frame frameIndex of the current page (the whole page when it has no frames). */
  private void showFrame() {
    Vector frames = ( (PageInfo) pageInfos.get( pageIndex ) ).frames;
    Bitmap shown = pageBitmap;
    if ( frames.size() > 0 ) {
      // frameIndex is capped at the last frame, so an index carried over from a longer page still
      // picks a valid panel.
      PageRect rect = ( (PageFrame) frames.get( Math.min( frameIndex , frames.size() - 1 ) ) ).rect;
      // Rect values are clamped into the bitmap so createBitmap gets a valid area. On an 800x1200
      // page, a rect at left 700 with width 300 becomes width 100.
      int left = Math.max( 0 , Math.min( (int) rect.left , pageBitmap.getWidth() - 1 ) );
      int top = Math.max( 0 , Math.min( (int) rect.top , pageBitmap.getHeight() - 1 ) );
      int width = Math.max( 1 , Math.min( (int) rect.width , pageBitmap.getWidth() - left ) );
      int height = Math.max( 1 , Math.min( (int) rect.height , pageBitmap.getHeight() - top ) );
      shown = Bitmap.createBitmap( pageBitmap , left , top , width , height );
    }
    ( (ImageView) frameView ).setImageBitmap( shown );
    // The previous crop is recycled after the view has switched to the new one. It is spared when
    // it is the page itself or the bitmap just shown.
    if ( frameBitmap != null && frameBitmap != pageBitmap && frameBitmap != shown ) {
      frameBitmap.recycle();
    }
    frameBitmap = shown;
  }
}
