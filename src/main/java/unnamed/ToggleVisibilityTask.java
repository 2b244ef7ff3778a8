/*
 * Shows the player view's touch progress bar while no gesture is active and hides it during one,
 * then asks for a redraw, which may be requested from any thread.
 */
package unnamed;

import android.view.View;

import com.evtevex.view.ComicLivePlayerView;

public class ToggleVisibilityTask implements Runnable {
    final ComicLivePlayerView view;

    public ToggleVisibilityTask( ComicLivePlayerView view) {
        super();
        this.view = view;
    }

    @Override
    public void run() {
        if(!ComicLivePlayerView.isGestureActive(this.view)) {
            this.view.touchProgressBar.setVisibility(View.VISIBLE);
            this.view.touchProgressBar.postInvalidate();
        }
        else {
            this.view.touchProgressBar.setVisibility(View.INVISIBLE);
            this.view.touchProgressBar.postInvalidate();
        }
    }
}
