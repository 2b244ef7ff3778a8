package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

/**
 * Container view that tracks the page count of a paged layout.
 */
public class PageCounterLayout extends RelativeLayout {

  private int pageCount; //总页数
  private FramePlayView controller; //下载控制类

  public PageCounterLayout( Context context , FramePlayView controller ) {
    super( context );
    this.controller = controller;

  }

  public PageCounterLayout( Context context , AttributeSet attributes ) {
    super( context , attributes );
  }

  /**
   * pageCount is a snapshot taken here, so children added later are not counted. refreshPage(0)
   * runs before the listener is registered.
   */
  public void attach( PagedLayout pager ) {
    pageCount = pager.getChildCount();
    Log.v( "=count==" , pageCount + "=" );
    refreshPage( 0 ); // Initialize
    pager.setOnPageChangeListener( new PageCountListener( this ) );
  }

  /**
   * The index is ignored. Every call resets frames and gives the controller the counted pages;
   * only the (Context, FramePlayView) constructor sets a controller, without one nothing is done.
   */
  void refreshPage( int pageIndex ) {
    if ( controller == null ) {
      return;
    }
    controller.resetFrames();
    controller.setPageCount( pageCount );
  }
}
