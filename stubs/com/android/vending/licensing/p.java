/*
 * Stand-in for the outside licence-check package com.android.vending.licensing (obfuscated names, served by no registry).
 * Callback of a licence check: a() allows, b() does not allow, a(v) reports an error.
 */
package com.android.vending.licensing;

public interface p {

    void a();

    void b();

    void a(v error);
}
