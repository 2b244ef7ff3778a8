/*
 * Groups a subscription's price, product id and description with optional comic, series and combo
 * details and an untyped payload.
 */
package unnamed;

public class SubscribeInfo {
	public String price;

	public String productId;

	public String description;

	public SubscribeComic comic;

	public SubscribeComicSeries series;

	public SubscribeComboPackage combo;

	private Object payload;

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

}
