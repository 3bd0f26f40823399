/*
 * Handles the third answer of the energy shield dialog. It marks the dialog as decided, stores a
 * score threshold in the runnable's preferences, resumes the game and then takes the life.
 */
package de.peldatec.mario.android;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * "Only ask at higher score" in the energy shield dialog: the dialog comes again only at a score
 * above the current one; this time the life is lost
 */
class LifeSaverClickHandler implements DialogInterface.OnClickListener {

    final EnergyShieldDialogRunnable runnable;

    /**
     * Create a new handler
     *
     * @param runnable the runnable which shows the dialog
     */
    LifeSaverClickHandler(final EnergyShieldDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final MobileMarioGame game = this.runnable.game;
        final SharedPreferences.Editor editor = this.runnable.preferences.edit();

        // Set first so the dismiss that follows this click does not run the negative answer as
        // well.
        this.runnable.decided = true;
        // The threshold is one above the current score: at a score of 1200, the value 1201 is
        // stored, and commit writes it synchronously before the life is taken.
        editor.putInt("UseLifeSavers", game.getScore() + 1);
        editor.commit();
        // resume first, so the music stopped for the death stays off
        game.resume();
        game.loseLife(null);
    }
}
