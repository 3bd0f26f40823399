package de.peldatec.common.game.android;

import android.graphics.Matrix;
import android.graphics.Paint;

import de.peldatec.common.game.android.controls.Controls;

/**
 * Generic interface for game views.
 * Provides the paints, the buffer matrix, the renderer and the controls of the view.
 * 
 */
public interface GameView {

    /**
     * Paint for black colors
     * 
     * @return paint for black fills
     */
    public abstract Paint getBlackPaint();

    /**
     * Paint for white colors
     * 
     * @return paint for white fills
     */
    public abstract Paint getWhitePaint();

    /**
     * Matrix used when drawing the buffer
     * 
     * @return buffer matrix
     */
    public abstract Matrix getBufferMatrix();

    /**
     * Renderer to use to paint the view
     * 
     * @return renderer
     */
    public abstract Graphics getRenderer();

    /**
     * Draw the game screen
     */
    public abstract void draw();

    /**
     * Return the controls to use within the game
     * 
     * @return controls
     */
    public abstract Controls getControls();

    /**
     * SurfaceViewExt is abstract and leaves start, stop and recycle to its subclasses.
     */
    public abstract void start();

    /**
     * Height of the view
     */
    public abstract int getHeight();

    /**
     * Horizontal scale factor
     */
    public abstract float getScaleX();

    /**
     * Vertical scale factor
     */
    public abstract float getScaleY();

    /**
     * Width of the view
     */
    public abstract int getWidth();

    public abstract void stop();

    /**
     * Takes no arguments and returns nothing; any release of buffers or textures is up to the
     * implementation.
     */
    public abstract void recycle();

    /**
     * Pause drawing, e.g. while the activity is paused
     */
    public abstract void pauseRendering();

    /**
     * Resume drawing after {@link #pauseRendering()}
     */
    public abstract void resumeRendering();

    /**
     * Release buffers or textures held by the view
     */
    public abstract void releaseResources();

    /**
     * Returns the value of the counter of drawn frames
     * @return frame counter value
     */
    public abstract int getFps();
}
