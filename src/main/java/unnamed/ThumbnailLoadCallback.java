/*
 * Image-load callback for the bookshelf: each loaded drawable is stored on its ImageView, and the
 * view is posted to the page controller's uiHandler under what 711.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.widget.ImageView;

import com.evtevex.BookshelfActivity;

public class ThumbnailLoadCallback implements ImageLoadListener {
	final BookshelfActivity activity;

	public ThumbnailLoadCallback(BookshelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onImageLoaded(Drawable drawable, ImageView imageView, String url,
			boolean cached, int position) {
		// The drawable travels in the view's tag and the view in msg.obj; there is no progress bar
		// to hide.
		imageView.setTag(drawable);
		// The tag is set before the message is built, so the drawable is already on the view when
		// the handler receives it.
		Message msg = new Message();
		msg.what = 711;
		msg.obj = imageView;
		activity.pageController.uiHandler.sendMessage(msg);
	}

}
