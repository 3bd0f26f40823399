package de.peldatec.common.game.android.controls;

/**
 * Activate one or more buttons depending on a changed position of a joystick or d-pad
 *
 */
public class DirectionPad implements OnPositionChangedListener {

    // the buttons we may activate
    private final ControlButton upButton;
    private final ControlButton downButton;
    private final ControlButton leftButton;
    private final ControlButton rightButton;
    // the last position
    private float lastX = 0.f;
    private float lastY = 0.f;

    /**
     * Create a new directional pad activating one or more buttons depending on a position change on a linked joystick or d-pad.
     *
     * @param upButton    the button to push if the stick should move up
     * @param downButton  the button to push if the stick should move down
     * @param leftButton  the button to push if the stick should move left
     * @param rightButton the button to push if the stick should move right
     */
    public DirectionPad(ControlButton upButton, ControlButton downButton, ControlButton leftButton, ControlButton rightButton) {
        this.upButton = upButton;
        this.downButton = downButton;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    /**
     * Get the y-coordinate at or below which the up button is pressed
     */
    public float getUpThreshold() {
        // All four thresholds lie halfway to full deflection.
        return -0.5f;
    }

    /**
     * Get the y-coordinate at or above which the down button is pressed
     */
    public float getDownThreshold() {
        return 0.5f;
    }

    /**
     * Get the x-coordinate at or below which the left button is pressed
     */
    public float getLeftThreshold() {
        return -0.5f;
    }

    /**
     * Get the x-coordinate at or above which the right button is pressed
     */
    public float getRightThreshold() {
        return 0.5f;
    }

    public void onPositionChanged(float x, float y) {

        // A press is sent on every call while beyond the threshold, and each press restarts
        // ControlButton's hold timers. A release is sent only on the call that crosses back,
        // judged by the previous value.
        if (y <= getUpThreshold()) {
            upButton.press();
        } else if(lastY <= getUpThreshold()) {
            upButton.releaseIfHeld();
        }

        // The axes are checked independently, so (0.6, 0.6) presses both down and right.
        if (y >= getDownThreshold()) {
            downButton.press();
        } else if (lastY >= getDownThreshold()) {
            downButton.releaseIfHeld();
        }

        if (x <= getLeftThreshold()) {
            leftButton.press();
        } else if(lastX <= getLeftThreshold()) {
            leftButton.releaseIfHeld();
        }

        if (x >= getRightThreshold()) {
            rightButton.press();
        } else if(lastX >= getRightThreshold()) {
            rightButton.releaseIfHeld();
        }

        // Stored only after all comparisons, so the next call can detect crossings.
        lastX = x;
        lastY = y;
    }
}
