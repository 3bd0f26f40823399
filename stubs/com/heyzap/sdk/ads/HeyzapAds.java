/*
 * Stand-in for the outside package com.heyzap.sdk.ads (an ad network SDK that no registry serves here).
 * Starting does nothing; no ad is ever shown and nothing calls back.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

/**
 * Entry point of the ad SDK.
 */
public final class HeyzapAds {

    private HeyzapAds() {
    }

    /**
     * Starts nothing, unlike the SDK, which initialises ad serving.
     */
    public static void start(final String publisherId, final Activity activity) {
    }
}
