/*
 * Serializable bean for buying a single comic. It holds product id, price, content code, a game
 * point message and an isPoint flag kept as a string.
 */
package unnamed;

import java.io.Serializable;

public class SubscribeComic implements Serializable {

	private String productId;
	private String price;
	private String contentCode;
	private String gamePointMsg;
	/**
	 * Defaults to the string "0" until set. It is text, so callers compare strings rather than
	 * booleans.
	 */
	private String isPoint="0";

	@Override
	public String toString() {
		// Prints every field, including isPoint, on one bracketed line.
		return "SubscribeComic [productID=" + productId + ", ContentCode="
				+ contentCode + ", price=" + price + ", gamePointMsg="
				+ gamePointMsg + ", IsPoint=" + isPoint + "]";
	}

	public String getIsPoint() {
		return isPoint;
	}

	public void setIsPoint(String isPoint) {
		this.isPoint = isPoint;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getContentCode() {
		return contentCode;
	}

	public void setContentCode(String contentCode) {
		this.contentCode = contentCode;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getGamePointMsg() {
		return gamePointMsg;
	}

	public void setGamePointMsg(String gamePointMsg) {
		this.gamePointMsg = gamePointMsg;
	}


}
