/*
 * Process-wide singleton holding the player mode, which starts at 2. It is created on the first
 * getInstance call under a class lock. getPlayerClass maps mode 1 to ComiclivePlayerActivity, mode
 * 2 to P2fPlayerActivity and any other value to null.
 */
package unnamed;

import com.evtevex.ComiclivePlayerActivity;
import com.evtevex.P2fPlayerActivity;

public class PlayerMode {
   private static PlayerMode instance = null;
   private int mode;

   private PlayerMode() {
      // The constructor does not call setMode, so this class leaves the static asset settings
      // untouched until setMode runs.
      this.mode = 2;
   }

   public static PlayerMode getInstance() {
      if(instance == null) {
         synchronized(PlayerMode.class) {
            if(instance == null) {
               instance = new PlayerMode();
            }
         }
      }

      return instance;
   }

   public int getMode() {
      return this.mode;
   }

   public Class getPlayerClass() {
      Class playerClass;
      if(getInstance().getMode() == 1) {
         playerClass = ComiclivePlayerActivity.class;
      } else if(getInstance().getMode() == 2) {
         playerClass = P2fPlayerActivity.class;
      } else {
         playerClass = null;
      }

      return playerClass;
   }

   /**
    * Modes 1 and 2 also rewrite the static asset prefix, asset extension and comic path. Any other
    * value changes only the mode field and leaves those settings as they were.
    */
   public void setMode(int mode) {
      this.mode = mode;
      if(mode == 1) {
         AssetLoader.pathPrefix = "dmh/";
         AssetLoader.extension = ".dmh";
         AppConfig.comicAssetPath = "file://android_assets/comic.xmh";
      } else if(mode == 2) {
         AssetLoader.pathPrefix = "cmh/";
         AssetLoader.extension = ".cmh";
         AppConfig.comicAssetPath = "file://android_assets/comic.cmh";
         return;
      }

   }
}
