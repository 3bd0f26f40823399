/*
 * Stand-in for the outside package com.google.android.gms.ads (mobile ads SDK that no registry serves here).
 * It never loads, so isLoaded() is always false; it shows nothing and never calls back.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen ad that never becomes ready.
 */
public class InterstitialAd {

    public InterstitialAd(final Context context) {
    }

    public void setAdUnitId(final String adUnitId) {
    }

    public void loadAd(final AdRequest request) {
    }

    /**
     * @return always false: nothing is ever loaded
     */
    public boolean isLoaded() {
        // The library returns true once a loaded ad is ready to show.
        return false;
    }

    public void show() {
    }
}
