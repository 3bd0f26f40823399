package de.peldatec.mario.android.sprite;

import de.peldatec.common.game.scene.sprite.MovableSprite;
import de.peldatec.mario.android.MobileMarioGame;

import java.io.IOException;
import java.util.List;

public class Stomper extends TimedActor {

    public Stomper() {
        // Lasts 20 seconds.
        this.setLifetime(20000);
    }

    public Stomper(final MobileMarioGame game, final String... filenames) throws IOException {
        super(game, filenames);
        // Starts moving upward: 1.5 * -0.4 = -0.6 times the game scale.
        this.setVelocityY(1.5f * (-0.4f * game.getScale()));
        this.setLifetime(20000);
    }

    @Override
    public void activate() {
    }

    /**
     * Horizontal velocity changes are ignored, so wall hits and reverseSpeed leave it unchanged.
     */
    @Override
    public void setVelocityX(final float dx) {
    }

    @Override
    protected void checkCollisions() {
        final List sprites = this.game.getLevel().getSprites();

        for (int i = 0, length = sprites.size(); i < length; ++i) {
            // Enemies already in layer 1 are skipped.
            final MovableSprite s = (MovableSprite) sprites.get(i);

            // destroy any enemies that are within reach
            if (s instanceof Enemy && s.getLayer() != 1 && collidesWith(s)) {
                // Each hit puts both this stomper and the enemy into layer 1, which zeroes their
                // velocities, and scores a stomp.
                this.enterLayer(1);
                s.enterLayer(1);
                this.game.scoreStomp();
            }
        }
    }
}
