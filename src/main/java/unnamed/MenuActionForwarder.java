/*
 * Forwards bookmark panel actions to the reader. It hides the controls first, then passes all four
 * arguments unchanged to the activity's onPlayEvent.
 */
package unnamed;

class MenuActionForwarder implements BookmarkCallback {
    final MenuItemClickListener parent;

    MenuActionForwarder(MenuItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onBookmarkAction(int eventCode, String pageNo, String link, Object extra) {
        this.parent.controller.hideControls();
        this.parent.controller.activity.onPlayEvent(eventCode, pageNo, link, extra);
    }
}
