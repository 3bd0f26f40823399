/*
 * MovingActor subtype that Player and Stomper treat as hostile; its no-argument constructor lands
 * in the frames constructor with null frames.
 */
package de.peldatec.mario.android.sprite;

import de.peldatec.common.game.scene.Animation;
import de.peldatec.mario.android.MobileMarioGame;

import java.io.IOException;

public class Enemy extends MovingActor {

    public Enemy() {
        this(null);
    }

    public Enemy(final MobileMarioGame game, final float dx, final String... filenames) throws IOException {
        super(game, dx, filenames);
    }

    protected Enemy(final Animation[] frames) {
        super(frames);
    }
}
