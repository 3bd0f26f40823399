package de.peldatec.common.game.android.controls;

/**
 * Represents a virtual key to be pressed.
 * A button may also be held for a while or pushed for a minimum time.
 *
 */
public class ControlButton {

    /**
     * Name of this button
     */
    private final String name;
    private boolean down = false;
    /**
     * Remaining forced hold time; 0 means none is pending.
     */
    private long remainingHold = 0;
    private int minHold = 0;
    /**
     * Hold time summed by update since the last press.
     */
    private int heldTime = 0;

    /**
     * Create a new button identified by a given name
     *
     * @param name the name of the button
     */
    public ControlButton(String name) {
        this.name = name;
    }

    /**
     * Get this button's name
     */
    public final String getName() {
        return name;
    }

    /**
     * Define a minimum time a button is pushed down before release occurs in any case
     *
     * @param minHold the minimum time
     */
    public void setMinHold(int minHold) {
        this.minHold = minHold;
    }

    /**
     * Push the button for a given time
     *
     * @param duration the time to hold the button
     */
    public void pressFor(long duration) {
        synchronized (this) {
            this.down = true;
            // The longer of the pending and the new hold wins; heldTime is not reset.
            this.remainingHold = Math.max(this.remainingHold, duration);
        }
    }

    /**
     * Directly release this button and forget about any timer on a hold
     */
    public void releaseNow() {
        // Ignores the minimum hold.
        down = false;
        remainingHold = 0;
        heldTime = 0;
    }

    /**
     * Update the button's state in regard to a maximum hold time of this button
     *
     * @param elapsed the time passed since the last update of all controls
     */
    public void update(long elapsed) {
        // While down, hold time adds up and any forced hold counts down. When that reaches 0,
        // release is tried, which may set the timer again.
        if (down) {
            heldTime += elapsed;

            if (this.remainingHold > 0) {
                this.remainingHold -= elapsed;
                if (this.remainingHold <= 0) {
                    releaseIfHeld();
                }
            }
        }
    }

    /**
     * Press this button
     */
    public void press() {
        synchronized (this) {
            down = true;
            // Pressing again restarts the minimum hold and cancels any pressFor timer.
            remainingHold = 0;
            heldTime = 0;
        }
    }

    /**
     * Release this button if it is currently pressed
     */
    public void releaseIfHeld() {
        synchronized (this) {
            if (down) {
                if (heldTime >= minHold) {
                    down = false;
                    remainingHold = 0;
                } else {
                    // Release is put off until the minimum is met. E.g. minHold 100 and heldTime
                    // 30 give a remaining time of 70.
                    this.remainingHold = Math.max(this.remainingHold, minHold - heldTime);
                }
            }
        }
    }

    /**
     * Check if this button is currently pressed
     *
     * @return <code>true</code>, if this button is currently pressed, <code>false</code> otherwise
     */
    public boolean isPressed() {
        return down;
    }
}
