package de.peldatec.common.game.scene;

/**
 * Common interface for all sprites
 *
 */
public interface Sprite extends Node {
}
