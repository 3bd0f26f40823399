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
    private long time = 0;
    private int minTime = 0;
    /**
     * Hold time summed by update since the last press.
     */
    private int lastTime = 0;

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
     * @param time the minimum time
     */
    public void setMinHold(int time) {
        this.minTime = time;
    }

    /**
     * Push the button for a given time
     *
     * @param time the time to hold the button
     */
    public void pressFor(long time) {
        synchronized (this) {
            this.down = true;
            // The longer of the pending and the new hold wins; lastTime is not reset.
            this.time = Math.max(this.time, time);
        }
    }

    /**
     * Directly release this button and forget about any timer on a hold
     */
    public void releaseNow() {
        // Ignores the minimum hold.
        down = false;
        time = 0;
        lastTime = 0;
    }

    /**
     * Update the button's state in regard to a maximum hold time of this button
     *
     * @param time the time passed since the last update of all controls
     */
    public void update(long time) {
        // While down, hold time adds up and any forced hold counts down. When that reaches 0,
        // release is tried, which may set the timer again.
        if (down) {
            lastTime += time;

            if (this.time > 0) {
                this.time -= time;
                if (this.time <= 0) {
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
            time = 0;
            lastTime = 0;
        }
    }

    /**
     * Release this button if it is currently pressed
     */
    public void releaseIfHeld() {
        synchronized (this) {
            if (down) {
                if (lastTime >= minTime) {
                    down = false;
                    time = 0;
                } else {
                    // Release is put off until the minimum is met. E.g. minTime 100 and lastTime
                    // 30 give a remaining time of 70.
                    this.time = Math.max(this.time, minTime - lastTime);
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
