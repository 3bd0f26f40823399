/*
 * Opens the game menu through the activity on any click; the clicked view itself is not used.
 */
package de.peldatec.common.game.android;

import android.view.View;

class GameMenuClickListener implements View.OnClickListener {

    final GameActivity activity;

    GameMenuClickListener(final GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.showGameMenu();
    }
}
