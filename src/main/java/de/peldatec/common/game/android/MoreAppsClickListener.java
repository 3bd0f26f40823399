/*
 * Each click fetches the shared Chartboost instance, starts a session, then shows its more-apps
 * screen; the field keeps the instance from the latest click.
 */
package de.peldatec.common.game.android;

import android.view.View;

import com.chartboost.sdk.Chartboost;

class MoreAppsClickListener implements View.OnClickListener {

    private Chartboost chartboost;

    MoreAppsClickListener(GameActivity activity) {
    }

    @Override
    public void onClick(View v) {
        chartboost = Chartboost.sharedChartboost();
        chartboost.startSession();
        chartboost.showMoreApps();
    }
}
