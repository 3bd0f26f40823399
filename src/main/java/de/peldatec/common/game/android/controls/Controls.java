package de.peldatec.common.game.android.controls;

import android.view.MotionEvent;

import de.peldatec.common.game.android.GameView;

/**
 * Game controls that receive the touch events of a game view
 *
 */
public interface Controls {

    /**
     * Handle a given touch event over the gaming view
     *
     * @param event the move event that occurred
     * @param owner the GameView representing the game we are playing
     * @return <code>true</code> if a control consumed the event, <code>false</code> otherwise
     */
    boolean handleTouch(final MotionEvent event, final GameView owner);
}
