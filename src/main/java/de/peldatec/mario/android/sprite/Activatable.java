package de.peldatec.mario.android.sprite;

/**
 * Called by Player.checkCollisions on every pass in which the player touches the implementing
 * sprite.
 */
public interface Activatable {

    /**
     * Activate this sprite
     */
    public void activate();
}
