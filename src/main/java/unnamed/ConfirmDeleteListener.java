/*
 * OK button of the delete dialog: it deletes the stored bookmark, then updates the list to match.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

class ConfirmDeleteListener implements View.OnClickListener {
    final BookmarkPanel panel;
    final AlertDialog dialog;
    final String contentId;
    final String chapterId;
    final String pageNum;
    final int position;
    
    ConfirmDeleteListener(BookmarkPanel panel, AlertDialog dialog, String contentId,
            String chapterId, String pageNum, int position) {
        this.panel = panel;
        this.dialog = dialog;
        this.contentId = contentId;
        this.chapterId = chapterId;
        this.pageNum = pageNum;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The flag is cleared before any further work so item clicks resume once the dialog is
        // gone.
        panel.itemClickBlocked = false;
        panel.removeBookmark(panel.activity, contentId, chapterId, pageNum);
        PageListAdapter adapter = (PageListAdapter) panel.listView.getAdapter();
        // One item left means the deleted row was the last, so the panel switches to the empty
        // message instead of removing the row. Otherwise the entry at the saved position is
        // removed from the adapter's list and the list is refreshed.
        if(adapter.getCount() == 1) {
            panel.listView.removeAllViewsInLayout();
            panel.listView.setVisibility(View.GONE);
            panel.emptyText.setVisibility(View.VISIBLE);
            panel.emptyText.setText("\u6682\u65e0\u4e66\u7b7e");
        } else {
            adapter.items.remove(position);
            adapter.notifyDataSetChanged();
        }
    }
}
