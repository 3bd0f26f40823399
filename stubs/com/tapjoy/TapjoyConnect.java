/*
 * Stand-in for the outside package com.tapjoy (an ad network SDK that no registry serves here).
 * Connecting does nothing; no server is contacted and nothing calls back.
 */
package com.tapjoy;

import android.content.Context;

/**
 * Connection to the ad service.
 */
public final class TapjoyConnect {

    private TapjoyConnect() {
    }

    /**
     * Does nothing, whereas the SDK registers the app with its service.
     */
    public static void requestTapjoyConnect(final Context context, final String appId, final String secretKey) {
    }
}
