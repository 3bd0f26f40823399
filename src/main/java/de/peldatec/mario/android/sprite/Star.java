/*
 * Timed pickup with a 4000 ms lifetime that rises at 0.6 times the game scale when built with a
 * game; once activated, it calls collectPowerUp and leaves the level.
 */
package de.peldatec.mario.android.sprite;

import de.peldatec.mario.android.MobileMarioGame;

import java.io.IOException;

public class Star extends TimedActor {

    public Star() {
        this.setLifetime(4000);
    }

    public Star(final MobileMarioGame game, final String... filenames) throws IOException {
        super(game, filenames);
        this.setVelocityY(1.5f * (-0.4f * game.getScale()));
        this.setLifetime(4000);
    }

    @Override
    public void activate() {
        this.game.collectPowerUp();
        this.game.getLevel().removeSprite(this);
    }
}
