/*
 * A Runnable that takes a highscore listener but does nothing when run.
 */
package de.peldatec.mario.android;

import com.chartboost.sdk.Chartboost;

class IdleTaskFour implements Runnable {

    private Chartboost chartBoost;

    IdleTaskFour( HighscoreListener highscoreListener ) {
    }

    @Override
    public void run() {
    }
}
