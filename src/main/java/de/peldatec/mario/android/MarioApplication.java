/*
 * Application class whose only addition reports whether the online leaderboard is usable, by
 * checking that the leaderboard manager singleton exists.
 */
package de.peldatec.mario.android;

import android.app.Application;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

/**
 * The application of the game
 */
public class MarioApplication extends Application {

    /**
     * Check if the online leaderboard can be used
     *
     * @return true if the leaderboard service answers
     */
    public boolean getActive() {
        return ScoreloopManagerSingleton.get() != null;
    }
}
