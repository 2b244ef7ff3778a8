/*
 * Long-press listener that blocks item clicks and asks the panel for a delete dialog for the
 * pressed row.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class BookmarkLongClickListener implements AdapterView.OnItemLongClickListener {
    final BookmarkPanel panel;
    
    BookmarkLongClickListener(BookmarkPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public boolean onItemLongClick(AdapterView parent,
            View view, int position, long id) {
        panel.itemClickBlocked = true;
        HashMap map = (HashMap) view.getTag();
        panel.showDeleteDialog(panel.activity, map, position);
        // Returning false leaves the press unconsumed, so the list may still deliver an item
        // click; the flag set above keeps that click from opening the bookmark.
        return false;
    }
}
