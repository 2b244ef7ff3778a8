/*
 * Static holder of the screen density.
 */
package unnamed;

import android.app.Activity;

/**
 * The display density, read once by init.
 */
public class ScreenMetrics {
   /**
    * Stays 1.0 until init runs, so sizes scaled by it before then equal the unscaled values.
    */
   public static float density = 1.0f;

   public static void init(Activity activity) {
      density = activity.getResources().getDisplayMetrics().density;
   }
}
