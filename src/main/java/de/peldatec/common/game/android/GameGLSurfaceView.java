package de.peldatec.common.game.android;

import android.content.Context;
import android.view.KeyEvent;

import de.peldatec.common.game.android.controls.ControlsContainer;

/**
 * GLSurfaceViewExt that is driven by a game engine.
 *
 */
public class GameGLSurfaceView extends GLSurfaceViewExt {

    /**
     * Supplies the controls. Key events go to it only while it is running.
     */
    private final GameLoop engine;

    public GameGLSurfaceView(Context context, GameLoop engine) {
        super(context);

        this.engine = engine;
    }

    /**
     * Get the input controls of the engine.
     *
     * @return the engine's controls
     */
    @Override
    public ControlsContainer getControls() {
        return this.engine.getControls();
    }

    /**
     * Pauses the rendering process.
     */
    @Override
    public void pauseRendering() {
        // This only sets the paused flag in GLSurfaceViewExt, so draw() stops requesting renders.
        this.onPause();
    }

    /**
     * Resumes the rendering process.
     */
    @Override
    public void resumeRendering() {
        // Restarts the GL thread, clears the canvas caches and allows render requests again.
        this.onResume();
    }

    /**
     * Nothing needs to be released.
     */
    @Override
    public void releaseResources() {
    }

    /**
     * A key was pressed
     *
     * @param keyCode code of the key
     * @param event event that was generated
     * @return {@code true} if the event was processed, {@code false} otherwise
     * @see Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The engine sees keys only while running. Keys it does not consume fall through to the
        // default view handling.
        return this.engine.isRunning() && this.engine.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Assignable keys are taken before the IME so the game receives them. Menu and back keep their
     * normal handling.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // we process all keys used for control of the game,
        // all other keys should be processed by the default key handler
        if (ButtonAssignmentDialog.isAssignableKey(keyCode)) {
            // Every action other than ACTION_DOWN, including ACTION_MULTIPLE, goes to onKeyUp.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return this.onKeyDown(keyCode, event);
            } else {
                return this.onKeyUp(keyCode, event);
            }
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    /**
     * A key was released
     *
     * @param keyCode code of the key
     * @param event event that was generated
     * @return {@code true} if the event was processed, {@code false} otherwise
     * @see Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.engine.isRunning() && this.engine.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }
}
