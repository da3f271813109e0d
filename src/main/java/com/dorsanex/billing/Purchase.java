package com.dorsanex.billing;

/**
 * A purchase of one SKU of one item type.
 */
public class Purchase {
	private final String itemType;
	private final String sku;

	public Purchase(String itemType, String sku) {
		this.itemType = itemType;
		this.sku = sku;
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}
}
