package unnamed;

import android.view.View;
import android.widget.ImageView;

class ModeClickListener implements View.OnClickListener {
    final ReaderMenu controller;
    final ImageView afficBtn;
    final ImageView landBtn;
    final ImageView portBtn;
    final ImageView txtBtn;

    ModeClickListener(ReaderMenu readerController, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4) {
        this.controller = readerController;
        this.portBtn = imageView;
        this.landBtn = imageView2;
        this.afficBtn = imageView3;
        this.txtBtn = imageView4;
    }

    @Override
    public void onClick(View v) {
        this.controller.activity.showPage(0);
        this.controller.readMode = 0;
        this.controller.updateModeIcons(this.portBtn, this.landBtn, this.afficBtn, this.txtBtn, this.controller.readMode);
        this.controller.dismissModeDialog();
    }
}
