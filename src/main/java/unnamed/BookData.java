/*
 * Serializable bundle of a name, a path and an untyped item list.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class BookData implements Serializable {
    public ArrayList items = new ArrayList();
    public String name;
    public String path;
}
