/*
 * Holds item details and purchases in two hash maps, each keyed by the SKU the stored object
 * itself reports, so adding a second object with the same SKU replaces the first.
 */
package com.dorsanex.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	Map<String, ItemDetails> details = new HashMap<String, ItemDetails>();
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	
	public ItemDetails getDetails(String sku) {
		return details.get(sku);
	}
	
	/**
	 * Returns a copy, so callers may change the list without touching the map; order follows the
	 * hash map and is unspecified.
	 */
	List<String> getPurchaseSkus() {
		return new ArrayList<String>(purchases.keySet());
	}
	
	public void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
	
	public void addDetails(ItemDetails itemDetails) {
		details.put(itemDetails.getSku(), itemDetails);
	}
	
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
	
	List<Purchase> getPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}
	
	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}
	
	public boolean hasDetails(String sku) {
		return details.containsKey(sku);
	}
	
	public void removePurchase(String sku) {
		if (purchases.containsKey(sku)) {
			purchases.remove(sku);
		}
	}
	
	List<String> getSkusByType(String itemType) {
		List<String> ret = new ArrayList<String>();
		for (Purchase p : purchases.values()) {
			// Every stored purchase must report a non-null item type, since equals is called on
			// it; a null itemType argument simply matches nothing.
			if (p.getItemType().equals(itemType)) {
				ret.add(p.getSku());
			}
		}
		return ret;
	}
}
