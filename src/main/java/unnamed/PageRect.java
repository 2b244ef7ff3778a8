/*
 * A mutable float rectangle stored as a corner plus a size, so its right edge is left + width and
 * its bottom edge is top + height.
 */
package unnamed;

/**
 * A rectangle by its top-left corner and size, in floats: page, view and panel bounds.
 */
public class PageRect {
	public float left;
	public float top;
	public float width;
	public float height;

	/**
	 * Leaves every field at 0.
	 */
	public PageRect() {
	}

	public PageRect(float left, float top, float width, float height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
