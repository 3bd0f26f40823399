/*
 * The hero sprite: an Enemy subtype with twelve animations built from frameTable, a shield
 * countdown, jump and landing flags and a tap info overlay. Within the inherited update,
 * updateFrame picks the animation and runs the shield timer. checkCollisions handles sprite
 * contact: pickups are activated, and landing on a walking enemy stomps it and bounces. Otherwise
 * the shield stomps the enemy without a bounce, and without a shield loseLife is called. stop arms
 * landingPending and jump consumes it, and walls halt the player instead of turning it.
 */
package de.peldatec.mario.android.sprite;

import android.graphics.Bitmap;

import de.peldatec.common.game.android.GameLoop;
import de.peldatec.common.game.android.Graphics;
import de.peldatec.common.game.scene.Animation;
import de.peldatec.common.game.scene.Node;
import de.peldatec.common.game.scene.Sprite;
import de.peldatec.common.game.scene.sprite.AnimatedSprite;
import de.peldatec.common.game.scene.sprite.MovableSprite;
import de.peldatec.mario.android.MobileMarioGame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Player extends Enemy {

    /**
     * Animation frame data: image file and display duration per frame
     * 0: Walking
     * 1: Dying
     * 2: Running
     * 3: Jumping
     * 4: Ducking
     * 5: Standing
     * each row yields two animations, the second one being
     * the horizontally flipped version
     */
    private static final Object[][] frameTable = {
        new Object[]{"heroWalk2.png", Integer.valueOf(150),
            "heroWalk1.png", Integer.valueOf(150)},
        new Object[]{"heroDying1.png", Integer.valueOf(200),
            "heroDying2.png", Integer.valueOf(200)},
        new Object[]{"heroRun1.png", Integer.valueOf(100),
            "heroRun2.png", Integer.valueOf(100)},
        new Object[]{"heroJump1.png", Integer.valueOf(250),
            "heroJump2.png", Integer.valueOf(5000)},
        new Object[]{"heroDown1.png", Integer.valueOf(500)},
        new Object[]{"heroWalk1.png", Integer.valueOf(500)}
    };
    private Bitmap infoBitmap = null;
    private AnimatedSprite shieldAnim;
    private boolean showInfo = false;
    /**
     * Remaining shield time in ms; updateFrame counts it down and calls stopEnergyShield when it
     * reaches zero or below.
     */
    private int shieldTimer = 0;
    private boolean ducking;
    private boolean jumping;
    /**
     * Set by stop when a downward motion ends; jump consumes it, allowing one unforced jump per
     * landing.
     */
    private boolean landingPending;
    /**
     * Reused buffer for the sprites hit in one checkCollisions pass.
     */
    private List<Sprite> nearbyActors;
    /**
     * Kept when horizontal velocity is zero, so the standing and dying animations face the last
     * direction moved.
     */
    private boolean facingRight;

    public Player() {
        // The cast picks the frames constructor, since a bare null would match both one-argument
        // constructors.
        this((Animation[]) null);
    }

    public Player(final MobileMarioGame game) throws IOException {
        // The frames constructor leaves game unset, so it is assigned right after.
        this(loadFrames(game));
        this.game = game;
        this.infoBitmap = game.loadBitmap("tap_target_info.png");
        // A 300 ms loop of three shield frames, drawn only while hasShield is true.
        final Animation shieldFrames = new Animation();
        shieldFrames.addFrame(game.loadBitmap("energyShield1.png"), 100);
        shieldFrames.addFrame(game.loadBitmap("energyShield2.png"), 100);
        shieldFrames.addFrame(game.loadBitmap("energyShield3.png"), 100);
        this.shieldAnim = new AnimatedSprite(new Animation[]{shieldFrames});
    }

    protected Player(final Animation[] frames) {
        super(frames);
        this.shieldAnim = null;
        this.nearbyActors = new ArrayList<Sprite>(5);
        this.facingRight = true;
        this.setVelocityX(0.0f);
        this.setMoving(true);
        this.setDucking(false);
    }

    /**
     * Determine how to handle a collision with the given sprite.<br>
     * 1: activate it, 2: stomp it and jump, 3: destroy it with the shield, 4: get hit, 0: nothing
     *
     * @param sprite sprite the player collides with
     */
    private int collisionAction(final Sprite sprite) {
        final int result;

        if (sprite instanceof Activatable) {
            result = 1;
        } else if (sprite instanceof Enemy && ((Enemy) sprite).isWalking()) {
            // A stomp needs the player's top and bottom both above the enemy's and a downward
            // velocity: player y 100 and height 32 against enemy y 120 and height 20 gives 100 <
            // 120 and 132 < 140, so a falling player gets 2.
            final Enemy e = (Enemy) sprite;

            // if falling (velocity.y is positive)
            // destroy enemy
            if (getY() < e.getY()
                    && getY() + getHeight() < e.getY() + e.getHeight()
                    && this.getVelocityY() > 0) {
                result = 2;
            } else if (this.hasShield()) {
                result = 3;
            } else {
                result = 4;
            }
        } else {
            // Enemies outside layer 0 and all other sprites give 0.
            result = 0;
        }
        return result;
    }

    /**
     * kill an enemy
     */
    private void stompEnemy(final Enemy enemy) {
        // Layer 1 zeroes the enemy's velocity and starts its dying timer; the player's y is set so
        // its feet rest on the enemy's top, and update commits it because checkCollisions runs
        // before setPrecisePosition.
        enemy.enterLayer(1);
        this.game.scoreStomp();
        this.position.y = enemy.getY() - getHeight();
    }

    /**
     * Load all frames of the sprite
     *
     * @return array of loaded frames
     * @throws IOException on I/O error
     */
    private static Animation[] loadFrames(final GameLoop loop) throws IOException {
        // Twelve animations: index i uses row i / 2, and odd indices are mirrored, so 7 is the
        // mirrored Jumping row; each row holds filename and duration pairs.
        final Animation[] result = new Animation[frameTable.length * 2];

        for (int frame = 0; frame < result.length; ++frame) {
            result[frame] = new Animation();

            final Object[] data = frameTable[frame / 2];

            for (int i = 0, length = data.length; i < length; i += 2) {
                final Bitmap source = loop.loadBitmap(data[i].toString());
                final int duration = ((Integer) data[i + 1]).intValue();
                final Bitmap bitmap = frame % 2 == 1 ? mirrorBitmap(source) : source;

                result[frame].addFrame(bitmap, duration);
            }
        }
        return result;
    }

    @Override
    protected float adjustY(final Node node, final float dy) {
        float y = super.adjustY(node, dy);

        // Bumping a collidable Mushroom from below (moving up) activates it; its activate makes it
        // non-collidable, so later bumps don't trigger it again.
        if (node instanceof Mushroom && dy < 0 && node.isCollidable()) {
            ((Mushroom) node).activate();
        }
        return y;
    }

    @Override
    protected void copyAnimationTo(final AnimatedSprite target) {
        // After the inherited state, the copy gets references to the same info bitmap and shield
        // animation, not new ones.
        super.copyAnimationTo(target);

        ((Player) target).infoBitmap = this.infoBitmap;
        ((Player) target).shieldAnim = this.shieldAnim;
    }

    @Override
    public void drawAt(final Graphics graphics, final int screenX, final int screenY) {
        super.drawAt(graphics, screenX, screenY);

        // Overlays are skipped once the player is not collidable, as after falling out of the
        // level. Each is centred on the sprite: screenX 100, width 32 and a 64-pixel bitmap give
        // 100 - 32 + 16 = 84.
        if (this.isCollidable()) {
            if (this.isShowingInfo()) {
                final int targetX = screenX - this.infoBitmap.getWidth() / 2 + getWidth() / 2;
                final int targetY = screenY - this.infoBitmap.getHeight() / 2 + getHeight() / 2;

                graphics.drawBitmap(this.infoBitmap, targetX, targetY, getPaint());
            }
            if (this.hasShield()) {
                final int targetX = screenX - this.shieldAnim.getWidth() / 2 + getWidth() / 2;
                final int targetY = screenY - this.shieldAnim.getHeight() / 2 + getHeight() / 2;

                graphics.drawBitmap(this.shieldAnim.getBitmap(), targetX, targetY, getPaint());
            }
        }
    }

    @Override
    protected void updateFrame(final long elapsedTime) {
        final Animation[] frames = this.getFrames();
        final int oldFrameIndex = this.getFrameIndex();
        final Animation oldFrame = frames[oldFrameIndex];
        final int newFrameIndex;
        final float vX = this.getVelocityX();

        if (vX < 0) {
            this.facingRight = false;
        } else if (vX > 0) {
            this.facingRight = true;
        }
        // Upward velocity sets jumping; stop() clears it again on landing.
        if (this.getVelocityY() < 0) {
            this.setJumping(true);
        }

        // Layers 1 and 2 both show the Dying row, mirrored when facing right.
        switch (this.getLayer()) {
            case 1:
            case 2:
                // show the dying animation
                newFrameIndex = facingRight ? 3 : 2;
                break;
            default:
                // The threshold is 0.705 times the scale, e.g. 1.41 at scale 2; at or above it the
                // Running row is used.
                final float runningSpeed = 1.5f * (0.47f * game.getScale());

                // Facing right picks the odd (mirrored) indices and facing left the even ones.
                // Priority order: ducking, jumping, running, walking, standing.
                if (facingRight) {
                    if (this.isDucking()) {
                        newFrameIndex = 9;
                    } else if (this.isJumping()) {
                        newFrameIndex = 7;
                    } else if (vX >= runningSpeed) {
                        newFrameIndex = 5;
                    } else if (vX > 0) {
                        newFrameIndex = 1;
                    } else {
                        newFrameIndex = 11;
                    }
                } else {
                    if (this.isDucking()) {
                        newFrameIndex = 8;
                    } else if (this.isJumping()) {
                        newFrameIndex = 6;
                    } else if (vX <= -runningSpeed) {
                        newFrameIndex = 4;
                    } else if (vX < 0) {
                        newFrameIndex = 0;
                    } else {
                        newFrameIndex = 10;
                    }
                }
                break;
        }
        // Keeps the feet level as in MovingActor, but without its one-pixel lift.
        if (oldFrameIndex != newFrameIndex) {
            final Animation newFrame = frames[newFrameIndex];

            // Keep the bottom (feet) at a constant level.
            final float y = this.position.y;
            final int oldHeight = ((Bitmap) oldFrame.getFrame()).getHeight();
            final int newHeight = ((Bitmap) newFrame.getFrame()).getHeight();

            this.position.y = y + (oldHeight - newHeight);

            this.setFrameIndex(newFrameIndex);
            newFrame.reset();
        } else {
            oldFrame.advance(elapsedTime);
            this.updateBitmap();
        }
        // The shield animates and counts down only here; stopEnergyShield fires once, on the step
        // that takes the timer to zero or below.
        if (this.shieldTimer > 0) {
            this.shieldAnim.update(elapsedTime);
            this.shieldTimer -= elapsedTime;
            if (this.shieldTimer <= 0) {
                this.game.stopEnergyShield();
            }
        }
    }

    public void setShowInfo(final boolean showInfo) {
        this.showInfo = showInfo;
    }

    public final void setDucking(final boolean ducking) {
        this.ducking = ducking;
    }

    public final void setJumping(final boolean jumping) {
        this.jumping = jumping;
    }

    public void jump(final boolean force) {
        // Without force, a jump needs a landing recorded by stop since the last jump; the upward
        // speed is 1.2 times the scale.
        if (this.landingPending || force) {
            this.landingPending = false;
            this.setVelocityY(1.5f * (-0.8f * game.getScale()));
            setJumping(true);
        }
    }

    @Override
    protected void checkCollisions() {
        // Only a walking (layer 0) player touches sprites; hits are gathered first, so activate,
        // which may remove sprites from the level, runs after the scan of the level's list.
        if (this.isWalking()) {
            boolean jumpAgain = false;
            final List<Sprite> sprites = this.nearbyActors;

            // make a copy before we start iterating
            sprites.clear();
            {
                final List levelSprites = this.game.getLevel().getSprites();

                for (int i = 0, length = levelSprites.size(); i < length; ++i) {
                    final MovableSprite s = (MovableSprite) levelSprites.get(i);

                    // remember the sprites we collide with
                    if (this.collidesWith(s)) {
                        sprites.add(s);
                    }
                }
            }
            // check for nearby actors
            if (!sprites.isEmpty()) {
                for (int i = 0, length = sprites.size(); i < length; ++i) {
                    final Sprite s = sprites.get(i);

                    switch (this.collisionAction(s)) {
                        case 1:
                            ((Activatable) s).activate();
                            break;
                        // Case 2 falls through into case 3, so a stomp both kills the enemy and
                        // requests a bounce.
                        case 2:
                            // bounce off it
                            jumpAgain = true;
                        case 3:
                            this.stompEnemy((Enemy) s);
                            break;
                        case 4:
                            // Skips loseLife if the player is already dying or dead.
                            if (this.getLayer() != 2 && this.getLayer() != 1) {
                                this.game.loseLife((Enemy) s);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // One forced jump after the loop, however many enemies were stomped.
                if (jumpAgain) {
                    jump(true);
                }
            }
        }
    }

    @Override
    protected int getMaxElapsed() {
        // The player stays in the dying layer for 3.5 s.
        return 3500;
    }

    @Override
    public void reverseSpeed() {
        // Walls and level edges stop the player instead of turning it round.
        this.setVelocityX(0);
    }

    @Override
    public void stop() {
        // Ending a downward motion counts as a landing: it arms jump and clears jumping, while
        // hitting a ceiling with upward velocity does not.
        if (this.getVelocityY() > 0) {
            this.landingPending = true;
            this.setJumping(false);
        }
        this.setVelocityY(0);
    }

    /**
     * Left empty, so the player can go above y 0 without being stopped.
     */
    @Override
    protected void bounceTop() {
    }

    @Override
    protected void bounceBottom() {
        // only a living player can fall out of the level
        if (this.getLayer() != 2 && this.getLayer() != 1) {
            super.bounceBottom();
            this.game.loseLife(null);
        }
    }

    public boolean isShowingInfo() {
        return showInfo;
    }

    public final boolean isDucking() {
        return ducking;
    }

    public final boolean isJumping() {
        return jumping;
    }

    public boolean hasShield() {
        return this.shieldTimer > 0;
    }

    public void activateShield() {
        // Five seconds of shield; calling this again restarts the full time.
        this.shieldTimer = 5000;
    }
}
