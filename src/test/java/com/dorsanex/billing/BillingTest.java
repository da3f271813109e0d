/*
 * Robolectric tests for the billing classes. They check that Inventory keys purchases and details
 * by SKU, that PurchaseReceiver calls its callback on the purchases-updated broadcast, and that
 * BillingException keeps its message and cause.
 */
package com.dorsanex.billing;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @Test
    public void inventoryKeepsItemsBySku() {
        Inventory inventory = new Inventory();
        Purchase again = new Purchase("inapp", "a");
        inventory.addPurchase(new Purchase("inapp", "a"));
        // A second purchase with SKU "a" takes the place of the first one, so getPurchase must
        // return this later object.
        inventory.addPurchase(again);
        inventory.addPurchase(new Purchase("subs", "b"));
        inventory.addDetails(new ItemDetails("a"));
        assertSame(again, inventory.getPurchase("a"));
        // There are two purchases, because the duplicate "a" does not count twice.
        assertEquals(2, inventory.getPurchases().size());
        assertEquals(asList("a"), inventory.getSkusByType("inapp"));
        assertEquals(asList("b"), inventory.getSkusByType("subs"));
        assertTrue(inventory.hasDetails("a"));
        assertFalse(inventory.hasDetails("b"));
        // The test expects getPurchaseSkus to return a copy, so clearing it must not empty the
        // inventory.
        inventory.getPurchaseSkus().clear();
        inventory.removePurchase("b");
        // Removing "c", a SKU that was never added, is expected to change nothing.
        inventory.removePurchase("c");
        assertEquals(asList("a"), inventory.getPurchaseSkus());
    }

    @Test
    public void receiverForwardsPurchasesUpdated() {
        int[] calls = {0};
        Context app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(PurchaseReceiver.PURCHASES_UPDATED_ACTION);
        app.registerReceiver(new PurchaseReceiver(() -> calls[0]++), filter);
        // A receiver with a null callback must get the same broadcast without throwing, so only
        // the first receiver adds to the count.
        app.registerReceiver(new PurchaseReceiver(null), filter);
        app.sendBroadcast(new Intent(PurchaseReceiver.PURCHASES_UPDATED_ACTION));
        // Broadcasts are delivered on the main looper, so it has to run before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);

        Exception cause = new Exception();
        BillingException e = new BillingException(6, "error", cause);
        assertEquals("error", e.getMessage());
        assertSame(cause, e.getCause());
    }
}
