/*
 * Focus listener bound to a FramePlayView that ignores every focus change.
 */
package unnamed;

import android.view.View;

/**
 * 空的焦点变化侦听器
 */
class EmptyFocusListener implements View.OnFocusChangeListener {
  final FramePlayView owner;

  EmptyFocusListener( FramePlayView parent ) {
    owner = parent;
  }

  public void onFocusChange( View focused , boolean hasFocus ) {
  }
}
