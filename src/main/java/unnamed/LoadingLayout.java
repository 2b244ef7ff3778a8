/*
 * Loading overlay stacking a full-size black background, a centered 100 by 100 pixel spinner and a
 * page view on top, in that drawing order. The FramePlayView passed to the first constructor
 * supplies the page view, and the getters hand each child to code that shows or hides it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LoadingLayout extends RelativeLayout {

  private ImageView backgroundView; //用于载入资源过程中的背景颜色
  private ProgressBar progressBar; //进度条
  private ImageView pageView; //播放一些漫画图片用
  /**
   * Null when the layout is built from XML attributes.
   */
  private FramePlayView pageFactory;

  public LoadingLayout( Context context , FramePlayView parent ) {
    super( context );
    pageFactory = parent;
    initViews( context );
  }

  public LoadingLayout( Context context , AttributeSet attributes ) {
    super( context , attributes );
    initViews( context );
  }

  public LoadingLayout( Context context , AttributeSet attributes , int style ) {
    super( context , attributes , style );
    initViews( context );
  }

  private void initViews( Context ctx ) {
    backgroundView = new ImageView( ctx );
    backgroundView.setBackgroundColor( Color.BLACK );
    // Fills the layout so the black covers whatever lies beneath while loading.
    LayoutParams rllp = new LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT );
    rllp.addRule( RelativeLayout.CENTER_IN_PARENT );
    backgroundView.setLayoutParams( rllp );
    // Children draw in the order they are added, so the background goes first and the page view,
    // added last, sits above the spinner.
    addView( backgroundView );
    progressBar = new ProgressBar( ctx );
    // Fixed at 100 by 100 pixels, with no density scaling.
    rllp = new LayoutParams( 100 , 100 );
    rllp.addRule( RelativeLayout.CENTER_IN_PARENT );
    progressBar.setLayoutParams( rllp );
    addView( progressBar );
    // pageFactory must already be assigned here, which is why the (Context, FramePlayView)
    // constructor sets it before calling initViews; a layout made from attributes has none and
    // gets a plain image view.
    pageView = pageFactory != null ? pageFactory.createPageView( ctx ) : new ImageView( ctx );
    addView( pageView );
  }

  public ImageView getBackgroundView() {
    return backgroundView;
  }

  public ProgressBar getProgressBar() {
    return progressBar;
  }

  public ImageView getPageView() {
    return pageView;
  }
}
