package unnamed;

import android.content.Intent;
import android.view.View;

import com.evtevex.BookshelfActivity;
import com.evtevex.MoreContentActivity;

import java.util.ArrayList;

public class ListItemLinkClickListener implements View.OnClickListener {
    final BookshelfActivity activity;
    private int position;
    private ArrayList list;

    public ListItemLinkClickListener(BookshelfActivity activity, int position, ArrayList list) {
        this.activity = activity;
        this.position = position;
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        // The list and position are fixed at construction. An item without links has no element
        // at the position, and the tap opens nothing. It is trimmed before use.
        if (position >= list.size()) {
            return;
        }
        String url = ((String) list.get(position)).trim();
        Intent intent = new Intent(activity, MoreContentActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
