/*
 * Mutable integer rectangle given by origin and size. union grows it to cover other boxes, and the
 * static intersects tests two boxes given as plain numbers.
 */
package de.peldatec.common.util;

/**
 * An axis-aligned rectangle given by its origin, width and height.
 *
 */
public class Rectangle {

    private int x, y, width, height;

    /**
     * Check if two boxes overlap. Boxes with no width or height overlap nothing.
     *
     * @return true if the boxes overlap, false otherwise
     */
    public static boolean intersects(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        // Edges are half-open, so boxes that only touch don't overlap: x1 0, w1 10 and x2 10 give
        // false.
        return w1 > 0 && h1 > 0 && w2 > 0 && h2 > 0 && x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * Set the rectangle to the empty rectangle at 0,0
     */
    public void reset() {
        // Any rectangle with width or height 0 or less counts as empty, so the next union replaces
        // it.
        setBounds(0, 0, 0, 0);
    }

    /**
     * Set origin and size
     */
    public void setBounds(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Move the origin and keep the size
     */
    public void setLocation(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Grow the rectangle to the smallest one enclosing itself and the given box.
     * An empty rectangle becomes the given box.
     */
    public void union(final int x, final int y, final int w, final int h) {
        // An empty rectangle takes over the box as given. Otherwise (0,0,10,10) united with
        // (5,20,10,5) gives left 0 and top 0, width max(10, 15) = 15 and height max(10, 25) = 25.
        if (width <= 0 || height <= 0) {
            setBounds(x, y, w, h);
        } else {
            final int left = Math.min(this.x, x), top = Math.min(this.y, y);

            setBounds(left, top, Math.max(this.x + width, x + w) - left, Math.max(this.y + height, y + h) - top);
        }
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
