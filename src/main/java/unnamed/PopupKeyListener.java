/*
 * Closes the most recently built menu popup when the menu key reaches its grid container.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

class PopupKeyListener implements View.OnKeyListener {
    final MenuPopupWindow popup;

    PopupKeyListener( MenuPopupWindow popup) {
        super();
        this.popup = popup;
    }

    @Override
    public boolean onKey( View view, int keyCode,  KeyEvent event) {
        boolean handled = false;
        // the menu key closes the open popup
        if(keyCode == KeyEvent.KEYCODE_MENU && (MenuPopupWindow.current.isShowing())) {
            MenuPopupWindow.current.dismiss();
            handled = true;
        }

        return handled;
    }
}
