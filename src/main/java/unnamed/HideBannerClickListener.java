package unnamed;

import android.view.View;

import com.evtevex.BookshelfActivity;

public class HideBannerClickListener implements View.OnClickListener {
    final BookshelfActivity activity;

    public HideBannerClickListener(BookshelfActivity bookshelfactivity) {
        activity = bookshelfactivity;
    }

    @Override
    public void onClick(View view) {
        AppConfig.bannerHidden = true;
        // GONE, so the container stops taking layout space; bannerHidden keeps the banner cycle
        // from showing it again.
        BookshelfActivity.getDragContainer(activity).setVisibility(View.GONE);
    }
}
