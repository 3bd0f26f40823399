/*
 * Timed pickup that rises at 0.6 times the game scale when built with a game, lasts 6000 ms, and
 * when activated adds ten coins through collectCoins and removes itself from the level.
 */
package de.peldatec.mario.android.sprite;

import de.peldatec.mario.android.MobileMarioGame;

import java.io.IOException;

/**
 * The SpeedBoost action can be activated once by a player.
 *
 */
public class SpeedBoost extends TimedActor {

    public SpeedBoost() {
        this.setLifetime(6000);
    }

    public SpeedBoost(final MobileMarioGame game, final String... filenames) throws IOException {
        super(game, filenames);
        this.setVelocityY(1.5f * (-0.4f * game.getScale()));
        this.setLifetime(6000);
    }

    @Override
    public void activate() {
        this.game.collectCoins(10);
        this.game.getLevel().removeSprite(this);
    }
}
