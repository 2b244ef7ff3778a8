/*
 * Percent-encodes URL text and sets query parameters. setUrlParam passes each value through
 * convert, so spaces and Chinese in values get encoded, while keys are used as given.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * URL text helpers. convert trims a URL and percent-encodes, as UTF-8, each space and non-ASCII
 * character, so a URL carrying Chinese text can be sent; the rest is kept as it is.
 */
public class ByteConverter {
   private static final String HEX = "0123456789ABCDEF";

   public static String convert(String url) {
      if (url == null) {
         return null;
      }
      String text = url.trim();
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         // Only printable ASCII other than the space is kept. '%' is kept too, so text that is
         // already encoded is not encoded twice.
         if (c > ' ' && c < 0x7f) {
            sb.append(c);
         } else {
            // A surrogate pair is encoded together: an emoji becomes four %XX groups. A lone high
            // surrogate at the end is taken alone.
            int end = Character.isHighSurrogate(c) && i + 1 < text.length() ? i + 2 : i + 1;
            try {
               byte[] bytes = text.substring(i, end).getBytes("UTF-8");
               for (int j = 0; j < bytes.length; j++) {
                  // Upper-case hex: a space gives %20, and é gives %C3%A9.
                  sb.append('%').append(HEX.charAt((bytes[j] >> 4) & 0xf)).append(HEX.charAt(bytes[j] & 0xf));
               }
            } catch (UnsupportedEncodingException e) {
               sb.append(c);
            }
            // Skips past the low surrogate; the loop's i++ then moves to the next character.
            i = end - 1;
         }
      }
      return sb.toString();
   }

   /**
    * Sets the query parameter key to value: an existing "key=..." is replaced, otherwise
    * "key=value" is appended after '?' or '&'. The value goes through convert.
    * setUrlParam("a?x=1&y=2", "x", "3") gives "a?x=3&y=2".
    */
   public static String setUrlParam(String url, String key, String value) {
      if (url == null) {
         return null;
      }
      // A null value gives "key=".
      String param = key + "=" + (value == null ? "" : convert(value));
      int query = url.indexOf('?');
      if (query != -1) {
         int start = query + 1;
         // The <= lets a trailing '&' end the walk: indexOf returns -1, end becomes the length,
         // and start passes it.
         while (start <= url.length()) {
            int end = url.indexOf('&', start);
            if (end == -1) {
               end = url.length();
            }
            // Requires "key=", so key "x" does not match a segment "xy=1".
            if (url.startsWith(key + "=", start)) {
               return url.substring(0, start) + param + url.substring(end);
            }
            start = end + 1;
         }
         // A URL ending in '?' or '&' gets the parameter directly, with no extra '&'.
         if (url.endsWith("?") || url.endsWith("&")) {
            return url + param;
         }
         return url + "&" + param;
      }
      return url + "?" + param;
   }
}
