package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evtevex.BookshelfActivity;

public class CoverProgressCallback implements ImageLoadListener {
	final BookshelfActivity activity;
	final ProgressBar progressBar;

	public CoverProgressCallback(BookshelfActivity activity,
			ProgressBar progressBar) {
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	public void onImageLoaded(Drawable drawable, ImageView imageView, String url,
			boolean cached, int position) {
		// The drawable travels in the view's tag and the view in msg.obj; the view is not updated
		// here.
		imageView.setTag(drawable);
		Message msg = new Message();
		msg.what = 711;
		msg.obj = imageView;
		activity.pageController.uiHandler.sendMessage(msg);
		// The bar is hidden on the UI thread once the message is posted (this runs on the loader's thread).
		progressBar.post(new Runnable() {
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

}
