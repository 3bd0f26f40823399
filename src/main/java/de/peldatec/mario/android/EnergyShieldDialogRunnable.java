/*
 * Shows a dialog asking whether to use a stored energy shield or buy one. Running it locks the
 * game object and builds a dialog only while the game's shared dialog field is null, so
 * overlapping runs cannot stack dialogs. The yes, higher-score and no buttons and the dismissal
 * are each handled by a separate handler class that receives this runnable.
 */
package de.peldatec.mario.android;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import de.peldatec.common.android.UIUtils;

/**
 * View the energy shield dialog
 */
class EnergyShieldDialogRunnable implements Runnable {

    final MobileMarioGame game;
    final SharedPreferences preferences;
    final int amountEnergyShields;
    /** set by the dialog's buttons once one of them has decided */
    boolean decided = false;

    /**
     * Creates a EnergyShieldDialogRunnable instance which is ready to be run
     */
    EnergyShieldDialogRunnable(final MobileMarioGame game, final SharedPreferences preferences, final int amountEnergyShields) {
        this.game = game;
        this.preferences = preferences;
        this.amountEnergyShields = amountEnergyShields;
    }

    @Override
    public void run() {
        synchronized (this.game) {
            if (this.game.dialog == null) {
                // With no stored "LiveSavers" value, the stock defaults to the activity's ad
                // group. A positive count picks the use-shield title and message, while zero or
                // less picks the purchase texts.
                final int lifeSavers = this.preferences.getInt("LiveSavers", ((MobileMario) this.game.activity).getAdGroup());
                final String title = this.game.getLocalizedString(lifeSavers > 0 ? "title_useEnergyShield" : "title_buyEnergyShield");
                final String message = String.format(this.game.getLocalizedString(lifeSavers > 0 ? "msg_useEnergyShieldHasStock" : "msg_useEnergyShieldNeedsPurchase"), lifeSavers);

                this.game.dialog = UIUtils.createDialog(this.game.activity, title, message);
                this.game.dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.game.activity.getResources().getString(android.R.string.yes), new DialogCancelHandler(this));
                this.game.dialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.game.getLocalizedString("msg_onlyAskAtHigherScore"), new LifeSaverClickHandler(this));
                this.game.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.game.activity.getResources().getString(android.R.string.no), new OkClickHandler(this));
                this.game.dialog.setOnDismissListener(new DismissHandler(this));
                this.game.dialog.show();
            }
        }
    }
}
