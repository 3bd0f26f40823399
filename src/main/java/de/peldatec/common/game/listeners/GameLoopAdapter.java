/*
 * Turns the loop's generic events into game callbacks for subclasses to override. Every onNotify
 * becomes onGameOver and every onExit becomes onGameEnded; enter, pause and resume do nothing by
 * default.
 */
package de.peldatec.common.game.listeners;

import de.peldatec.common.game.android.GameLoop;
import de.peldatec.common.game.listener.GameEventListener;

/**
 * Game loop listener which hands the loop's events on to game callbacks that subclasses may override
 *
 */
public class GameLoopAdapter implements GameEventListener {

    public void onEnter(final GameLoop loop) {
    }

    /**
     * The loop's notification means the game is over
     */
    public void onNotify(final GameLoop loop, final Object data) {
        // Every notification is treated as game over, with data passed on as the reason; nothing
        // in this class calls onGameFinished.
        onGameOver(loop, data);
    }

    /**
     * The loop stops when a game has ended
     */
    public void onExit(final GameLoop loop) {
        // Every stop of the loop is reported as the game having ended.
        onGameEnded(loop);
    }

    public void onPause(final GameLoop loop) {
    }

    public void onResume(final GameLoop loop) {
    }

    /**
     * Called when the player has finished the whole game
     *
     * @param loop game loop
     */
    public void onGameFinished(final GameLoop loop) {
    }

    /**
     * Called when the game is over
     *
     * @param loop   game loop
     * @param reason reason why the game is over
     */
    public void onGameOver(final GameLoop loop, final Object reason) {
    }

    /**
     * Called when the game has ended
     *
     * @param loop game loop
     */
    public void onGameEnded(final GameLoop loop) {
    }
}
