package de.peldatec.common.game.scene.sprite;

import android.graphics.Paint;

import de.peldatec.common.game.scene.Node;
import de.peldatec.common.game.scene.SpriteGroup;

import java.util.Vector;

/**
 * A group of sprites that are handled as a single entity and can be rendered in an efficient
 * manner
 * 
 */
public class CachedSpriteGroup
        extends SpriteGroup
        implements Node {
  /** was the cache released? */
  private boolean released	= true;
  /** entry in the common bitmap cache */
  private BitmapCacheEntry cacheEntry = null;
  /** the paint object to use */
  private Paint paint = null;

  /** Creates a new instance of CachedSpriteGroup */
  public CachedSpriteGroup() {
  }

  /**
   * Creates a new sprite group from a list of nodes
   * 
   * @param nodes		a list of nodes to initialize the sprite group with
   */
  public CachedSpriteGroup(final Vector nodes) {
    super(nodes);
  }

  /**
   * Add a sprite to the group
   */
  @Override
  public void add(final Node node) {
    synchronized (this) {
      super.add(node);

      // release cache because new sprite was added
      this.releaseCache();
    }
  }

  @Override
  public Object clone() {
    // The clone holds copies of this group's children and starts without a cache entry.
    final CachedSpriteGroup copy = new CachedSpriteGroup(this.cloneChildren());

    // copy state of this group to the clone
    this.copyStateTo(copy);

    return copy;
  }

  @Override
  public boolean equals(final Object other) {
    // Groups are equal when they hold the same children in the same order, so equal groups
    // also have equal hashes.
    return other != null && other instanceof CachedSpriteGroup && this.children.equals(((CachedSpriteGroup) other).children);
  }

  @Override
  protected void finalize() {
    this.releaseCache();
  }

  /**
   * Release my cache.
   * Called automatically if a sprite is added to the group.
   * May be called manually to free up memory.
   */
  public void releaseCache() {
    // nothing to do if the cache was already released
    if (!this.released) {
      // released is read outside the lock, so two callers may both get in. Clearing cacheEntry
      // keeps the entry released only once.
      synchronized (this) {
        // the cache now should be deallocated
        this.released = true;

        // release the cache entry, if any
        if (this.cacheEntry != null) {
          this.cacheEntry.release();
          this.cacheEntry = null;
        }
      }
    }
  }

  /**
   * Calculate the hash value of an instance.
   * <p>
   * The hash calculates as follows:
   * <ul>
   * <li>Each child is expected to be a BitmapSprite</li>
   * <li>If a sprite is collidable, it is added to the hash</li>
   * <li>The hash of each sprite that is added is shifted left by n and combined with its hash
   * shifted right without sign by 32 - n, that is rotated left by n, where n is the position of
   * the sprite within the group, modulo 32.</li>
   * </ul>
   * 
   * @return the computed hash value
   */
  @Override
  public int hashCode() {
    int hash = 0;

    for (int i = 0, size = this.children.size(); i < size; ++i) {
      // Every child must be a BitmapSprite, or hashing throws ClassCastException.
      final BitmapSprite sprite = (BitmapSprite) this.children.elementAt(i);

      if (sprite.isCollidable()) {
        // Each hash is mixed by position, so order matters. At i=0 the right shift of 32 acts as a
        // shift of 0, leaving the plain hash.
        hash ^= sprite.hashCode() << i % 32 | sprite.hashCode() >>> 32 - i % 32;
      }
    }

    return hash;
  }
}
