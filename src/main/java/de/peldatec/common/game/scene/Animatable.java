package de.peldatec.common.game.scene;

/**
 * Common interface for all animatable sprites
 *
 */
public interface Animatable extends Sprite {
}
