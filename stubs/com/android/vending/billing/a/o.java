/*
 * Stand-in for the outside in-app billing package com.android.vending.billing.a (obfuscated names, served by no registry).
 * Listener told when a purchase has been consumed.
 */
package com.android.vending.billing.a;

public interface o {

    void a(t purchase, b result);
}
