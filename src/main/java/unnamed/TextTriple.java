/*
 * Holds three public strings: a code, a name and a detail.
 */
package unnamed;

public class TextTriple {
	public String code;
	public String name;
	public String detail;
}
