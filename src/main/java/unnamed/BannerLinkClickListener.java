package unnamed;

import android.content.Intent;
import android.view.View;

import com.evtevex.BookshelfActivity;
import com.evtevex.MoreContentActivity;

import java.util.HashMap;

public class BannerLinkClickListener implements View.OnClickListener {
    final BookshelfActivity activity;
    private int position;

    public BannerLinkClickListener(BookshelfActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The position is fixed at construction. The bannerItems entry there must be a HashMap;
        // an entry without "imggotoUrl" opens nothing.
        String gotoUrl = (String) ((HashMap) activity.bannerItems
                .get(position)).get("imggotoUrl");
        if (gotoUrl == null) {
            return;
        }
        gotoUrl = gotoUrl.trim();
        Intent intent = new Intent(activity, MoreContentActivity.class);
        intent.putExtra("url", gotoUrl);
        activity.startActivity(intent);
    }
}
