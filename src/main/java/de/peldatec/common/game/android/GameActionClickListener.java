/*
 * Starts the game through the activity on any click, passing null to startGame whichever view was
 * clicked.
 */
package de.peldatec.common.game.android;

import android.view.View;

class GameActionClickListener implements View.OnClickListener {

    final GameActivity activity;

    GameActionClickListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startGame(null);
    }
}
