package de.peldatec.common.game.scene;

/**
 * Represents a single frame for use with the Animation class
 *
 */
public class TimedFrame {
  /** the frame's payload */
  public  final	Object	payload;
  /** total duration of the frame */
  public	final	long		duration;

  /**
   * Create a frame of the given duration
   *
   * @param payload   payload to animate
   * @param duration	duration for this frame
   */
  public TimedFrame(Object payload, long duration) {
    // The duration uses the same time unit as the deltas passed to Animation.advance.
    this.payload = payload;
    this.duration = duration;
  }
}
