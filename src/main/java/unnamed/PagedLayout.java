/*
 * A RelativeLayout that stores one page-change listener; setting another replaces it, and null
 * clears it.
 */
package unnamed;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A layout holding one child per page; a PageCounterLayout counts them and listens for page turns.
 */
public class PagedLayout extends RelativeLayout {

  private OnPageChangeListener pageChangeListener;

  public PagedLayout( Context context ) {
    super( context );
  }

  public void setOnPageChangeListener( OnPageChangeListener listener ) {
    pageChangeListener = listener;
  }
}
