/*
 * Stand-in for the outside licence-check package com.android.vending.licensing (obfuscated names, served by no registry).
 * It always refuses: checkAccess calls b() on the callback at once, on the caller's thread. It contacts no
 * server, holds no key and caches nothing; nothing lets a check pass.
 */
package com.android.vending.licensing;

import android.content.Context;

/**
 * Starts licence checks, which are always refused.
 */
public class LicenseChecker {

    public LicenseChecker(final Context context) {
    }

    /**
     * Checks the licence: always refused.
     *
     * @param callback told that the app is not allowed
     */
    public void checkAccess(final p callback) {
        callback.b();
    }
}
