package de.peldatec.common.game.scene.sprite;

import android.graphics.Bitmap;

import de.peldatec.common.game.scene.Animatable;
import de.peldatec.common.game.scene.Animation;

/**
 * An animated sprite
 *
 */
public class AnimatedSprite
		extends MovableSprite
		implements Animatable {

	/** the frames of this animation */
	private Animation[]	frames		= null;
	/** the current index */
	private int frameIndex	= 0;

	/** Creates a new instance of AnimatedSprite */
	public AnimatedSprite() {
		// Starts with no bitmap and a 0x0 size until frames are set.
		super(null);
	}

	/**
	 * Creates a new instance of AnimatedSprite
	 *
	 * @param animations   the animations of the sprite
	 */
	public AnimatedSprite(Animation[] animations) {
		super(null);

		// assign frames to the sprite
		this.setFrames(animations);

		}

	/**
	 * Update this sprite
	 *
	 * @param elapsed time elapsed since the last update
  */
	@Override
	public void update(final long elapsed) {
		super.update(elapsed);

		// advance the animation
		final Animation animation = this.getCurrentFrame();
		// The index is saved before advancing so that the bitmap is replaced only when the frame
		// changes. An animation must be assigned.
		int previousIndex = animation.getFrameIndex();

    animation.advance(elapsed);
		
		// if the frame index has changed we have to replace the bitmap
		if (animation.getFrameIndex() != previousIndex) {
			this.updateBitmap();
		}
    }

	/**
	 * Copy the state of this instance to a new one
	 * 
	 * @param copy		instance to copy this instance to
	 */
	protected void copyAnimationTo(AnimatedSprite copy) {
		super.copyMovableStateTo(copy);
		// the copy shows the same animation, set before the frames so that they show it
		copy.frameIndex = this.frameIndex;
		
		// copy frames
		final Animation[] animations = this.getFrames();
		
		if (animations != null) {
			// Each Animation is cloned so the copy advances on its own. The TimedFrames inside
			// stay shared.
			final Animation[] newFrames = new Animation[animations.length];
			for (int i = 0; i < newFrames.length; ++i) {
				newFrames[i] = (Animation) animations[i].clone();
			}
			copy.setFrames(newFrames);
		}
	}

	/**
	 * Set this sprite to a new sequence of frames.
	 *
	 * @param animations	   new sequence of frames
	 */
	public void setFrames(final Animation[] animations) {
		this.frames = animations;
		
		// the bitmap of the new animation should now be displayed
		this.updateBitmap();
  }
  
	@Override
	public Object clone() {
		AnimatedSprite copy = null;
		
		// newInstance needs an accessible no-argument constructor in the runtime class. If it
		// fails, clone returns null.
		try {
			// create a new instance of the actual class of this sprite
			copy = (AnimatedSprite) this.getClass().newInstance();
			
			// copy state of this sprite to the new instance
			this.copyAnimationTo(copy);
		} catch (Exception e) {
			copy = null;
		}
		
		return copy;
    	}

	/**
	 * Set the index of the current frame.
	 *
	 * @param index frame index to set (0-based)
	 */
	public void setFrameIndex(int index) {
		// No range check. An index outside the frames array throws in updateBitmap.
		this.frameIndex = index;

		// the bitmap of the new frame must now be displayed
		this.updateBitmap();
  }

	/**
	 * Get the current animation of this sprite
	 * 
	 * @return  current animation, null if no animation assigned
	 */
	public Animation getCurrentFrame() {
		// frameIndex picks one of the animations. The frame within it is tracked by that
		// Animation.
		return this.frames == null ? null : this.frames[this.frameIndex];
	}

	/**
	 * @return the frames
	 */
	public Animation[] getFrames() {
		return this.frames;
	}

	/**
	 * @return the frameIndex (0-based frame index)
	 */
	public int getFrameIndex() {
		return this.frameIndex;
	}

	/**
	 * Directly set the bitmap for the current frame
	 */
	public void updateBitmap() {
		// With no frames assigned, the bitmap stays unchanged. An empty animation sets a null
		// bitmap and a 0x0 size.
		try {
			this.setBitmap((Bitmap) this.getCurrentFrame().getFrame());
    }
		catch (NullPointerException e) {
			// ignore
		}
	}

}
