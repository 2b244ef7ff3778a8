/*
 * Applies drawables sent by PageListAdapter.onImageLoaded on the thread this handler is bound to.
 * A message with what 1 carries an array holding an ImageView, then a Drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class ImageUpdateHandler extends Handler {
   final PageListAdapter adapter;

   public ImageUpdateHandler(PageListAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public void handleMessage(Message message) {
      switch(message.what) {
      case 1:
         // Index 0 is the target view and index 1 the drawable, as built in onImageLoaded.
         Object[] payload = (Object[])message.obj;
         ((ImageView)payload[0]).setImageDrawable((Drawable)payload[1]);
      default:
         super.handleMessage(message);
      }
   }
}
