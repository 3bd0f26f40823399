package de.peldatec.mario.android;

import android.content.Context;
import android.view.MotionEvent;

import de.peldatec.common.game.android.Game2DSurfaceView;
import de.peldatec.common.game.android.GameLoop;
import de.peldatec.common.game.android.GameView;

/**
 * The GameSurfaceView handles the touch controls for the game itself
 */
class GameSurfaceView extends Game2DSurfaceView {

    final MobileMarioGame game;
    /**
     * delegate for handling the touch controls of the game
     */
    private final TouchController touchController;

    /**
     * Creates a new instance of GameSurfaceView
     *
     * @param game          the game on which to operate
     * @param context       the Android context we are running in
     * @param gameLoop      the GameLoop for this GameView
     */
    public GameSurfaceView( final MobileMarioGame game, final Context context, final GameLoop gameLoop ) {
        // The touch controller is created after super(), because it needs this fully constructed
        // view.
        super( context, gameLoop );

        this.game = game;
        this.touchController = new TouchController( game, this );
    }

    @Override
    public boolean handleTouch( final MotionEvent event, final GameView gameView ) {
        return this.touchController.handleTouch( event, gameView );
    }

    /**
     * If the touch controller consumes the trackball event, the superclass never sees it.
     */
    @Override
    public boolean onTrackballEvent( final MotionEvent event ) {
        // first let the touch handler react on the event
        return this.touchController.handleTrackball( event ) || super.onTrackballEvent( event );
    }
}
