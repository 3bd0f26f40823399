/*
 * Pickup that adds exactly one coin through collectCoins(1) when activated, then removes itself
 * from the current level.
 */
package de.peldatec.mario.android.sprite;

import de.peldatec.common.game.scene.Animation;
import de.peldatec.mario.android.MobileMarioGame;

/**
 * A Flower is activated by picking it up
 */
public class Flower extends Item {

    public Flower() {
    }

    public Flower(final MobileMarioGame game, final Animation[] frames) {
        super(game, frames);
    }

    @Override
    public void activate() {
        this.game.collectCoins(1);
        this.game.getLevel().removeSprite(this);
    }
}
