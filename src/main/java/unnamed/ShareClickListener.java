/*
 * Opens ShareActivity from the reader and passes the activity's current chapter name under the
 * chaptername extra. Each click starts a new activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.evtevex.ShareActivity;

class ShareClickListener implements View.OnClickListener {
   final ReaderMenu menu;

   ShareClickListener(ReaderMenu menu) {
      this.menu = menu;
   }

   @Override
   public void onClick(View view) {
      Intent intent = new Intent(this.menu.activity, ShareActivity.class);
      intent.putExtra("chaptername", this.menu.activity.chapterName);
      this.menu.activity.startActivity(intent);
   }
}
