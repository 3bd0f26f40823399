/*
 * Stand-in for the outside in-app billing package com.android.vending.billing.a (obfuscated names, served by no registry).
 * Listener told the result of an inventory query.
 */
package com.android.vending.billing.a;

public interface i {

    void a(b result, e inventory);
}
