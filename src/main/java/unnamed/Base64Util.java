/*
 * Decodes Base64 text. A null text gives null; bad input makes Android's Base64.decode throw
 * IllegalArgumentException.
 */
package unnamed;

import android.util.Base64;

/**
 * Base64 text to bytes.
 */
public class Base64Util {

   public static byte[] decode(String text) {
      if (text == null) {
         return null;
      }
      return Base64.decode(text, Base64.DEFAULT);
   }
}
