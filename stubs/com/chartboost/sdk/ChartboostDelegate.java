/*
 * Stand-in for the outside package com.chartboost.sdk (an ad network SDK that no registry serves here).
 * The callbacks the game implements; the stand-in Chartboost never calls them.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Callbacks about interstitials and the more-apps page.
 */
public interface ChartboostDelegate {

    boolean shouldRequestInterstitial(String location);

    void didCacheInterstitial(String location);

    boolean shouldDisplayInterstitial(String location);

    void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

    void didDismissInterstitial(String location);

    void didCloseInterstitial(String location);

    void didClickInterstitial(String location);

    void didShowInterstitial(String location);

    void didFailToRecordClick(String uri, CBError.CBClickError error);

    boolean shouldDisplayLoadingViewForMoreApps();

    boolean shouldRequestMoreApps();

    boolean shouldDisplayMoreApps();

    void didFailToLoadMoreApps(CBError.CBImpressionError error);

    void didCacheMoreApps();

    void didDismissMoreApps();

    void didCloseMoreApps();

    void didClickMoreApps();

    void didShowMoreApps();

    boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation callback);

    boolean shouldRequestInterstitialsInFirstSession();
}
