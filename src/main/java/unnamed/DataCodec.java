/*
 * Encodes and decodes the text kept in the download database columns, turning strings into
 * URL-safe Base64 of their UTF-8 bytes and back.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The storage encoding of the database columns: the URL-safe Base64 of the UTF-8 bytes, without
 * padding or line breaks. It is deterministic, so encoded values can be compared in WHERE
 * clauses, and decode(encode(s)) gives s back. null stays null and "" stays "".
 */
public class DataCodec {

   public static String encode(String text) {
      if (text == null || text.length() == 0) {
         return text;
      }
      try {
         // URL_SAFE uses - and _ in place of + and /, NO_WRAP drops line breaks and NO_PADDING
         // drops the trailing =, so "hi" encodes to "aGk".
         return Base64.encodeToString(text.getBytes("UTF-8"),
               Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
      } catch (UnsupportedEncodingException e) {
         // UTF-8 is a standard charset of every Java platform, so this branch returns the plain
         // text only if the platform lacks it.
         return text;
      }
   }

   // The second argument carries nothing for this encoding.
   public static String encode(String text, Object unused) {
      return encode(text);
   }

   // A value that is not in this encoding (a column written raw) is returned as it is.
   public static String decode(String text) {
      if (text == null || text.length() == 0) {
         return text;
      }
      try {
         // Decoding with URL_SAFE accepts the unpadded output of encode.
         return new String(Base64.decode(text, Base64.URL_SAFE), "UTF-8");
      } catch (IllegalArgumentException e) {
         // Base64.decode throws IllegalArgumentException on text that is not valid Base64, and
         // that is how raw values come back unchanged.
         return text;
      } catch (UnsupportedEncodingException e) {
         return text;
      }
   }
}
