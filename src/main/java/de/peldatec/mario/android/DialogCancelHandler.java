/*
 * Handles the positive answer of the energy shield dialog: it marks the shared runnable as decided
 * and then asks the game to use an energy shield.
 */
package de.peldatec.mario.android;

import android.content.DialogInterface;

/**
 * "Yes" in the energy shield dialog: use a shield, or buy some if none is left
 */
class DialogCancelHandler implements DialogInterface.OnClickListener {

    final EnergyShieldDialogRunnable runnable;

    /**
     * Create a new handler
     *
     * @param runnable the runnable which shows the dialog
     */
    DialogCancelHandler(final EnergyShieldDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // This must be true by the time the dialog is dismissed, or DismissHandler would also run
        // the negative answer and take a life.
        this.runnable.decided = true;
        this.runnable.game.useEnergyShield(true);
    }
}
