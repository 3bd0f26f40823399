/*
 * Stand-in for the outside licence-check package com.android.vending.licensing (obfuscated names, served by no registry).
 * Error code of a licence check; the stand-in checker never reports one.
 */
package com.android.vending.licensing;

public enum v {
    INTERNAL
}
