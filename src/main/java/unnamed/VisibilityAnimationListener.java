/*
 * Finishes a show or hide animation of FramePlayView's controls: hiding runs the redraw loop
 * during the animation, and the end sets the final visibility and stops that loop.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

class VisibilityAnimationListener implements Animation.AnimationListener {
  final FramePlayView owner;
  final int visibility;

  VisibilityAnimationListener( FramePlayView parent , int vSetting ) {
    owner = parent;
    visibility = vSetting;
  }

  public void onAnimationStart( Animation animation ) {
    if ( visibility != View.VISIBLE )
      owner.handler.sendEmptyMessage( 1 );
  }

  public void onAnimationRepeat( Animation animation ) {
  }

  public void onAnimationEnd( Animation animation ) {
    // Anything other than VISIBLE, INVISIBLE included, ends as GONE.
    if ( visibility == View.VISIBLE )
      owner.controlsView.setVisibility( View.VISIBLE );
    else
      owner.controlsView.setVisibility( View.GONE );
    if ( owner.handler.hasMessages( 1 ) )
      owner.handler.removeMessages( 1 );
  }
}
