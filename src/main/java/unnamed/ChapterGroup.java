/*
 * Plain holder for a titled, identified group with an untyped chapter list.
 */
package unnamed;

import java.util.ArrayList;

public class ChapterGroup {
   public ArrayList chapters = new ArrayList();
   public String id;
   public String title;
}
