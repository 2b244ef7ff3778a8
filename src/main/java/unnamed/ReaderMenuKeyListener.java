/*
 * Key handler for the reader menu. It swallows the search key and, on the menu key, either moves
 * the selection from 1 back to 0 or, when the activity's panel is locked and index 0 is selected,
 * hides the page menu.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

class ReaderMenuKeyListener implements View.OnKeyListener {
    final ReaderMenu controller;

    ReaderMenuKeyListener(ReaderMenu readerController) {
        this.controller = readerController;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Moving to 0 returns false, so the menu key still reaches other handlers.
            if (this.controller.selectedIndex == 1) {
                this.controller.selectedIndex = 0;
            } else if (this.controller.activity.panelLocked && this.controller.selectedIndex == 0) {
                this.controller.hidePageMenu();
                return true;
            }
        }
        // Every other key, and the menu key in other states, is left unhandled.
        return false;
    }
}
