/*
 * Tag on a thumbnail view recording its page, which loadThumbnail checks before reloading.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class ThumbnailTag {
   public Drawable thumbnail;
   public int pageIndex;
}
