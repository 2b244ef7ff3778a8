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
   * The index is ignored. Every call resets frames and reapplies the page count, and needs
   * controller, which only the (Context, FramePlayView) constructor sets.
   */
  void refreshPage( int indx ) {
    controller.resetFrames();
    controller.setPageCount( controller.getPageCount() );
  }
}
