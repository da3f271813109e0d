/*
 * Broadcast receiver that, for any intent it receives, calls the listener's no-argument
 * purchases-updated callback; the intent itself is ignored, and a null listener makes it do
 * nothing.
 */
package com.dorsanex.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseReceiver extends BroadcastReceiver {
	public static final String PURCHASES_UPDATED_ACTION = "com.android.vending.billing.PURCHASES_UPDATED";
	public static interface Listener {
		void onPurchasesUpdated();
	}
	
	private final Listener listener;
	
	public PurchaseReceiver(Listener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onPurchasesUpdated();
		}
	}
}
