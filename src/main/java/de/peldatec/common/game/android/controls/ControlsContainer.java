package de.peldatec.common.game.android.controls;

import android.view.MotionEvent;

import de.peldatec.common.game.android.GameView;

/**
 * Defines a container for Android game controls
 *
 */
public interface ControlsContainer extends Controls {

    /**
     * Remove all controls
     */
    void clearControls();

    /**
     * Add a control
     *
     * @param control the control to add
     * @param weight  the weight for this control
     */
    void addControl(final Control control, final float weight);

    /**
     * Handle a given touch event over the gaming view
     *
     * @param event the move event that occurred
     * @param owner  the GameView representing the game we are playing
     * @return <code>true</code> if the event was handled, <code>false</code> otherwise
     */
    boolean handleTouch(final MotionEvent event, final GameView owner);
}
