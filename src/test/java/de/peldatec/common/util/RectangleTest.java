/*
 * Checks the static Rectangle.intersects on two boxes, each given as x, y, width, height. Also
 * checks that union on an empty instance takes the box and then grows to cover later ones.
 */
package de.peldatec.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The box tests that sprite collisions and sprite group bounds rest on.
 */
public class RectangleTest {

    @Test
    public void intersectsOnlyOverlappingBoxesWithArea() {
        // The arguments are x, y, width and height of the first box, then the same for the second.
        assertTrue(Rectangle.intersects(0, 0, 10, 10, 5, 5, 10, 10));
        assertTrue(Rectangle.intersects(0, 0, 10, 10, 2, 2, 2, 2));
        assertTrue(Rectangle.intersects(2, 2, 2, 2, 0, 0, 10, 10));
        // touching edges, boxes apart, a tall box below, boxes without area (shrunken by insets)
        assertFalse(Rectangle.intersects(0, 0, 10, 10, 10, 0, 5, 5));
        assertFalse(Rectangle.intersects(0, 0, 10, 10, 0, 10, 5, 5));
        assertFalse(Rectangle.intersects(0, 0, 10, 10, -20, -20, 5, 5));
        assertFalse(Rectangle.intersects(0, 0, 10, 10, 0, 15, 10, 20));
        assertFalse(Rectangle.intersects(0, 0, 10, 10, 5, 5, 0, 5));
        // A negative width and height give no area, so this box intersects nothing.
        assertFalse(Rectangle.intersects(4, 4, -2, -2, 0, 0, 10, 10));
    }

    @Test
    public void unionOfAnEmptyRectangleIsTheBoxThenItGrows() {
        final Rectangle r = new Rectangle();

        r.union(5, 6, 2, 3);
        assertEquals("5,6,2,3", r.getX() + "," + r.getY() + "," + r.getWidth() + "," + r.getHeight());
        // Union of 5,6,2,3 and 1,8,2,4: left min(5,1)=1, top min(6,8)=6, right max(7,3)=7, bottom
        // max(9,12)=12, so width 6 and height 6.
        r.union(1, 8, 2, 4);
        assertEquals("1,6,6,6", r.getX() + "," + r.getY() + "," + r.getWidth() + "," + r.getHeight());
    }
}
