package com.dorsanex.billing;

/**
 * The details of one SKU.
 */
public class ItemDetails {
	private final String sku;

	public ItemDetails(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
