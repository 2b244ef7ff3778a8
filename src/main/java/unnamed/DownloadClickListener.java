/*
 * Ignores repeated taps. Otherwise it resets the whitelist state, sets refreshCount to 1, and then
 * either opens the personal center or clears resultPending and starts the default login.
 */
package unnamed;

import android.view.View;

import com.evtevex.BookshelfActivity;

public class DownloadClickListener implements View.OnClickListener {
    final BookshelfActivity activity;

    public DownloadClickListener(BookshelfActivity bookshelfactivity) {
        activity = bookshelfactivity;
    }


    @Override
    public void onClick(View view) {
        if (!ClientUtils.isRepeatedCall()) {
            ClientUtils.resetWhitelistState();
            AppConfig.refreshCount = 1;
            // whitelistState is read right after resetWhitelistState, so this branch sees the
            // value that call leaves.
            if (RequestManager.getNetworkKind(activity) == AppConstants.NETWORK_MOBILE || AppConfig.whitelistState != null) {
                activity.pageController.requestPersonalCenter();
                return;
            } else {
                BookshelfActivity.resultPending = false;
                activity.pageController.loginDefault();
                return;
            }
        }
    }
}
