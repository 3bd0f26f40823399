/*
 * A Runnable that takes a highscore listener but does nothing when run.
 */
package de.peldatec.mario.android;

import com.chartboost.sdk.Chartboost;

class IdleTaskThree implements Runnable {

    private Chartboost chartBoost;

    IdleTaskThree( HighscoreListener highscoreListener ) {
    }

    @Override
    public void run() {
    }
}
