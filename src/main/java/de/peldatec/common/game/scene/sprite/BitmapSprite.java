package de.peldatec.common.game.scene.sprite;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

import de.peldatec.common.game.android.Graphics;
import de.peldatec.common.game.scene.CollisionInfo;
import de.peldatec.common.game.scene.Node;
import de.peldatec.common.game.scene.TileMap;
import de.peldatec.common.util.Rectangle;

import java.util.HashMap;
import java.util.Map;

/**
 * A sprite based on a bitmap
 * 
 */
public class BitmapSprite
		implements Node {

	/** static hash table to store collision masks across all instances */
	private static final SparseArray<long[]>	collisionMaskCache = new SparseArray<long[]>();
	/** image to draw */
	private Bitmap bitmap = null;
	/** the paint object to use for the bitmap */
	private Paint paint = null;
  /** x position of the sprite */
  private int x = 0;
	/** y position of the sprite */
	private int y = 0;
	/** width of the sprite */
	private int width = 0;
	/** height of the sprite */
	private int height = 0;
	/** is this sprite subject to checking for collisions? */
	private boolean collidable	= true;
	/** the pixel masks of that sprite that are used for collision detection */
	private SparseArray<long[]> maskCache = new SparseArray<long[]>();
  /** the assigned collision info */
  private CollisionInfo collision = new CollisionInfo(false,0);
  /** the sprite's properties */
  private Map properties = new HashMap();

  /**
	 * Create a new BitmapSprite from an image.
	 *
	 * @param image		image to display
	 */
	public BitmapSprite(final Bitmap image) {
		// setBitmap is final, so this constructor call never reaches a subclass override. A null
		// image gives a 0x0 sprite.
		this.setBitmap(image);
	}

  /**
   * Masks are looked up by the pixels-per-bit exponent k. On a miss a new mask is built, which
   * needs a non-null bitmap.
   */
  private long[] getMask(int k) {
    final long[] mask = this.maskCache.get(k);

    return mask == null ? this.createMask(k) : mask;
  }
  
	/**
	 * Find a collidable tile of the map within the area the sprite covers
	 * between the two given positions.
	 *
	 * @param map		      tile map to search
	 * @param fromX           first x position of the sprite
	 * @param fromY           first y position of the sprite
	 * @param toX             second x position of the sprite
	 * @param toY             second y position of the sprite
	 * @return                first collidable tile found, null if there is none
	 */
	public Node findCollidingTile(final TileMap map, final int fromX, final int fromY, final int toX, final int toY) {
		// Searches the union of the sprite's box at both positions. A 16-pixel sprite moving from
		// x=10 to x=30 spans pixels 10 to 45, which is columns 0 to 2 with 16-pixel tiles.
		final int tileW = map.getTileWidth(), tileH = map.getTileHeight();
		final int boundsX = Math.min(fromX, toX);
		final int boundsY = Math.min(fromY, toY);
		final int boundsX2 = Math.max(fromX, toX) + this.getWidth() - 1;
		final int boundsY2 = Math.max(fromY, toY) + this.getHeight() - 1;

		// loop through all the tiles within the bounds covered by the sprite
		for (int x = Math.max(0, boundsX / tileW), lastColumn = Math.min(map.getColumns() - 1, boundsX2 / tileW); x <= lastColumn; ++x) {
			for (int y = Math.max(0, boundsY / tileH), lastRow = Math.min(map.getRows() - 1, boundsY2 / tileH); y <= lastRow; ++y) {
				final Node tile = map.getTile(x, y);

				// if the tile is collidable ...
				if (tile != null && tile.isCollidable()) {
					// ... return that tile!!!
					return tile;
				}
			}
		}

		// if we get here, we did not find a colliding tile
		return null;
	}

	/**
     * Set the x coordinate of the sprite
     *
     * @param x x coordinate to set
     * @see #setPosition(int, int)
     */
    public void setX(final int x) {
      // Goes through setPosition so that subclasses overriding it see every move.
      setPosition(x, getY());
    }

  /**
     * Set the position of the sprite
     *
     * @param x x coordinate to set
     * @param y y coordinate to set
     */
    @Override
    public void setPosition(final int x, final int y) {
      this.x = x;
			this.y = y;
    }

    /**
	 * Replaces the image of the sprite
	 *
	 * @param bitmap	bitmap to display
	 */
	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap == null) {
			this.width = 0;
			this.height = 0;
		} else {
			this.width = bitmap.getWidth();
			this.height = bitmap.getHeight();
    }
		
		// Masks depend on the image, so a new bitmap drops this sprite's masks. The static shared
		// cache is left as is.
		this.maskCache.clear();
  }

  public void setPaint(final Paint paint) {
    this.paint = paint;
  }

  protected void copyTo(final BitmapSprite copy) {
    // The copy starts with the collision masks built so far, in a cache of its own, since a new
    // bitmap drops only the masks of its own sprite.
    copy.maskCache = maskCache.clone();
    // The properties map is copied with the same entries, so keys added later to one sprite don't
    // appear in the other.
    copy.properties = new HashMap(properties);
    // assign collision info
    copy.collision = collision;
  }
    
    /**
     * Assigns a collision info
     * 
     * @param collision     collision info to assign
     */
    public final void setCollision(final CollisionInfo collision) {
        this.collision = collision;
    }

  /**
     * Draw the image of the sprite
     * 
     * @param g     graphics context to use
     * @param x     x coordinate to use
     * @param y     y coordinate to use
     */
    protected void drawAt(final Graphics g, final int x, final int y) {
        g.drawBitmap(this.bitmap, x, y, this.paint);
    }

    @Override
    public void render(final Object g, final Rectangle clip) {
    	if (this.isCollidable()) {
    		int clipX, clipY = 0;
    		
    		try {
    			clipX = clip.getX();
    			clipY = clip.getY();
    		} catch (Exception e) {
    			// no usable clip area, draw relative to the origin
    			clipX = 0;
    		}
    		
    		// Drawn relative to the clip origin. A sprite at x 100 with clip x 80 is drawn at 20.
    		this.drawAt((Graphics) g, this.x - clipX, this.y - clipY);
    	}
    }

/**
   * Check if this sprite collides with another sprite at its current position.
   * The bounds of both sprites, reduced by the insets of their collision infos,
   * are checked first. If either collision info requests a pixel-perfect check,
   * the collision masks of both sprites are compared as well.
   *
   * @see CollisionInfo
   *
   * @param other	other sprite to check for collision with this one
   * @return true if the sprites overlap in the indicated positions,
   *         false otherwise
   */
  public boolean collidesWith(final Node other) {
    return this.collidesWith(other, this.getX(), this.getY());
  }

  /**
	 * Check if this sprite collides with another sprite at the assigned position.
	 * The bounds of both sprites, reduced by the insets of their collision infos,
	 * are checked first. If either collision info requests a pixel-perfect check,
	 * the collision masks of both sprites are compared as well.
	 *
	 * @see CollisionInfo
	 *
	 * @param other	other sprite to check for collision with this one
 * @param x x coordinate to assume for this sprite
 * @param y y coordinate to assume for this sprite
	 * @return true if the sprites overlap in the indicated positions,
	 *         false otherwise
	 */
	public boolean collidesWith(final Node other, final int x, final int y) {
		boolean collides = false;

		// both sprites must be collidable
		if (this.isCollidable() && other.isCollidable()) {
            // When both insets are zero, the full boxes are compared. Otherwise each box shrinks
            // by its inset on every side, so 32x32 with inset 4 is checked as 24x24 at +4,+4.
            final int thisInset = this.collision.inset, otherInset = other.getCollision().inset;
        
            // if insets were specified, check collision on the enclosed bounds first
            // if there is no collision, we can return immediately
            if ((thisInset == 0 && otherInset == 0) ? 
                // collision check on this sprite's enclosing rectangle and the other sprite's enclosing rectangle
                Rectangle.intersects(x, y, this.getWidth(), this.getHeight(), other.getX(), other.getY(),
                        other.getWidth(), other.getHeight()) :
                // collision check on this sprite's enclosed rectangle and the other sprite's enclosed rectangle
                Rectangle.intersects(x + thisInset, y + thisInset,
                        this.getWidth() - thisInset * 2, this.getHeight() - thisInset * 2, other.getX() + otherInset, other.getY() + otherInset,
                        other.getWidth() - otherInset * 2, other.getHeight() - otherInset * 2)) {
				// set collision flag to true because rectangle collision check was positive
				collides = true;

				// if one of the collision infos requests pixel-perfect collision detection,
				// we can now do an intensive collision check
				if (this.collision.pixelPerfect || other.getCollision().pixelPerfect) {
          // choose the number of pixels per mask bit from the widths of both sprites
          final int k = Math.max(this.getWidth() / 64, other.getWidth() / 64);
          // when checking for collision both sprites get the same collision mask size assigned
          final long[] thisMask = this.getMask(k);
				// the collision should be handled by the collision flag from now on
				collides = false;
				// Both masks use the same k so that their bits line up. A width of 128 gives k=2,
				// which is four pixels per bit.
				try {
					// If other is not a BitmapSprite, this cast throws. The catch below then
					// reports a collision.
					final long[] otherMask = ((BitmapSprite) other).getMask(k);
					
					// get the coordinates of this sprite relative to the other
					final int bitOffset = (other.getX() - x) / (1 << k);
					// Rows are aligned by the vertical offset. If other is 5 pixels lower, this
					// sprite starts at row 5 and other starts at row 0.
					int thisRow = Math.max(0, other.getY() - y);
					int otherRow = Math.max(0, y - other.getY());

					// Stops at the first colliding row, or when either sprite runs out of rows.
					for (int thisHeight = this.getHeight(), otherHeight = other.getHeight();
					!collides && thisRow < thisHeight && otherRow < otherHeight; ++thisRow, ++otherRow) {
							// A row pair collides when the masks, shifted by the horizontal offset
							// in mask bits, share a set bit. The mask of the sprite further left is
							// shifted left, towards the first columns of the other.
							collides = (bitOffset < 0 ? otherMask[otherRow] << -bitOffset & thisMask[thisRow] : thisMask[thisRow] << bitOffset & otherMask[otherRow]) != 0;
						}
					}
					// if we get an unexpected error, we cannot tell if the sprites intersect or not
					// -> assume they do
					catch (Exception e) {
						collides = true;
				}
			}
		}
		}

		return collides;
	}

  /**
	 * Move the sprite to a new y position
	 *
	 * @param y new y position
	 */
	public void setY(int y) {
		this.setPosition(this.getX(), y);
	}

	/**
	 * Translate the sprite
	 *
	 * @param x	    number of pixels to move horizontally
	 * @param y	    number of pixels to move vertically
	 */
	@Override
	public void translate(final int x, final int y) {
		// Zero moves are skipped. No bounds apply, so coordinates may become negative.
		if (x != 0 || y != 0) {
			this.x += x;
			this.y += y;
		}
	}

  @Override
  public final int getWidth() {
    return this.width;
  }

  @Override
  public Object clone() {
    // The clone starts at (0,0) with default collidable flag and paint, sharing this sprite's
    // bitmap and collision info, with a copy of its masks.
    final BitmapSprite sprite = new BitmapSprite(this.getBitmap());

    this.copyTo(sprite);

    return sprite;
  }

  @Override
  public final int getHeight() {
    return this.height;
  }

  /**
	 * Create a mask that defines which pixel of the sprite is transparent and which is opaque and store it in the instance's
	 * maskCache array of masks. Each mask element covers one row of the bitmap, and
	 * each bit represents "2^k" pixels of that row. A true bit represents at least one opaque pixel in that segment of the bitmap, otherwise
	 * the mask bit is false.<br>
	 * If a mask for that number of pixels per mask bit was already created, it's value is just returned.
	 *
	 * @param k		create a mask with each bit containing the information for 2^k pixels of the bitmap
	 * @return		created mask
	 */
	protected long[] createMask(int k) {
    final Bitmap image = this.bitmap;
    // Shift binds tighter than XOR, so the key is hashCode ^ (1 << k). For k=2, bit 2 of the
    // bitmap hash is flipped.
    final int maskKey = image.hashCode() ^ 1 << k;
    long[] mask = collisionMaskCache.get(maskKey);

    // create a new mask if this specific mask was not created before
    // masks created this way will be shared among all sprite instances
    if (mask == null) {
      // The mask holds one long per bitmap row.
      mask = new long[this.getHeight()];

      for (int y = 0, height = this.getHeight(), width = this.getWidth(); y < height; ++y) {
        // The first pixels of a row go into the most significant bit.
        long rowMask = 0, bit = 0x8000000000000000L;
        // After every 2^k pixels the mask bit moves one place right. maskCapacity counts the
        // pixels left in the current group.
        for (int x = 0, maskCapacity = 1 << k; x < width; ++x) {
          // Any pixel with alpha above zero counts as opaque.
          if (Color.alpha(image.getPixel(x, y)) > 0) {
            rowMask |= bit;
          }
          if (--maskCapacity <= 0) {
            bit >>>= 1;
            maskCapacity = 1 << k;
          }
        }
        mask[y] = rowMask;
      }

      // Stored globally under the bitmap-derived key, so sprites that use the same bitmap and k
      // reuse the mask.
      collisionMaskCache.put(maskKey, mask);
    }

    // cache the mask for this sprite, it may be independent from masks assigned to other sprites
    this.maskCache.put(k, mask);

    return mask;
  }

  /**
	 * Returns the assigned collision info
	 * 
	 * @return the collision
	 */
	@Override
	public final CollisionInfo getCollision() {
		return this.collision;
	}

	/**
	 * Sets if this sprite is subject to checking for collision or not
	 * 
     * @param collidable true to check for collisions, false to don't check for collisions
     */
    public void setCollidable(final boolean collidable) {
        this.collidable = collidable;
    }

    /**
     * @return current x coordinate
     */
    @Override
    public final int getX() {
        return this.x;
    }

    /**
     * @return current y coordinate
     */
    @Override
    public final int getY() {
        return this.y;
    }

    /**
     * Returns the isCollidable.
     * 
     * @return true if this sprite is subject to collision checks
     */
    @Override
    public final boolean isCollidable() {
        return this.collidable;
    }

  public Paint getPaint() {
    return this.paint;
  }

  public final Bitmap getBitmap() {
    return this.bitmap;
  }

}
