/*
 * Carries out the bookshelf's callback choices: opening the share screen, putting the chapter list
 * into mode 2, leaving the app, or clearing a pending exit. Leaving writes false to the stored
 * state column, which ConfirmClickListener reads as its unlock flag.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.evtevex.BookshelfActivity;
import com.evtevex.MyApplication;
import com.evtevex.R;
import com.evtevex.ShareActivity;

import java.util.ArrayList;

public class MenuActionCallback implements ExitListener {
	final BookshelfActivity activity;

	public MenuActionCallback(BookshelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onContinue() {
		Intent intent = new Intent(activity, ShareActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onChapter() {
		// View mode is set before the selection and size are reset to zero; it is static, so
		// this needs no adapter.
		activity.chapterAdapterRef.viewMode = 2;
		activity.updateSelectedSize(0, Double.valueOf(0.0));
		if (activity.chapterAdapterRef != null) {
			if (activity.chapterAdapterRef.selectedItems != null) {
				activity.chapterAdapterRef.selectedItems.clear();
			}
		}
		ArrayList downloads = (ArrayList) BookshelfActivity.getDownloadManager(activity).allTasks
				.get(AppConfig.contentId);
		// Both sort buttons go back to the plain sort image, and the bottom bar is shown, before
		// the list is redrawn.
		activity.sortButtonFirst.setBackgroundResource(R.drawable.sort);
		activity.sortButtonSecond.setBackgroundResource(R.drawable.sort);
		BookshelfActivity.getBottomLayout(activity).setVisibility(View.VISIBLE);
		if (activity.chapterAdapterRef != null) {
			activity.chapterAdapterRef.refreshData(null);
		}
	}

	@Override
	public void onLeave() {
		BookmarkStore bookStore = new BookmarkStore(activity, 4);
		bookStore.updateSetting(BookmarkStore.stateColumn, "false");
		bookStore.close();
		// Turns off the shared cache before the application object exits.
		CacheManager cacheHelper = CacheManager.getInstance(activity);
		cacheHelper.setEnabled(false);
		MyApplication.getInstance().exitApp();
	}

	@Override
	public void onStay() {
		// Only clears the pending-exit flag; the two reset callbacks below do nothing.
		activity.exitRequested = false;
	}

	@Override
	public void onResetExit() {

	}

	@Override
	public void onResetStay() {

	}

}
