package unnamed;

/**
 * Name and URL pair for a link.
 */
public class LinkInfo {
   public String name;
   public String url;
}
