/*
 * Stand-in for the outside in-app billing package com.android.vending.billing.a (obfuscated names, served by no registry).
 * It answers "unpaid", synchronously on the caller's thread: setup succeeds, the inventory is empty and a
 * purchase fails with a non-zero result and no purchase. Only a test's own call to grantOwned changes
 * that, for every helper of the process, until the pack is consumed. It contacts no store.
 */
package com.android.vending.billing.a;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts setup, inventory queries, purchases and consumptions, and answers each at once.
 */
public class BillingHelper {

    private static final Map<String, t> owned = new HashMap<String, t>();
    private boolean setUp;

    public BillingHelper(final Context context) {
    }

    /**
     * Sets up billing; always succeeds.
     *
     * @param listener told the result
     */
    public void startSetup(final l listener) {
        setUp = true;
        listener.a(new b(0, "Setup successful."));
    }

    /**
     * @return true once setup has run
     */
    public boolean a() {
        return setUp;
    }

    /**
     * Ends the previous operation; there is none to end.
     */
    public void d() {
    }

    /**
     * Queries the inventory; empty unless a test granted a purchase.
     *
     * @param listener told the result and the inventory
     */
    public void a(final i listener) {
        listener.a(new b(0, "Inventory refresh successful."), new e(owned));
    }

    /**
     * Consumes a purchase; succeeds only for an owned one, which is then removed.
     *
     * @param purchase purchase to consume
     * @param listener told the purchase and the result
     */
    public void a(final t purchase, final o listener) {
        if (owned.remove(purchase.a()) != null) {
            listener.a(purchase, new b(0, "Successful consume of sku " + purchase.a()));
        } else {
            listener.a(purchase, new b(8, "Item not owned: " + purchase.a()));
        }
    }

    /**
     * Buys a product; never completes.
     *
     * @param act activity that starts the purchase
     * @param sku product id
     * @param requestCode request code of the purchase
     * @param listener told the result and no purchase
     */
    public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode, final h listener) {
        listener.a(new b(1, "Purchase not completed."), null);
    }

    /**
     * Test hook: marks the product as owned, so the next inventory query holds it.
     *
     * @param sku product id
     */
    public static void grantOwned(final String sku) {
        owned.put(sku, new t(sku));
    }
}
