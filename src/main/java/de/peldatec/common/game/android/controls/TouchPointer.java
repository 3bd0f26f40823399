package de.peldatec.common.game.android.controls;

/**
 * Represents a pointer that a control may track, i.e. the position of the touch and the control it is engaged on
 *
 */
public class TouchPointer {

    /**
     * Touch's x position
     */
    public int x;
    /**
     * Touch's y position
     */
    public int y;
    /**
     * Control that this touch is engaged on, if any
     */
    public Control control;

    /**
     * Store a pointer on a touch event and the optional control that it occurs over
     *
     * @param x       x position of pointer
     * @param y       y position of pointer
     * @param control optional control occurring over the pointer location
     */
    public TouchPointer(int x, int y, Control control) {
        // Controls change these fields directly: a press stores the position and the owning
        // control, and a release sets the control to null.
        this.x = x;
        this.y = y;
        this.control = control;
    }
}
