/*
 * Plain holder for a named, identified result with an untyped item list.
 */
package unnamed;

import java.util.ArrayList;

public class SearchResult {
   public String id;
   public ArrayList items = new ArrayList();
   public String name;
}
