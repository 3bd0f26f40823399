/*
 * Handles the negative answer of the energy shield dialog; DismissHandler also reuses it for a
 * dialog closed without any answer. It marks the dialog as decided, sets the game's noEnergyShield
 * flag, resumes the game and then takes the life.
 */
package de.peldatec.mario.android;

import android.content.DialogInterface;

/**
 * "No" in the energy shield dialog: no shield is offered again in this game and the life is lost
 */
class OkClickHandler implements DialogInterface.OnClickListener {

    final EnergyShieldDialogRunnable runnable;

    /**
     * Create a new handler
     *
     * @param runnable the runnable which shows the dialog
     */
    OkClickHandler(final EnergyShieldDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final MobileMarioGame game = this.runnable.game;

        // Marked decided first, so the dismiss that follows this click does not run these steps a
        // second time.
        this.runnable.decided = true;
        game.noEnergyShield = true;
        // resume first, so the music stopped for the death stays off
        game.resume();
        game.loseLife(null);
    }
}
