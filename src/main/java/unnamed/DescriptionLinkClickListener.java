/*
 * Opens MoreContentActivity with the trimmed desgotoUrl of the bannerItems entry at the position
 * fixed at construction.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.evtevex.BookshelfActivity;
import com.evtevex.MoreContentActivity;

import java.util.HashMap;

public class DescriptionLinkClickListener implements View.OnClickListener {
    final BookshelfActivity activity;
    private int position;

    public DescriptionLinkClickListener(BookshelfActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The entry at the position must be a HashMap holding a String under desgotoUrl.
        String gotoUrl = ((String) ((HashMap) activity.bannerItems.get(position)).get("desgotoUrl")).trim();
        Intent intent = new Intent(activity, MoreContentActivity.class);
        intent.putExtra("url", gotoUrl);
        activity.startActivity(intent);
    }
}
