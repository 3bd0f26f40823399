/*
 * Counts the frames drawn per second. tick is called once per frame and closes a one-second window
 * whenever it sees that a second has passed. getFps reads the volatile result without locking.
 */
package de.peldatec.common.game.android;

/**
 * Counts the frames drawn per second
 *
 */
class FpsCounter {

    /** frames of the last completed second */
    private volatile int fps = 0;
    private int frames = 0;
    /**
     * The first window starts when the counter is created, not at the first tick.
     */
    private long start = System.currentTimeMillis();

    /**
     * Count one drawn frame
     */
    synchronized void tick() {
        final long now = System.currentTimeMillis();

        // a second is over, publish its count and start a new one
        if (now - start >= 1000) {
            // The count only changes on the first tick after a full second, so if ticks stop,
            // getFps keeps reporting the last count.
            fps = frames;
            frames = 0;
            start = now;
        }
        ++frames;
    }

    /**
     * @return number of frames drawn in the last completed second
     */
    int getFps() {
        return fps;
    }
}
