/*
 * Hands a loaded cover image to the page controller's UI handler. The drawable is stored as the
 * image view's tag, and the view itself travels as message 7, so the handler changes the view
 * instead of this callback.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.widget.ImageView;

import com.evtevex.BookshelfActivity;

public class CoverImageCallback implements ImageLoadListener {
	final BookshelfActivity activity;

	public CoverImageCallback(BookshelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onImageLoaded(Drawable drawable, ImageView imageView, String url,
			boolean cached, int position) {
		// The cover drawable travels in the view's tag; message 7 sets it as the image.
		imageView.setTag(drawable);
		Message msg = new Message();
		msg.what = 7;
		msg.obj = imageView;
		activity.pageController.uiHandler.sendMessage(msg);
	}

}
