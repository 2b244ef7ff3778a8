/*
 * Handles taps on the bookshelf's two-row item list after closing the menu popup if it is showing.
 * Position 0 hides the second panel, resets the indexes, loads the info.xml config and requests
 * the current content's list; position 1 opens MoreContentActivity at a fixed portal address.
 * Other positions only close the popup.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.evtevex.BookshelfActivity;
import com.evtevex.MoreContentActivity;

import java.util.Objects;

public class BookshelfItemClickListener implements
        android.widget.AdapterView.OnItemClickListener {
    final BookshelfActivity activity;

    public BookshelfItemClickListener(BookshelfActivity bookshelfactivity) {
        activity = bookshelfactivity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Log.i("Log", " BodyClickEvent implements OnItemClickListener " + position);
        if (BookshelfActivity.getMenuPopup(activity) != null && BookshelfActivity.getMenuPopup(activity).isShowing()) {
            BookshelfActivity.getMenuPopup(activity).dismiss();
        }

        switch (position) {
            case 0:
                BookshelfActivity.getSecondPanel(activity).setVisibility(View.GONE);
                // Both indexes reset to 0 before request 11 is sent for the current content id.
                activity.startIndex = 0;
                activity.selectedIndex = 0;
                BookshelfActivity.setRefreshAfterSave(activity, true);
                ClientUtils.loadConfig(activity, "info.xml");
                // Asks for the first page, with up to 100 items, of the category given by the
                // current content id.
                NoteItem noteitem = new NoteItem(Objects.requireNonNull(new ValueHolder()));
                noteitem.categoryId = AppConfig.contentId;
                noteitem.pageNum = "1";
                noteitem.pageSize = "100";
                // The loading overlay is shown before the request is sent.
                activity.pageController.showLoading("正在请求数据,稍候...", true, true, false, true);
                activity.pageController.sendRequest(11, 0, noteitem);
                AppConfig.isPaused = true;
                BookshelfActivity.autoOrder = false;
                break;


            // The address goes to MoreContentActivity in the url extra.
            case 1:
                Intent intent = new Intent(activity,
                        MoreContentActivity.class);
                String strUrl = "http://portal.example/portalone/urltransfer.do?id=XZKHD";
                intent.putExtra("url", strUrl);
                activity.startActivity(intent);
                break;
        }
    }
}
