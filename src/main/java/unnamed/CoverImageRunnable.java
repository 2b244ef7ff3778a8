/*
 * Puts a loaded cover drawable into its image view; CoverLoadCallback posts it to the dialog's
 * handler, so the view is set on that handler's thread.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class CoverImageRunnable implements Runnable {
    final CoverLoadCallback parent;
    final ImageView target;
    final Drawable image;

    CoverImageRunnable(CoverLoadCallback coverLoadCallback, ImageView target, Drawable image) {
        this.parent = coverLoadCallback;
        this.target = target;
        this.image = image;
    }

    @Override
    public void run() {
        target.setImageDrawable(image);
    }
}
