/*
 * Stand-in for the outside in-app billing package com.android.vending.billing.a (obfuscated names, served by no registry).
 * Result of a billing operation: a code (0 is success) and a message.
 */
package com.android.vending.billing.a;

public class b {

    private final int code;
    private final String message;

    public b(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * @return true if the operation succeeded
     */
    public boolean b() {
        return code == 0;
    }

    /**
     * @return true if the operation failed
     */
    public boolean c() {
        return !b();
    }

    @Override
    public String toString() {
        return "Result " + code + ": " + message;
    }
}
