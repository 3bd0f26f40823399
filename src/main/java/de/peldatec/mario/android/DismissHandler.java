/*
 * Runs whenever the energy shield dialog closes. It clears the game's dialog reference under the
 * game's lock. If no button has set the shared decided flag, it replays the negative answer
 * through OkClickHandler, so leaving the dialog still costs the life.
 */
package de.peldatec.mario.android;

import android.content.DialogInterface;

/**
 * Called when the energy shield dialog is gone; a dialog left without a decision counts as "No"
 */
class DismissHandler implements DialogInterface.OnDismissListener {

    final EnergyShieldDialogRunnable runnable;

    /**
     * Create a new handler
     *
     * @param runnable the runnable which shows the dialog
     */
    DismissHandler(final EnergyShieldDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Holding the game's monitor means code that also synchronizes on the game sees either the
        // old dialog or null, never a partial update.
        synchronized (this.runnable.game) {
            this.runnable.game.dialog = null;
        }
        if (!this.runnable.decided) {
            new OkClickHandler(this.runnable).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
