/*
 * Stand-in for the outside in-app billing package com.android.vending.billing.a (obfuscated names, served by no registry).
 * Listener told when a purchase has finished; the purchase is null when it failed.
 */
package com.android.vending.billing.a;

public interface h {

    void a(b result, t purchase);
}
