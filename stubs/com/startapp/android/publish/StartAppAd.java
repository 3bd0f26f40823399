/*
 * Stand-in for the outside package com.startapp.android.publish (an ad network SDK that no registry serves here).
 * Shows and loads nothing and never calls back. The constructor only stores the context, so it may run
 * in a field initializer before the activity has a base context.
 */
package com.startapp.android.publish;

import android.content.Context;

/**
 * Ad that never appears.
 */
public class StartAppAd {

    private final Context context;

    public StartAppAd(final Context context) {
        this.context = context;
    }

    /**
     * Shows nothing; works also before StartAppSDK.init.
     */
    public void showAd() {
    }

    /**
     * Loads nothing, whereas the SDK fetches an ad to show later.
     */
    public void loadAd() {
    }
}
