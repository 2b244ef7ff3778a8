/*
 * Parses a header value as a decimal int after trimming spaces, so " 7 " gives 7. A value beyond
 * the int range, such as 2147483648, also gives 0.
 */
package unnamed;

/**
 * The int value of a numeric header: "0" gives 0 and "12" gives 12. A missing or non-numeric
 * value gives 0.
 */
public class HashUtil {

   public static int hash(String value) {
      if (value == null) {
         return 0;
      }
      try {
         return Integer.parseInt(value.trim());
      } catch (NumberFormatException e) {
         return 0;
      }
   }
}
