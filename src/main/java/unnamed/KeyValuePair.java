/*
 * Plain holder for a string key and its string value.
 */
package unnamed;

public class KeyValuePair {
	public String value;
	public String key;
}
