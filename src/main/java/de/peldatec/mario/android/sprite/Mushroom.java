/*
 * Item whose activation calls spawnEnemyOn with itself and turns off its own collisions while
 * staying in the level; Player activates it from below.
 */
package de.peldatec.mario.android.sprite;

import de.peldatec.common.game.scene.Animation;
import de.peldatec.mario.android.MobileMarioGame;

public class Mushroom extends Item {

    public Mushroom() {
    }

    public Mushroom(final MobileMarioGame game, final Animation[] frames) {
        super(game, frames);
    }

    @Override
    public void activate() {
        this.game.spawnEnemyOn(this);
        this.setCollidable(false);
    }
}
