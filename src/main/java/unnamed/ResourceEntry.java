/*
 * Plain holder for a listed resource's name, url, cover, author and summary.
 */
package unnamed;

public class ResourceEntry {
   public String name;
   public String url;
   public String cover;
   public String author;
   public String summary;
}
