/*
 * When run, fetches the shared Chartboost instance, then caches and shows the "Interlevel"
 * interstitial; the game argument is ignored.
 */
package de.peldatec.mario.android;

import com.chartboost.sdk.Chartboost;

class InterlevelAdRunnable implements Runnable {

    private Chartboost chartBoost;

    InterlevelAdRunnable( final MobileMarioGame game ) {

    }

    @Override
    public void run() {
        this.chartBoost = Chartboost.sharedChartboost();
        this.chartBoost.cacheInterstitial( "Interlevel" );
        this.chartBoost.showInterstitial( "Interlevel" );
    }
}
