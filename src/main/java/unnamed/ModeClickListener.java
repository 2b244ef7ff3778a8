/*
 * Handles the click that picks reading mode 0. It shows page 0, sets readMode to 0, redraws the
 * four mode icons from that value and closes the mode dialog. The four icon views are held only so
 * updateModeIcons can redraw them together.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

class ModeClickListener implements View.OnClickListener {
    final ReaderMenu controller;
    final ImageView afficBtn;
    final ImageView landBtn;
    final ImageView portBtn;
    final ImageView txtBtn;

    ModeClickListener(ReaderMenu controller, ImageView portBtn, ImageView landBtn, ImageView afficBtn, ImageView txtBtn) {
        this.controller = controller;
        this.portBtn = portBtn;
        this.landBtn = landBtn;
        this.afficBtn = afficBtn;
        this.txtBtn = txtBtn;
    }

    @Override
    public void onClick(View v) {
        this.controller.activity.showPage(0);
        this.controller.readMode = 0;
        this.controller.updateModeIcons(this.portBtn, this.landBtn, this.afficBtn, this.txtBtn, this.controller.readMode);
        this.controller.dismissModeDialog();
    }
}
