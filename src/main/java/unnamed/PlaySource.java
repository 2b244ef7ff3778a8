/*
 * Plain record of a title, a path and a key-value source.
 */
package unnamed;

public class PlaySource {
    public String title;
    public KeyValuePair  source;
    public String path;
}
