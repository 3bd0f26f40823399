package de.peldatec.common.game.android;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import de.peldatec.common.game.android.controls.ControlsContainer;

/**
 * Implements a SurfaceView that draws game scenes.
 *
 */
public class Game2DSurfaceView extends SurfaceViewExt {

    /**
     * Supplies the controls and draws frames. Key events go to it only while it is running.
     */
    private final GameLoop engine;

    /**
     * Constructor
     *
     * @param context application context
     * @param engine engine that controls this view
     */
    public Game2DSurfaceView(Context context, GameLoop engine) {
        super(context);

        this.engine = engine;
    }

    @Override
    public ControlsContainer getControls() {
        return this.engine.getControls();
    }

    /**
     * Frames are drawn from invalidate(), so there is no separate rendering to pause or resume.
     */
    @Override
    public void pauseRendering() {
    }

    @Override
    public void resumeRendering() {
    }

    @Override
    public void releaseResources() {
        // release the drawing buffer we might have allocated, only below API level 11
        if (null != this.getBuffer() && Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB) {
            // Recycled only below API level 11, matching the condition above.
            this.getBuffer().recycle();
        }
    }

    /**
     * Starts drawing frames.
     */
    @Override
    public void start() {
        resumeRendering();
    }

    /**
     * Stops drawing frames.
     */
    @Override
    public void stop() {
        pauseRendering();
    }

    /**
     * Releases what drawing holds.
     */
    @Override
    public void recycle() {
        releaseResources();
    }

    /**
     * Draw a frame of the game
     */
    @Override
    public void invalidate() {
        // The engine draws the frame before the view schedules its own redraw. Errors are
        // swallowed so invalidate() never throws.
        try {
            this.engine.drawFrame();
        } catch (Exception e) {
            // ignore exceptions while trying to draw during invalidate
        }
        super.invalidate();
    }

    /**
     * Schedules an invalidation call.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // schedule a new invalidation 
        this.postInvalidate();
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
        // The engine sees keys only while running. Anything it does not consume falls through to
        // the default view handling.
        return this.engine.isRunning() && this.engine.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Assignable keys are taken before the IME, so the game gets them even when an input method
     * would consume them.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // we process all keys used for control of the game,
        // all other keys should be processed by the default key handler
        if (ButtonAssignmentDialog.isAssignableKey(keyCode)) {
            // Every action other than ACTION_DOWN, including ACTION_MULTIPLE, is routed to
            // onKeyUp.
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

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        // request a repaint of the whole surface
        this.postInvalidate();
    }
}
