package de.peldatec.common.game.android.controls;

/**
 * An interactive control on a game, e.g. buttons or joysticks.
 *
 */
public interface Control {

    /**
     * Set the value returned by {@link #getPressure()}
     *
     * @param pressure the new value
     */
    void setAlpha(float pressure);

    /**
     * Check, whether a given position on the screen is within the active area of this control.
     */
    boolean contains(int x, int y);

    /**
     * Handle a touch of the control on the defined area
     *
     * @param action  one of the ACTION constants in {@link android.view.MotionEvent}
     * @param x       the touch's x position
     * @param y       the touch's y position
     * @param tp      track for the current touch the position and the control it is held over (if any)
     * @return <code>true</code> if the touch event was handled, <code>false</code> otherwise
     */
    boolean handleEvent(final int action, final int x, final int y, TouchPointer tp);

    /**
     * Reset the control so that there is no more pressure on the active button graphic
     */
    void reset();

    /**
     * Get the current pressure applied to the control
     *
     * @return the pressure
     */
    float getPressure();
}
