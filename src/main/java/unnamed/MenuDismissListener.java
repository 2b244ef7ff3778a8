/*
 * When the popup closes, clears the activity's panelLocked flag so the panel is no longer held
 * locked.
 */
package unnamed;

import android.widget.PopupWindow;

class MenuDismissListener implements PopupWindow.OnDismissListener {
    final ReaderMenu controller;

    MenuDismissListener(ReaderMenu readerController) {
        this.controller = readerController;
    }

    @Override
    public void onDismiss() {
        this.controller.activity.panelLocked = false;
    }
}
