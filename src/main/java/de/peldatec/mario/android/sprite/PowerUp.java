/*
 * Pickup whose activation calls the game's collectPowerUp and then removes this sprite from the
 * current level, as Star also does.
 */
package de.peldatec.mario.android.sprite;

import de.peldatec.common.game.scene.Animation;
import de.peldatec.mario.android.MobileMarioGame;

public class PowerUp extends Item {

    public PowerUp() {
    }

    public PowerUp(final MobileMarioGame game, final Animation[] frames) {
        super(game, frames);
    }

    @Override
    public void activate() {
        this.game.collectPowerUp();
        this.game.getLevel().removeSprite(this);
    }
}
