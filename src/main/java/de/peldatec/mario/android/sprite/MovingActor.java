/*
 * Moves a sprite by its velocity plus gravity, resolves level bounds and tile collisions, and
 * picks its animation from layer and direction: layer 0 is walking, 1 dying and 2 dead. Each
 * update splits long moves into recursive sub-steps and writes the shared position point. It then
 * lets the bounce, adjust, checkCollisions and updateFrame hooks rewrite that point before
 * committing it with setPrecisePosition. Subclasses tune the behaviour by overriding hooks such as
 * stop, reverseSpeed, bounceTop, ignoresGravity and getMaxElapsed.
 */
package de.peldatec.mario.android.sprite;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;

import de.peldatec.common.game.scene.Animation;
import de.peldatec.common.game.scene.Node;
import de.peldatec.common.game.scene.sprite.AnimatedSprite;
import de.peldatec.mario.android.MobileMarioGame;
import de.peldatec.mario.android.ScrollableLayer;

import java.io.IOException;

public class MovingActor extends AnimatedSprite {

    /**
     * the parent game
     */
    protected MobileMarioGame game = null;
    /**
     * update fills this point and the hooks may rewrite it before it is committed; each update
     * starts again from the committed precise position.
     */
    protected PointF position = new PointF();
    protected long elapsed;

    /**
     * Lands in the frames constructor with a null array, the only one-argument constructor a lone
     * null fits.
     */
    public MovingActor() {
        this(null);
    }

    public MovingActor(final MobileMarioGame game, final float dx, final String... filenames) throws IOException {
        this.game = game;

        // Row 0 holds the files as loaded, row 1 mirrors them, rows 2 and 3 halve both in height;
        // updateFrame uses them for moving left, moving right, and dying left and right.
        final Bitmap[][] source = new Bitmap[4][filenames.length];

        for (int i = 0, length = source[0].length; i < length; ++i) {
            source[0][i] = game.loadBitmap(filenames[i].toString());
            source[1][i] = mirrorBitmap(source[0][i]);
            source[2][i] = halveBitmap(source[0][i]);
            source[3][i] = halveBitmap(source[1][i]);
        }
        this.setFrames(new Animation[source.length]);
        for (int i = 0; i < this.getFrames().length; ++i) {
            this.getFrames()[i] = new Animation();
            for (int j = 0, length = source[i].length; j < length; ++j) {
                this.getFrames()[i].addFrame(source[i][j], 200);
            }
        }
        enterLayer(0);
        this.setVelocityX(dx);
        this.setFrameIndex(1);
    }

    /**
     * game stays unset here, so callers assign it before update runs.
     */
    protected MovingActor(final Animation[] frames) {
        super(frames);
        this.setFrameIndex(1);
        enterLayer(0);
    }

    protected static Bitmap scaleBitmap(final Bitmap source, final float xScale, final float yScale) {
        final Matrix m = new Matrix();

        m.setScale(xScale, yScale);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    protected static Bitmap mirrorBitmap(final Bitmap source) {
        return scaleBitmap(source, -1.0f, 1.0f);
    }

    protected static Bitmap halveBitmap(final Bitmap source) {
        return scaleBitmap(source, 1.0f, 0.5f);
    }

    /**
     * Gravity adds getMovementSpeed per millisecond to vertical velocity, so this holds once the
     * fall is faster than 60 ms of gravity from rest would make it.
     */
    public boolean isFastFalling() {
        return getVelocityY() > 60.0f * this.game.getMovementSpeed();
    }

    protected void bounceLeft() {
        this.position.x = 0;
        this.reverseSpeed();
    }

    protected void bounceRight() {
        // Pins the actor one pixel inside update's right limit, so a step back of less than a
        // pixel is no new bounce.
        this.position.x = this.game.getLevel().getPixelWidth() - getWidth() - 2;
        this.reverseSpeed();
    }

    /**
     * Moving down (dy > 0) rests the feet on the node's top and moving up puts the head under its
     * bottom, both stopping vertical motion; dy of 0 keeps y.
     */
    protected float adjustY(final Node node, final float dy) {
        float y = this.getPreciseY();

        if (dy > 0) {
            y = node.getY() - getHeight();
            this.stop();
        } else if (dy < 0) {
            y = node.getY() + node.getHeight();
            this.stop();
        }
        return y;
    }

    @Override
    public void update(final long elapsedTime) {
        // A resting actor is not moved, animated, collision-checked or aged.
        if (isMoving()) {
            final float dx = getVelocityX();
            final float dy = getVelocityY();
            final MobileMarioGame game = this.game;
            // handle individual steps for large movements
            final float deltaX = dx * elapsedTime;
            final float deltaYFromVelocity = dy * elapsedTime;
            final float ddy = (this.ignoresGravity() ? 0.0f : game.getMovementSpeed() * elapsedTime);
            final float deltaY = deltaYFromVelocity + ddy;
            final float distance = Math.max(Math.abs(deltaX), Math.abs(deltaY));
            final ScrollableLayer level = game.getLevel();
            final int tileSize = Math.min(level.getTileWidth(), level.getTileHeight());

            // The smaller tile side caps one step: distance 40 with a game tile size of 16 gives n
            // = 3, and 50 ms runs as three 16 ms steps, with the remainder dropped by integer
            // division.
            if (distance > tileSize) {
                final long n = (long) FloatMath.ceil(distance / game.getTileSize());
                final long dt = elapsedTime / n;

                for (long i = 0; i < n; ++i) {
                    update(dt);
                }
            } else {
                // A quarter tile plus one, e.g. 5 for 16-pixel tiles; longer steps are split again
                // before bounds or tile hits are resolved, so the hooks only see short steps.
                final int tileQuarter = (tileSize >> 2) + 1;
                final boolean splittable = distance > tileQuarter;
                final float rightLimit = level.getPixelWidth() - getWidth() - 1;
                // The bottom limit lets the actor fall 500 pixels below the level before
                // bounceBottom runs.
                final float bottomLimit = level.getPixelHeight() + 500;
                // p is the position field, so edits by the bounce, adjust and updateFrame hooks
                // land in what setPrecisePosition commits.
                final PointF p = this.position;

                p.x = getPreciseX() + deltaX;
                p.y = getPreciseY() + deltaY;
                if (p.x < 0 || p.x >= rightLimit || p.y < 0 || p.y >= bottomLimit) {
                    // For example, distance 12 with a quarter of 5 reruns as three sub-steps.
                    if (splittable) {
                        final long n = (long) FloatMath.ceil(distance / tileQuarter);
                        final long dt = elapsedTime / n;

                        for (long i = 0; i < n; ++i) {
                            update(dt);
                        }
                        return;
                    }
                    if (p.x < 0) {
                        bounceLeft();
                    } else if (p.x >= rightLimit) {
                        bounceRight();
                    }
                    if (p.y < 0) {
                        bounceTop();
                    } else if (p.y >= bottomLimit) {
                        bounceBottom();
                    }
                }

                // adjust y and/or x if a collision occurs
                Node node = findCollidingTile(level, this.getX(), this.getY(), (int) p.x, (int) p.y);

                // check if we collide with a tile
                if (node != null && node.isCollidable()) {
                    if (splittable) {
                        final long n = (long) FloatMath.ceil(distance / tileQuarter);
                        final long dt = elapsedTime / n;

                        for (long i = 0; i < n; ++i) {
                            update(dt);
                        }
                        return;
                    }
                    // first try with an  x movement only
                    node = findCollidingTile(level, this.getX(), this.getY(), (int) p.x, this.getY());
                    // A hit on the x-only move snaps x via adjustX; the next check uses that x, so
                    // a wall contact alone does not cancel vertical motion.
                    if (node != null) {
                        p.x = adjustX(node, dx);
                    }
                    // then with an y movement only
                    node = findCollidingTile(level, this.getX(), this.getY(), (int) p.x, (int) p.y);
                    if (node != null) {
                        p.y = adjustY(node, dy);
                    }
                }
                // This step already moved by ddy; the velocity change affects the next one.
                if (!this.ignoresGravity()) {
                    // apply gravity: increase downward movement by gravitational acceleration
                    setVelocityY(getVelocityY() + game.getMovementSpeed() * elapsedTime);
                }
                // check collisions with any sprites
                this.checkCollisions();
                // Must precede the commit, since a frame change shifts p.y to keep the feet level.
                updateFrame(elapsedTime);
                setPrecisePosition(p.x, p.y);
                // count the time spent in the current state and move from dying to dead
                // after the maximum time
                this.setElapsed(getElapsed() + elapsedTime);
                if (getLayer() == 1 && getElapsed() >= getMaxElapsed()) {
                    enterLayer(2);
                }
            }
        }
    }

    @Override
    protected void copyAnimationTo(final AnimatedSprite target) {
        super.copyAnimationTo(target);

        ((MovingActor) target).game = this.game;
        target.setVelocityX(this.getVelocityX());
    }

    @Override
    public void setMoving(final boolean moving) {
        // Passes only in layer 0 while not yet moving, so it can start a resting actor but has no
        // effect on a moving or dying one.
        if (this.getLayer() == 0 && !(isMoving())) {
            super.setMoving(moving);
        }
    }

    /**
     * Moving right puts the right side against the node's left edge and moving left does the
     * reverse, each calling reverseSpeed; dx of 0 keeps x.
     */
    protected float adjustX(final Node node, final float dx) {
        float x = this.getPreciseX();

        if (dx > 0) {
            x = node.getX() - getWidth();
            this.reverseSpeed();
        } else if (dx < 0) {
            x = node.getX() + node.getWidth();
            this.reverseSpeed();
        }
        return x;
    }

    protected void updateFrame(final long elapsedTime) {
        final Animation[] frames = this.getFrames();
        final int oldIndex = this.getFrameIndex();
        final Animation oldFrame = frames[oldIndex];
        final int newIndex;

        // select the animation matching state and direction
        if (getLayer() == 1) {
            if (getVelocityX() < 0) {
                newIndex = 2;
            } else {
                newIndex = 3;
            }
        } else {
            if (getVelocityX() < 0) {
                newIndex = 0;
            } else if (getVelocityX() > 0) {
                newIndex = 1;
            } else {
                newIndex = oldIndex;
            }
        }
        // Switching from a 32-pixel frame to a 16-pixel dying frame adds 16 to y and subtracts 1
        // unless gravity is ignored, 15 pixels net; the new animation restarts.
        if (oldIndex != newIndex) {
            final Animation newFrame = frames[newIndex];

            // Keep the bottom (feet) at a constant level.
            final int oldHeight = ((Bitmap) oldFrame.getFrame()).getHeight();
            final int newHeight = ((Bitmap) newFrame.getFrame()).getHeight();

            this.position.y += oldHeight - newHeight;

            // lift the actor by one pixel when it gets smaller
            if (newHeight < oldHeight && !this.ignoresGravity()) {
                this.position.y -= 1;
            }
            this.setFrameIndex(newIndex);
            newFrame.reset();
        } else {
            oldFrame.advance(elapsedTime);
            this.updateBitmap();
        }
    }

    @Override
    public void enterLayer(final int newLayer) {
        // Re-entering the same layer keeps the elapsed counter running.
        if (this.getLayer() != newLayer) {
            super.enterLayer(newLayer);

            // reset the time spent in the new state
            this.setElapsed(0);

            // dying actors don't move any more
            if (newLayer == 1) {
                this.setVelocityX(0);
                this.setVelocityY(0);
            }
        }
    }

    public final void setElapsed(final long elapsed) {
        this.elapsed = elapsed;
    }

    protected void checkCollisions() {
    }

    public boolean ignoresGravity() {
        return false;
    }

    /**
     * Milliseconds spent in layer 1 before update moves the actor to layer 2.
     */
    protected int getMaxElapsed() {
        return 500;
    }

    public void reverseSpeed() {
        this.setVelocityX(-getVelocityX());
    }

    public void stop() {
        this.setVelocityY(0);
    }

    protected void bounceTop() {
        this.position.y = 0;
        this.stop();
    }

    /**
     * Falling past the bottom limit turns off collisions and goes straight to layer 2, skipping
     * the dying layer.
     */
    protected void bounceBottom() {
        this.setCollidable(false);
        this.setMoving(false);
        enterLayer(2);
    }

    public final long getElapsed() {
        return elapsed;
    }

    public final boolean isWalking() {
        return getLayer() == 0;
    }
}
