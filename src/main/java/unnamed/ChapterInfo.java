/*
 * Plain holder for a titled entry with subtitle, path, type and untyped items.
 */
package unnamed;

import java.util.ArrayList;

public class ChapterInfo {
   public String title;
   public String subtitle;
   public ArrayList items = new ArrayList();
   public String path;
   public String type;
}
