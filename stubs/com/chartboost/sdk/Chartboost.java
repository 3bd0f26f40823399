/*
 * Stand-in for the outside package com.chartboost.sdk (an ad network SDK that no registry serves here).
 * It shows nothing, keeps no activity or delegate and never calls the delegate back.
 */
package com.chartboost.sdk;

import android.app.Activity;

/**
 * The one shared ad client; every call does nothing.
 */
public final class Chartboost {

    private static final Chartboost INSTANCE = new Chartboost();

    /**
     * Passed to the delegate when a click would wait for an age confirmation; never created here.
     */
    public interface CBAgeGateConfirmation {
    }

    private Chartboost() {
    }

    /**
     * @return the one instance, also before any onCreate
     */
    public static Chartboost sharedChartboost() {
        return INSTANCE;
    }

    public void onCreate(final Activity activity, final String appId, final String appSignature, final ChartboostDelegate delegate) {
    }

    public void onStart(final Activity activity) {
    }

    public void cacheInterstitial(final String location) {
    }

    /**
     * Shows nothing and never calls the delegate, whereas the SDK displays the cached interstitial
     * for the location and reports through the delegate.
     */
    public void showInterstitial(final String location) {
    }

    public void startSession() {
    }

    public void showMoreApps() {
    }
}
