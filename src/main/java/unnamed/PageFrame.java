/*
 * A plain holder; rect stays null until a caller sets it.
 */
package unnamed;

/**
 * One panel of a page: its position in the page's frame list and its rectangle in image pixels.
 */
public class PageFrame {
	public int index;
	public PageRect rect;
}
