/*
 * Ties a page animation to FramePlayView's redraw loop: the start kicks off message 1 only when
 * loadState is 0, and the end cancels pending redraws and hides the controls if a hide was
 * requested.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listener for view animations to track state and coordinate frame updates.
 */
class PageAnimationListener implements Animation.AnimationListener {
  final FramePlayView owner;

  PageAnimationListener( FramePlayView parent ) {
    owner = parent;
  }

  public void onAnimationStart( Animation animation ) {
    if ( owner.loadState == 0 )
      owner.handler.sendEmptyMessage( 1 );
  }

  public void onAnimationRepeat( Animation animation ) {
  }

  public void onAnimationEnd( Animation animation ) {
    // Removing the pending 1 messages breaks the self-reposting redraw loop.
    if ( owner.handler.hasMessages( 1 ) ) {
      owner.handler.removeMessages( 1 );
    }
    if ( owner.hideRequested ) {
      owner.controlsView.setVisibility( View.GONE );
    }
  }
}
