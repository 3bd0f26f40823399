/*
 * Animated pickup base that Player activates on contact; it holds the game that subclasses call in
 * activate, and copyAnimationTo hands that reference to the copy, which must itself be an Item.
 */
package de.peldatec.mario.android.sprite;

import de.peldatec.common.game.scene.Animation;
import de.peldatec.common.game.scene.sprite.AnimatedSprite;
import de.peldatec.mario.android.MobileMarioGame;

public abstract class Item extends AnimatedSprite implements Activatable {

    protected MobileMarioGame game;

    protected Item() {
    }

    protected Item(final MobileMarioGame game, final Animation[] frames) {
        super(frames);

        this.game = game;
    }

    @Override
    protected void copyAnimationTo(final AnimatedSprite target) {
        super.copyAnimationTo(target);

        ((Item) target).game = this.game;
    }
}
