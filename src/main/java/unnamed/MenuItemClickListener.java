/*
 * Dispatches taps on the reader's page menu by list position. Position 0 replaces the activity's
 * content with a bookmark panel, 1 toggles autoPlay and relabels that item, and 2 opens the mode
 * dialog. Any other position does nothing. All work goes through the shared ReaderMenu and its
 * activity fields.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final ReaderMenu controller;

    MenuItemClickListener(ReaderMenu readerController) {
        this.controller = readerController;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (position) {
            case 0:
                this.controller.hidePageMenu();
                // The panel gets a MenuActionForwarder, so its actions first hide the controls and
                // then reach the activity's onPlayEvent.
                BookmarkPanel bookmarkPanel = new BookmarkPanel(this.controller.activity, this.controller.activity.contentId, this.controller.activity.chapterId, new MenuActionForwarder(this));
                // The panel is kept in activity.settings because its createView result becomes the
                // whole content view on the next line.
                this.controller.activity.settings = bookmarkPanel;
                this.controller.activity.setContentView(this.controller.activity.settings.createView());
                this.controller.activity.state = 3;
                this.controller.activity.saveProgress();
                return;
            case 1:
                // The flag is flipped before it is applied and before the label is chosen, so the
                // label always matches the new value.
                this.controller.activity.autoPlay = !this.controller.activity.autoPlay;
                this.controller.activity.setAutoPlay(this.controller.activity.autoPlay);
                if (this.controller.activity.autoPlay) {
                    this.controller.pageMenu.setItemText(position, "隐藏页码");
                } else {
                    this.controller.pageMenu.setItemText(position, "显示页码");
                }
                this.controller.hidePageMenu();
                this.controller.hideControls();
                return;
            case 2:
                this.controller.hidePageMenu();
                this.controller.showModeDialog();
                return;
            default:
                return;
        }
    }
}
