/*
 * Stand-in for the outside package com.startapp.android.publish (an ad network SDK that no registry serves here).
 * Initialising does nothing.
 */
package com.startapp.android.publish;

import android.app.Activity;

/**
 * Entry point of the ad SDK.
 */
public final class StartAppSDK {

    private StartAppSDK() {
    }

    /**
     * Does nothing, whereas the SDK initialises ad serving for the app.
     */
    public static void init(final Activity activity, final String developerId, final String appId, final boolean returnAds) {
    }
}
