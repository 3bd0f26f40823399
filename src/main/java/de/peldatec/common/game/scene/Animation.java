package de.peldatec.common.game.scene;

import java.util.Vector;

/**
 * Covers the animation of a single sprite
 * 
 */
public class Animation
		implements Cloneable {

	/** the frames of this animation */
	private final Vector<TimedFrame>	frames		= new Vector<TimedFrame>();
	/** the current index */
	private int frameIndex	= 0;
	/** elapsed time since the animation has started */
	private long elapsed	= 0;
	/** total duration of the animation */
	private long totalDuration	= 0;

	/**
	 * Rewind the animation to it's beginning
	 */
	public void reset() {
		this.elapsed = 0;
		this.frameIndex = 0;
	}

	/**
	 * Update the animation
	 *
	 * @param delta time elapsed since last update
	 */
	public void advance(final long delta) {
		final Vector<TimedFrame> frames = this.frames;
		final int n = frames.size();

		// With zero or one frame nothing advances. This also avoids a modulo by a zero total
		// duration when there are no frames.
		if (n > 1) {
			this.elapsed += delta;
			// Elapsed time is kept below the total duration. With two frames of 100, an elapsed
			// time of 250 becomes 50.
			this.elapsed %= this.totalDuration;

			// find the animation frame with the duration that fits the elapsed time
			while (this.elapsed >= frames.get(this.frameIndex).duration) {
				this.elapsed -= frames.get(this.frameIndex).duration;
				this.frameIndex = (this.frameIndex + 1) % n;
			}
		}
	}

	/**
	 * Add a frame at the end of the frame sequence
	 */
	public void addFrame(Object frame, long duration) {
		synchronized (this) {
			// increment total duration
			this.totalDuration += duration;

			// append the frame to the animation frame sequence
			this.frames.add(new TimedFrame(frame, duration));
		}
	}

	/**
	 * Get the actual animation frame
	 * 
	 * @return  current frame
	 */
	public Object getFrame() {
		return this.frames.isEmpty() ? null : this.frames.get(this.frameIndex).payload;
	}

	public int getFrameIndex() {
		return this.frameIndex;
	}

	@Override
	public Object clone() {
		// The clone shares the TimedFrame objects and restarts at frame 0 with no elapsed time.
		final Animation copy = new Animation();

		for (int i = 0, len = this.frames.size(); i < len; ++i) {
			copy.frames.addElement(this.frames.elementAt(i));
		}

		copy.totalDuration = this.totalDuration;

		return copy;
	}

}
