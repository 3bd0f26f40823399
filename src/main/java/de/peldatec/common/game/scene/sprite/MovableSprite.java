package de.peldatec.common.game.scene.sprite;

import android.graphics.Bitmap;

import de.peldatec.common.game.scene.Sprite;

/**
 * A sprite that can move
 * 
 */
public class MovableSprite
		extends BitmapSprite
		implements Sprite {

  /**
   * The float positions accumulate sub-pixel movement. The integer position is their truncation.
   */
  private float preciseX = 0.0f;
  private float preciseY = 0.0f;
  private float velocityX = 0.0f;
	/** the sprite's y velocity */
	private float	velocityY = 0.0f;
	/** the layer of the sprite */
	private int layer;
	/** is the sprite currently moving? */
	private boolean moving	= false;
 
	/**
	 * Create a new MovableSprite from an image.
	 *
	 * @param image		image to display
	 */
	public MovableSprite(final Bitmap image) {
		super(image);
	}

	/**
	 * Set the x velocity
	 */
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setPrecisePosition(float x, float y) {
		this.preciseX = x;
		this.preciseY = y;
		// The cast truncates toward zero, so 3.7 becomes 3 and -0.5 becomes 0.
		super.setPosition((int) x, (int) y);
	}

	@Override
	public void setX(final int x) {
		// Integer setters overwrite the float position. super.setX calls the overridden
		// setPosition, which also resets preciseY to the integer y.
		this.preciseX = x;
		super.setX(x);
	}

	@Override
	public void setPosition(final int x, final int y) {
		this.preciseX = x;
		this.preciseY = y;
		super.setPosition(x, y);
	}

  /**
	 * Move the sprite.
	 * Override this method to add your own movement routine.
	 *
	 * @param elapsed time elapsed since last update
  *
	 */
	public void update(final long elapsed) {
		if (this.isMoving()) {
      // Velocity is in pixels per elapsed time unit. A velocity of 0.05 with elapsed 20 moves one
      // pixel.
      translatePrecise(this.getVelocityX() * elapsed, this.getVelocityY() * elapsed);
		}
  }

  /**
	 * Copy the state of this instance to a new one
	 *
	 */
	protected void copyMovableStateTo(MovableSprite other) {
		// Copies the masks, properties, collision info and velocity. Position, layer and moving
		// state keep the new instance's defaults.
		super.copyTo(other);

		other.setVelocityX(this.getVelocityX());
		other.setVelocityY(this.getVelocityY());
	}

	@Override
	public Object clone() {
		final MovableSprite sprite = new MovableSprite(this.getBitmap());

		this.copyMovableStateTo(sprite);

		return sprite;
	}

	/**
	 * Set if the sprite is moving or not.
	 * WARNING: changes the state but does not reset the velocity, it is up to the
	 *			caller to reset the velocity if the sprite is halted!
  *
	 * @param moving	moving state
	 */
	public void setMoving(boolean moving) {
		this.moving = moving;
	}

	public void setLayer(int layer) {
    this.layer = layer;
	}

	/**
	 * Enter a layer, e.g. 0 walking, 1 dying, 2 removed; subclasses react to the change
	 *
	 * @param layer	layer to enter
	 */
	public void enterLayer(final int layer) {
		setLayer(layer);
	}

	/**
	 * Enter a state through {@link #enterLayer(int)}
	 *
	 * @param state	layer to enter
	 */
	public void setState(final int state) {
		enterLayer(state);
	}

	/**
	 * @return current x velocity
	 */
	public float getVelocityX() {
		return this.velocityX;
	}

	/**
	 * @return current y velocity
	 */
	public float getVelocityY() {
		return this.velocityY;
	}

	/**
	 * Set the y velocity
	 *
	 * @param velocityY	the new y velocity
	 */
	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	/**
	 * Translate the sprite
	 *
	 * @param transX	    number of pixels to move horizontally
	 * @param transY	    number of pixels to move vertically
	 */
	public void translatePrecise(float transX, float transY) {
		this.setPrecisePosition(this.getPreciseX() + transX, this.getPreciseY() + transY);
	}

  @Override
  public void setY(final int y) {
    this.preciseY = y;
    super.setY(y);
  }

  public float getPreciseX() {
    return this.preciseX;
  }

  /**
   * @return the y
   */
  public float getPreciseY() {
    return this.preciseY;
  }

  /**
	 * @return the moving
	 */
	public final boolean isMoving() {
		return this.moving;
	}
	/**
	 * @return the layer
	 */
	public final int getLayer() {
		return this.layer;
	}

}
