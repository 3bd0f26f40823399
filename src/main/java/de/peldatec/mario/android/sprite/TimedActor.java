/*
 * MovingActor that is also Activatable and has a limited lifetime in milliseconds: each update
 * subtracts the elapsed time and removes the sprite from the level once the counter reaches zero
 * or below, otherwise moving it as usual.
 */
package de.peldatec.mario.android.sprite;

import de.peldatec.common.game.scene.sprite.AnimatedSprite;
import de.peldatec.mario.android.MobileMarioGame;

import java.io.IOException;

public abstract class TimedActor extends MovingActor implements Activatable {

    /**
     * Remaining milliseconds; copies inherit the current remaining value, not the starting one.
     */
    private int lifetime;

    public TimedActor() {
        super();
    }

    public TimedActor(final MobileMarioGame game, final String... filenames) throws IOException {
        super(game, 0.0f, filenames);
    }

    @Override
    public void update(final long elapsedTime) {
        // If the lifetime counter has expired, remove the actor.
        this.lifetime -= elapsedTime;
        if (this.lifetime <= 0) {
            this.game.getLevel().removeSprite(this);
        } else {
            super.update(elapsedTime);
        }
    }

    @Override
    protected void copyAnimationTo(final AnimatedSprite target) {
        super.copyAnimationTo(target);

        ((TimedActor) target).lifetime = this.lifetime;
    }

    /**
     * Set the maximum lifetime.
     *
     * @param millis milliseconds
     */
    public void setLifetime(final int millis) {
        this.lifetime = millis;
    }
}
