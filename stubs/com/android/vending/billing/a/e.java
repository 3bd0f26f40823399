/*
 * Stand-in for the outside in-app billing package com.android.vending.billing.a (obfuscated names, served by no registry).
 * Inventory: the purchases owned, by SKU.
 */
package com.android.vending.billing.a;

import java.util.HashMap;
import java.util.Map;

public class e {

    private final Map<String, t> purchases;

    e(final Map<String, t> purchases) {
        this.purchases = new HashMap<String, t>(purchases);
    }

    /**
     * @param sku product id
     * @return true if a purchase of the product is owned
     */
    public boolean b(final String sku) {
        return purchases.containsKey(sku);
    }

    /**
     * @param sku product id
     * @return the owned purchase of the product, or null
     */
    public t a(final String sku) {
        return purchases.get(sku);
    }
}
