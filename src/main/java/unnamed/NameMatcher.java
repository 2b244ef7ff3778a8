/*
 * A null first name never matches. A null second name makes equalsIgnoreCase return false.
 */
package unnamed;

/**
 * Header names match whatever their case: "customerType" matches "customertype".
 */
public class NameMatcher {

   public static boolean matches(String name, String other) {
      return name != null && name.equalsIgnoreCase(other);
   }
}
