/*
 * Callback that receives a decoded image together with its target view, URL, a boolean flag and
 * the list position it was loaded for.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoadListener {

    public void onImageLoaded(Drawable drawable, ImageView view, String url, boolean fromCache, int position);
}
