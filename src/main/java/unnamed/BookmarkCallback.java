/*
 * Receives the bookmark panel's actions: 1 opens a page in the current chapter, 2 opens a bookmark
 * elsewhere, and 3 closes the panel.
 */
package unnamed;

public interface BookmarkCallback {
    void onBookmarkAction(int action, String pageNo, String link, Object extra);
}
