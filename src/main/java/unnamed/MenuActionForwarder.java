package unnamed;

class MenuActionForwarder implements BookmarkCallback {
    final MenuItemClickListener parent;

    MenuActionForwarder(MenuItemClickListener bookmarkCallback) {
        this.parent = bookmarkCallback;
    }

    @Override
    public void onBookmarkAction(int eventCode, String arg1, String arg2, Object extra) {
        this.parent.controller.hideControls();
        this.parent.controller.activity.onPlayEvent(eventCode, arg1, arg2, extra);
    }
}
