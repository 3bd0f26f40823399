/*
 * Pickup whose activation asks the game to save a checkpoint and then removes the sprite from the
 * current level.
 */
package de.peldatec.mario.android.sprite;

import de.peldatec.common.game.scene.Animation;
import de.peldatec.mario.android.MobileMarioGame;

public class Coin extends Item {

    public Coin() {
    }

    public Coin(final MobileMarioGame game, final Animation[] frames) {
        super(game, frames);
    }

    @Override
    public void activate() {
        this.game.saveCheckpoint();
        this.game.getLevel().removeSprite(this);
    }
}
