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
        AppConfig.debugMode = true;
        // 8 is View.GONE, so the container stops taking layout space. debugMode is turned on as a
        // side effect.
        BookshelfActivity.getDragContainer(activity).setVisibility(8);
    }
}
