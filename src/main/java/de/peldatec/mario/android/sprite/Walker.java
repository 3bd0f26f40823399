package de.peldatec.mario.android.sprite;

import de.peldatec.common.game.scene.Animation;
import de.peldatec.mario.android.MobileMarioGame;

import java.io.IOException;

/**
 * A Walker is an enemy that is not affected by gravity while walking
 */
public class Walker extends Enemy {

    public Walker() {
    }

    public Walker(final MobileMarioGame game, final float dx, final String... filenames) throws IOException {
        super(game, dx, filenames);
    }

    public Walker(final Animation[] frames) {
        super(frames);
    }

    /**
     * Gravity applies again once it leaves layer 0, so a walker in layer 1 or 2 falls.
     */
    @Override
    public boolean ignoresGravity() {
        return this.isWalking();
    }
}
