package de.peldatec.common.game.scene;

/**
 * Defines a collision info
 *
 */
public class CollisionInfo {

    /** a pixel-perfect collision check? */
    public final boolean	pixelPerfect;
    /** the amount of pixels to subtract from each enclosed bounds */
    public final int      inset;

    /**
     * With inset 3, a sprite 32 pixels wide is checked as 26 pixels wide.
     */
    public CollisionInfo(boolean pixelPerfect, int inset) {
        this.pixelPerfect = pixelPerfect;
        this.inset = inset;
    }
}
