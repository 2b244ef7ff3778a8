/*
 * Handler that drives a ScrollTextView's vertical text offset. Message 0 is a repeating tick: it
 * moves the offset by scrollRate, then posts another 0 through the view's scrollHandler after
 * scrollStep milliseconds. Message 1 shifts the offset once by arg1. If the content is no taller
 * than the view, the offset is reset, scrolling stops and no further tick is posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.evtevex.comic.ScrollTextView;

public class ScrollTextHandler extends Handler {
   final ScrollTextView scrollView;

   public ScrollTextHandler(ScrollTextView view) {
      this.scrollView = view;
   }

   // Resets the offset once the text has scrolled a full content height in either direction.
   private void clampOffset() {
      // A view with no height also resets the offset.
      if(this.scrollView.scrollOffset >= this.scrollView.contentHeight || this.scrollView.scrollOffset <= -this.scrollView.contentHeight || this.scrollView.getHeight() <= 0) {
         this.scrollView.scrollOffset = 0.0F;
      }

   }

   @Override
   public void handleMessage(Message message) {
      // This is checked on every message, so a view that becomes as tall as its content ends the
      // tick loop.
      if(this.scrollView.contentHeight <= this.scrollView.getHeight()) {
         this.scrollView.scrollOffset = 0.0F;
         this.scrollView.stopScroll();
      } else {
         switch(message.what) {
         case 0:
            this.scrollView.scrollOffset -= this.scrollView.scrollRate;
            this.clampOffset();
            this.scrollView.invalidate();
            this.scrollView.scrollHandler.sendEmptyMessageDelayed(0, (long)this.scrollView.scrollStep);
            return;
         case 1:
            this.scrollView.scrollOffset += (float)message.arg1;
            this.clampOffset();
            this.scrollView.invalidate();
            return;
         default:
         }
      }

   }
}
