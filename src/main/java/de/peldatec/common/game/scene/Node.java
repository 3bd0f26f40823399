package de.peldatec.common.game.scene;

/**
 * Defines the functionality of a single sprite
 * 
 */
public interface Node extends Renderable, Cloneable {
    /**
     * @return  true if the instance is subject to collision checks,
     *          false otherwise
     */
    boolean isCollidable();

    /**
     * Set a new (absolute) position for the sprite
     *
     * @param x new x position
     * @param y new y position
     */
    void setPosition(int x, int y);

    /**
    * Translate the sprite
    *
    * @param x	       number of pixels to move horizontally
    * @param y	         number of pixels to move vertically
    */
    void translate(int x, int y);

    /**
     * @return  current width of the sprite
     */
    int getWidth();

    /**
     * @return a clone of this instance
     */
    Object clone();

    /**
     * @return  current height of the sprite
     */
    int getHeight();

    /**
     * @return the assigned collision info
     */
    CollisionInfo getCollision();

    /**
     * @return  current x coordinate of the sprite
     */
    int getX();

    /**
     * @return  current y coordinate of the sprite
     */
    int getY();
}
