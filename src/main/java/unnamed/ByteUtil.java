/*
 * Decodes into bytes rather than a String, so the caller picks the charset.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Undoes the URL encoding of a header value: "%XX" gives the byte XX and "+" a space, every
 * other character stands for itself. "%E7%AC%AC" gives the three UTF-8 bytes of one character.
 */
public class ByteUtil {

   public static byte[] decode(String text) {
      if (text == null) {
         return null;
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int i = 0;
      while (i < text.length()) {
         char c = text.charAt(i);
         // Needs two hex digits after the '%'. A short "%4" at the end, or "%zz", is copied as
         // plain characters.
         if (c == '%' && i + 2 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0
               && Character.digit(text.charAt(i + 2), 16) >= 0) {
            out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
            i += 3;
         } else {
            if (c == '+') {
               out.write(' ');
            } else {
               // Other characters are written in the platform default charset.
               byte[] bytes = String.valueOf(c).getBytes();
               out.write(bytes, 0, bytes.length);
            }
            i++;
         }
      }
      return out.toByteArray();
   }
}
