package de.peldatec.common.game.scene;

import de.peldatec.common.util.Rectangle;

/**
 * Represents an object that can be rendered (aka "drawn").
 *
 */
public interface Renderable {
  /**
  * Draw the object
  *
  * @param g     graphics context to use
  * @param clip  area to clip the drawings to
  */
  void render(Object g, Rectangle clip);
}
