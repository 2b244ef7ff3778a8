/*
 * Result listener tied to a player activity. Only onError acts: when its payload is a ComicInfo,
 * that comic's chapter list becomes the static play list shared by every AbstractPlayBaseActivity,
 * while onData and onDataCode ignore their input.
 */
package unnamed;

import com.evtevex.AbstractPlayBaseActivity;

public class ActivityCallback implements RequestResultListener {
   final AbstractPlayBaseActivity activity;

   public ActivityCallback(AbstractPlayBaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onData(Object data) {}

   @Override
   public void onDataCode(Object data, int code) {}

   @Override
   public void onError(Object data) {
      if(data != null && data instanceof ComicInfo) {
         ComicInfo info = (ComicInfo)data;
         AbstractPlayBaseActivity.playList = info.chapters;
      }
   }
}
