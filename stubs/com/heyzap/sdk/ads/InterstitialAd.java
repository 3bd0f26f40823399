/*
 * Stand-in for the outside package com.heyzap.sdk.ads (an ad network SDK that no registry serves here).
 * Fetches nothing and displays nothing.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

/**
 * Full-screen ad that never appears.
 */
public final class InterstitialAd {

    private InterstitialAd() {
    }

    public static void fetch() {
    }

    /**
     * Shows nothing, unlike the SDK, which displays a fetched ad.
     */
    public static void display(final Activity activity) {
    }
}
