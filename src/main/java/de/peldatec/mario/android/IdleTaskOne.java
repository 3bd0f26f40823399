/*
 * A Runnable that takes a highscore listener but does nothing when run.
 */
package de.peldatec.mario.android;

import com.chartboost.sdk.Chartboost;

class IdleTaskOne implements Runnable {

    private Chartboost chartBoost;

    IdleTaskOne( HighscoreListener highscoreListener ) {
    }

    @Override
    public void run() {
    }
}
