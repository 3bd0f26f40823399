/*
 * Stand-in for the outside package com.heyzap.sdk.ads (an ad network SDK that no registry serves here).
 * Fetches nothing; isAvailable() is always false and display shows nothing.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

/**
 * Video ad that is never available.
 */
public final class VideoAd {

    private VideoAd() {
    }

    public static void fetch() {
    }

    /**
     * @return always false: no video is ever fetched
     */
    public static boolean isAvailable() {
        // The SDK returns true once a fetched video is ready.
        return false;
    }

    public static void display(final Activity activity) {
    }
}
