/*
 * Handler holding a ScrollTextView that hands each message to the base Handler and takes no other
 * action on it.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.evtevex.comic.ScrollTextView;

public class EmptyScrollHandler extends Handler {
   final ScrollTextView scrollView;

   public EmptyScrollHandler(ScrollTextView view) {
      this.scrollView = view;
   }

   @Override
   public void handleMessage(Message message) {
      super.handleMessage(message);
      switch(message.what) {
      }
   }
}
