/*
 * Pickup whose activation calls the game's completeLevel and then removes this sprite from the
 * level, in that order.
 */
package de.peldatec.mario.android.sprite;

import de.peldatec.common.game.scene.Animation;
import de.peldatec.mario.android.MobileMarioGame;

public class Feather extends Item {

    public Feather() {
    }

    public Feather(final MobileMarioGame game, final Animation[] frames) {
        super(game, frames);
    }

    @Override
    public void activate() {
        this.game.completeLevel();
        this.game.getLevel().removeSprite(this);
    }
}
