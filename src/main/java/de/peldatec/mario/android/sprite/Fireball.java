/*
 * Pickup whose activation calls the game's collectBonus, then takes this sprite out of the current
 * level's sprite list.
 */
package de.peldatec.mario.android.sprite;

import de.peldatec.common.game.scene.Animation;
import de.peldatec.mario.android.MobileMarioGame;

public class Fireball extends Item {

    public Fireball() {
    }

    public Fireball(final MobileMarioGame game, final Animation[] frames) {
        super(game, frames);
    }

    @Override
    public void activate() {
        this.game.collectBonus();
        this.game.getLevel().removeSprite(this);
    }
}
