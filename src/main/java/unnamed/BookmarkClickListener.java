/*
 * Item click listener for the bookmark list that hands the tapped row's tag map to the panel to
 * open.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class BookmarkClickListener implements AdapterView.OnItemClickListener {
    final BookmarkPanel panel;
    
    BookmarkClickListener(BookmarkPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // A long press sets this flag while its delete dialog is open, so the click that can
        // follow the long press does nothing.
        if (panel.itemClickBlocked) {
            return;
        }
        HashMap map = (HashMap)view.getTag();
        panel.openBookmark(map);
    }
}
