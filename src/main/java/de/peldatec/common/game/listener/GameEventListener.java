package de.peldatec.common.game.listener;

import de.peldatec.common.game.android.GameLoop;

/**
 * Receives the state changes of a game loop
 *
 */
public interface GameEventListener {

    /**
     * The loop has started
     *
     * @param loop game loop
     */
    void onEnter(final GameLoop loop);

    /**
     * The loop notifies its listeners of an event, e.g. that the game is over
     *
     * @param loop game loop
     * @param data data of the event
     */
    void onNotify(final GameLoop loop, final Object data);

    /**
     * The loop has been stopped
     *
     * @param loop game loop
     */
    void onExit(final GameLoop loop);

    /**
     * The loop has been paused
     *
     * @param loop game loop
     */
    void onPause(final GameLoop loop);

    /**
     * The loop has been resumed after a pause
     *
     * @param loop game loop
     */
    void onResume(final GameLoop loop);
}
