/*
 * Request listener that behaves the same as ReloadCallback: successful results are ignored and
 * only onError acts.
 */
package unnamed;

import com.evtevex.BookshelfActivity;

public class ReloadFailCallback implements RequestResultListener {
	final BookshelfActivity activity;

	public ReloadFailCallback(BookshelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDataCode(Object data, int code) {

	}

	@Override
	public void onData(Object aData) {

	}

	/**
	 * A ComicInfo payload is passed on to load its cover; null or any other object shows the load
	 * error.
	 */
	@Override
	public void onError(Object aData) {
		if (aData != null) {
			if (aData instanceof ComicInfo) {
				ComicInfo comic = (ComicInfo) aData;
				BookshelfActivity.callLoadCover(activity, activity,
						comic);
			} else {
				BookshelfActivity.callShowLoadError(activity);
			}
		} else {
			BookshelfActivity.callShowLoadError(activity);
		}
	}

}
