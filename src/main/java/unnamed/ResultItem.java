/*
 * Holds a label, value, description and an untyped list of items that starts empty.
 */
package unnamed;

import java.util.ArrayList;

public class ResultItem {
	public String description;
	public String label;
	public ArrayList items = new ArrayList();
	public String value;
}
