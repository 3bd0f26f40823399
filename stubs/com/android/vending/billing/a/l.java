/*
 * Stand-in for the outside in-app billing package com.android.vending.billing.a (obfuscated names, served by no registry).
 * Listener told when setting up billing has finished.
 */
package com.android.vending.billing.a;

public interface l {

    void a(b result);
}
