/*
 * Plain holder grouping a request with its url, path, title, message, index and entries.
 */
package unnamed;

import java.util.Vector;

public class TaskInfo {
   public Vector entries = new Vector();
   public HttpRequest request;
   public int index;
   public String message;
   public String path;
   public String title;
   public String url;
}
