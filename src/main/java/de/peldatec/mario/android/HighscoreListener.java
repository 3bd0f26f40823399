package de.peldatec.mario.android;

import android.content.SharedPreferences;

import com.scoreloop.client.android.ui.ScoreloopManager;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import de.peldatec.common.game.android.GameLoop;
import de.peldatec.common.game.listeners.GameLoopAdapter;

import java.util.Map;
import java.util.TreeMap;

/**
 * Handle display of high score messages
 */
class HighscoreListener extends GameLoopAdapter {

    final MobileMario mario;
    final MobileMarioGame game;

    /**
     * Creates a new instance of HighscoreListener
     *
     * @param mario associated game
     * @param game instance of the current game
     */
    HighscoreListener(final MobileMario mario, final MobileMarioGame game) {
        this.mario = mario;
        this.game = game;
    }

    /**
     * Show the game finished message
     *
     * @param loop instance of the game loop
     */
    @Override
    public void onGameFinished(final GameLoop loop) {
        mario.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Game loop callbacks are posted to the UI thread because dialogs must be shown
                // there.
                mario.showDialog(4);
            }
        });
    }

    /**
     * Show the game over message
     *
     * @param loop instance of the game loop
     * @param reason reason why the game is over
     */
    @Override
    public void onGameOver(final GameLoop loop, final Object reason) {
        mario.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mario.showDialog(2);
            }
        });
    }

    /**
     * React to the end of the game
     *
     * @param loop instance of the game loop
     */
    @Override
    public void onGameEnded(final GameLoop loop) {
        // A score of 0, or of one million and above, skips everything below: no dialog, no stored
        // highscore, no level unlock and no awards.
        if (game.getScore() > 0 && game.getScore() < 1000000) {
            // get high score from preferences
            int highscore = mario.getSettings().getInt("highscore", 0);
            if (game.getScore() > highscore) {
                // new highscore: store it and set flag
                final SharedPreferences.Editor editor = mario.getSettings().edit();
                editor.putInt("highscore", game.getScore());
                editor.commit();
                // The flag records whether this game set a new highscore and is cleared on every
                // other counted game.
                mario.newHighscore = true;
            } else {
                mario.newHighscore = false;
            }
            // dialog 12 tells of a new highscore, so it is shown once the flag is set
            if (((MarioApplication) mario.getApplication()).getActive()) {
                mario.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mario.showDialog(12);
                    }
                });
            }
            // unlock levels?
            if (mario.gameMode < 2) {
                final int unlockedLevels = mario.getSettings().getInt("MaxLevel", 0);
                // MaxLevel only grows, e.g. stored 5 and a game ending at level 3 keeps 5.
                if (game.getLevelNumber() > unlockedLevels) {
                    final SharedPreferences.Editor editor = mario.getSettings().edit();
                    editor.putInt("MaxLevel", game.getLevelNumber());
                    editor.commit();
                }
            }
            // give a reward depending on how far the player has come
            if (((MarioApplication) mario.getApplication()).getActive()) {
                final ScoreloopManager scoreloopManager = ScoreloopManagerSingleton.get();
                // The current level is used only when MaxLevel was never stored.
                final int maxLevel = mario.getSettings().getInt("MaxLevel", game.getLevelNumber());
                // TreeMap keeps keys ascending, so awards are checked from level 1 upward; e.g.
                // MaxLevel 10 grants the awards for 1 and 9.
                final Map<Integer, String> levelAwards = new TreeMap<Integer, String>();
                levelAwards.put(1, "de.peldatec.mario.android.levelaward1");
                levelAwards.put(9, "de.peldatec.mario.android.levelaward2");
                levelAwards.put(18, "de.peldatec.mario.android.levelaward3");
                mario.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        for (Map.Entry<Integer, String> entry : levelAwards.entrySet()) {
                            // Already achieved awards are skipped so each one is granted at most
                            // once.
                            if (entry.getKey() <= maxLevel && !scoreloopManager.isAwardAchieved(entry.getValue())) {
                                scoreloopManager.achieveAward(entry.getValue(), true, true);
                            }
                        }
                    }
                });
            }
        }
    }
}
