/*
 * On a tap that is not a repeat, subscribes the current chapter only when the stored login state
 * is true or the network is mobile, and the whitelist state holds a real value. Every other case
 * starts login with request code 34.
 */
package unnamed;

import android.view.View;

import com.evtevex.BookshelfActivity;

public class ValidateClickListener implements View.OnClickListener {
    final BookshelfActivity activity;

    public ValidateClickListener(BookshelfActivity bookshelfactivity) {
        activity = bookshelfactivity;
    }


    @Override
    public void onClick(View view) {
        int networkKind;
        boolean loggedIn;
        if (!ClientUtils.isRepeatedCall()) {
            networkKind = RequestManager.getNetworkKind(activity);
            BookmarkStore bookmarkstore = new BookmarkStore(activity, 4);
            // Boolean.parseBoolean treats anything but true, ignoring case, including null, as
            // logged out.
            loggedIn = Boolean.parseBoolean(bookmarkstore.getSetting(BookmarkStore.stateColumn));
            // The store is closed before any branch, so it is not held open during subscription or
            // login.
            bookmarkstore.close();
            if (loggedIn || networkKind == AppConstants.NETWORK_MOBILE) {
                // A null whitelist state, an empty one, the text null and the all-zero string all
                // count as no value.
                if (AppConfig.whitelistState != null && !"".equals(AppConfig.whitelistState) && !"null".equals(AppConfig.whitelistState) && !"00000000000".equals(AppConfig.whitelistState)) {
                    ComicInfo chapter = activity.currentChapter;
                    BookshelfActivity.callSubscribeChapter(activity, chapter);
                    return;
                }
                activity.pageController.loginForResult(34);
                return;
            }
            activity.pageController.loginForResult(34);
            return;
        }
    }
}
