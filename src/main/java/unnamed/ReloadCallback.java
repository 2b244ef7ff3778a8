/*
 * Request listener that reacts only to errors; onData and onDataCode do nothing.
 */
package unnamed;

import com.evtevex.BookshelfActivity;

public class ReloadCallback implements RequestResultListener {
	final BookshelfActivity activity;

	public ReloadCallback(BookshelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDataCode(Object data, int code) {

	}

	@Override
	public void onData(Object aData) {

	}

	/**
	 * An error that carries a ComicInfo still loads that comic's cover; a null or any other
	 * payload shows the load error instead.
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
