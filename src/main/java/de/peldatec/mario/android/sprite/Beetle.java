/*
 * Pickup that, when activated, calls the game's collectOneUp and then removes itself from the
 * current level's sprites.
 */
package de.peldatec.mario.android.sprite;

import de.peldatec.common.game.scene.Animation;
import de.peldatec.mario.android.MobileMarioGame;

public class Beetle extends Item {

    public Beetle() {
    }

    public Beetle(final MobileMarioGame game, final Animation[] frames) {
        super(game, frames);
    }

    @Override
    public void activate() {
        this.game.collectOneUp();
        this.game.getLevel().removeSprite(this);
    }
}
