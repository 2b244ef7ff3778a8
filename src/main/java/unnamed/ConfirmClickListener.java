/*
 * Handles the confirm button: it closes the dialog, then either starts the purchase or asks for
 * login. The choice depends on the stored unlock flag, the network type and the whitelist state.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.evtevex.BookshelfActivity;

public class ConfirmClickListener implements View.OnClickListener {
	final BookshelfActivity activity;

	final AlertDialog dialog;

	public ConfirmClickListener(BookshelfActivity activity,
			AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();

		int networkType = RequestManager.getNetworkKind(activity);
		BookmarkStore bookmarkStore = new BookmarkStore(activity, 4);
		boolean unlocked = Boolean.parseBoolean(bookmarkStore
				.getSetting(BookmarkStore.stateColumn));
		// A stored true flag or a Wi-Fi connection goes straight to purchase. Otherwise the
		// whitelist state must be non-null and none of three excluded strings, or login is
		// requested with code 34.
		if (!unlocked && networkType != NetworkType.WIFI) {
			unlocked = (AppConfig.whitelistState != null)
					&& !"".equals(AppConfig.whitelistState)
					&& !"null".equals(AppConfig.whitelistState)
					&& !"00000000000".equals(AppConfig.whitelistState);
			if (!unlocked) {
				activity.pageController.loginForResult(34);
			} else {
				BookshelfActivity.callBuySubscription(
						activity, BookshelfActivity.getProductId(activity));
			}
		} else {
			BookshelfActivity.callBuySubscription(
					activity, BookshelfActivity.getProductId(activity));
		}

		bookmarkStore.close();
		BookshelfActivity.exitPending = false;
	}

}
