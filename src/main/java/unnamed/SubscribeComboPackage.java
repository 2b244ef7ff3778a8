/*
 * Serializable bean for a combo subscription package. It holds product id, price, package
 * description, name and default description, all as strings behind plain getters and setters.
 */
package unnamed;

import java.io.Serializable;

/**
 * There is no serialVersionUID, so Java derives one from the class shape. Adding or removing
 * fields stops older serialized copies from being read.
 */
public class SubscribeComboPackage implements Serializable {

	private String productId;
	private String price;
	private String comboPackageDes;
	private String name;
	private String defaultDescription;
	@Override
	public String toString() {
		// The label reads productID while the field is productId; anything parsing this text sees
		// the label spelling.
		return "SubscribeComboPackage [productID=" + productId + ", price="
				+ price + ", comboPackageDes=" + comboPackageDes + ", name="
				+ name + ", defaultDescription=" + defaultDescription + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getComboPackageDes() {
		return comboPackageDes;
	}

	public void setComboPackageDes(String comboPackageDes) {
		this.comboPackageDes = comboPackageDes;
	}

	public String getDefaultDescription() {
		return defaultDescription;
	}

	public void setDefaultDescription(String defaultDescription) {
		this.defaultDescription = defaultDescription;
	}

}
