/*
 * Builds an asset path from the mode prefix. Example: with pathPrefix "cmh/", name "a.png" reads
 * the asset "cmh/a.png".
 */
package unnamed;

import android.content.Context;

/**
 * Reads bundled assets from the folder of the current player mode: PlayerMode sets pathPrefix
 * ("cmh/" or "dmh/") and extension.
 */
public class AssetLoader {
   /**
    * Empty until a player mode sets it, so names then resolve from the assets root.
    */
   public static String pathPrefix = "";
   public static String extension = ".cmh";

   // null when the asset is missing.
   public static byte[] loadBytes(Context context, String name) {
      return CacheManager.readAssetBytes(context, pathPrefix + name);
   }
}
