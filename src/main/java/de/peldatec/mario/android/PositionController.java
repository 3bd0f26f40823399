/*
 * Adds a run button on top of DirectionPad, whose own position handling runs first and drives the
 * four direction buttons. Run is pressed on every position whose horizontal deflection reaches the
 * threshold. It is released only on the step that leaves that zone, which is why lastX keeps the
 * previous x between calls.
 */
package de.peldatec.mario.android;

import de.peldatec.common.game.android.controls.ControlButton;
import de.peldatec.common.game.android.controls.DirectionPad;

/**
 * Turns the position of the joystick into button presses: left and right, jump when pushed up,
 * down when pushed down, and run in addition at a large sideways deflection.
 */
class PositionController extends DirectionPad {

    /**
     * the button to push at a large sideways deflection
     */
    private final ControlButton runButton;
    /**
     * the last x position
     */
    private float lastX = 0.f;

    /**
     * Create a new controller
     *
     * @param jumpButton  the button to push if the stick moves up
     * @param downButton  the button to push if the stick moves down
     * @param leftButton  the button to push if the stick moves left
     * @param rightButton the button to push if the stick moves right
     * @param runButton   the button to push if the stick moves far to the left or right
     */
    PositionController(final ControlButton jumpButton, final ControlButton downButton, final ControlButton leftButton, final ControlButton rightButton, final ControlButton runButton) {
        super(jumpButton, downButton, leftButton, rightButton);
        this.runButton = runButton;
    }

    /**
     * Get the sideways deflection at or beyond which the run button is pressed
     */
    public float getRunThreshold() {
        // The threshold applies to the absolute value of x and is overridable. With 0.9, x = -0.95
        // presses run and a later x = 0.5 releases it.
        return 0.9f;
    }

    @Override
    public void onPositionChanged(final float x, final float y) {
        super.onPositionChanged(x, y);

        // press is called for every position inside the zone, not only when the stick enters it.
        if (Math.abs(x) >= getRunThreshold()) {
            this.runButton.press();
        } else if (Math.abs(this.lastX) >= getRunThreshold()) {
            this.runButton.releaseIfHeld();
        }
        // Updated after the checks, because the release test needs the previous position.
        this.lastX = x;
    }
}
