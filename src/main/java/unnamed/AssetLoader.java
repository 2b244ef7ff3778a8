package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bundled assets from the folder of the current player mode: PlayerMode sets pathPrefix
 * ("cmh/" or "dmh/") and extension.
 */
public class AssetLoader {
   public static String pathPrefix = "";
   public static String extension = ".cmh";

   // null when the asset is missing.
   public static byte[] loadBytes(Context context, String name) {
      InputStream is = null;
      try {
         is = context.getAssets().open(pathPrefix + name);
         return StreamUtil.readAll(is);
      } catch (IOException e) {
         return null;
      } finally {
         if (is != null) {
            try {
               is.close();
            } catch (IOException e) {
            }
         }
      }
   }
}
