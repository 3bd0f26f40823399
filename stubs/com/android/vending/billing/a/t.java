/*
 * Stand-in for the outside in-app billing package com.android.vending.billing.a (obfuscated names, served by no registry).
 * A purchase; it holds only its SKU.
 */
package com.android.vending.billing.a;

public class t {

    private final String sku;

    public t(final String sku) {
        this.sku = sku;
    }

    /**
     * @return the SKU of the purchased product
     */
    public String a() {
        return sku;
    }
}
