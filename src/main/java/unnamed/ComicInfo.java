/*
 * Serializable record of one comic's metadata, chapters, pages and extras. ActivityCallback copies
 * its chapter list into the shared play list. The two lists and the map start empty rather than
 * null.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ComicInfo implements Serializable {
   public String chapterName;
   public String author;
   public String bookId;
   public String category;
   public ArrayList chapters = new ArrayList();
   public String cover;
   public String description;
   public HashMap extras = new HashMap();
   public String lastUpdate;
   public String name;
   public ArrayList pages = new ArrayList();
   public String region;
   public String source;
   public String status;
   public String tags;
   public String url;
}
