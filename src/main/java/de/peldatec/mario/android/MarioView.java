package de.peldatec.mario.android;

import android.content.Context;
import android.view.MotionEvent;

import de.peldatec.common.game.android.GameGLSurfaceView;
import de.peldatec.common.game.android.GameLoop;
import de.peldatec.common.game.android.GameView;

/**
 * Specialized view component for Super Mario<br>
 * Adds touch input handling
 *
 */
class MarioView extends GameGLSurfaceView {

    /**
     * the parent game
     */
    final MobileMarioGame game;
    /**
     * the input handler
     */
    private final TouchController touchController;

    /**
     * Create a new view instance
     *
     * @param game the game to display
     * @param context Android application context
     * @param gameLoop the game loop
     */
    public MarioView(final MobileMarioGame game, final Context context, final GameLoop gameLoop) {
        // The superclass constructor must run first; only then are the fields set.
        super(context, gameLoop);

        this.game = game;

        // Built after game is assigned, because the controller receives this.game together with
        // this view.
        this.touchController = new TouchController(game, this);
    }

    @Override
    public boolean handleTouchEvent(final MotionEvent motionEvent, final GameView view) {
        return this.touchController.handleTouch(motionEvent, view);
    }

    @Override
    public boolean onTrackballEvent(final MotionEvent motionEvent) {
        // The controller sees trackball motion first; the superclass handles it only when the
        // controller returns false.
        return this.touchController.handleTrackball(motionEvent) || super.onTrackballEvent(motionEvent);
    }
}
