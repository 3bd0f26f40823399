package de.peldatec.common.game.android.controls;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import de.peldatec.common.game.android.ContextHolder;
import de.peldatec.common.game.android.GameLoop;

import java.io.IOException;

/**
 * Class to render a button control to the screen
 *
 */
public class ButtonDrawable extends BitmapDrawable implements ControlDrawable {

    /**
     * A ColorMatrix in 4x5 form with rows R, G, B and A. Each colour channel becomes the mean of
     * the other two, and alpha is halved.
     */
    private static final float[] pressedFilterMatrix = new float[]{
        0, 0.5f, 0.5f, 0, 0,
        0.5f, 0, 0.5f, 0, 0,
        0.5f, 0.5f, 0, 0, 0,
        0, 0, 0, 0.5f, 0
    };
    /**
     * Static, so all buttons share one filter instance.
     */
    private static final ColorMatrix pressedColorMatrix = new ColorMatrix(pressedFilterMatrix);
    private static final ColorMatrixColorFilter pressedColorFilter = new ColorMatrixColorFilter(pressedColorMatrix);
    /**
     * Must be set through setActions before touches arrive, because press and reset read its
     * length.
     */
    private ControlButton[] actions = null;
    private float pressure = 0.0f;
    private final BitmapDrawable[] bitmaps;
    private final Point[] points;

    /**
     * Create a new button
     *
     * @param app   Context to get resource from
     * @param res  the graphics resource to use for this button
     * @param matrix how to transform the image
     */
    public ButtonDrawable(final ContextHolder app, final String res, final Matrix matrix) throws IOException {

        super(app.getAppContext().getResources(), GameLoop.loadBitmap(app, res, matrix));

        // use anti-aliasing when drawing a button
        setAntiAlias(true);

        // The button itself is the only bitmap, so the filter on bitmaps[0] changes this drawable.
        bitmaps = new BitmapDrawable[]{this};
        points = new Point[]{new Point(), new Point()};
    }

    public Drawable getDrawable() {
        return this;
    }

    public void setAlpha(float pressure) {
        this.pressure = pressure;
    }

    /**
     * Define which actions to perform on activation of this button
     */
    public void setActions(ControlButton[] actions) {
        this.actions = actions;
    }

    public boolean contains(int x, int y) {
        final Rect bounds = getDrawable().getBounds();

        // Transparent pixels do not count as hits, so the touch area follows the image shape.
        return bounds.contains(x, y) && Color.alpha(getBitmap().getPixel(x - bounds.left, y - bounds.top)) != 0;
    }

    public boolean handleEvent(int action, int x, int y, TouchPointer tp) {

        // Every action is treated as handled except those hitting the default branch.
        boolean result = true;

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // press this button
                press();

                // save that this control was pressed at the current position
                tp.x = x;
                tp.y = y;
                tp.control = this;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ownership is cleared whichever control held this pointer.
                tp.control = null;
                reset();
                break;
            // Sliding in from another control resets that control and presses this one. Moving
            // within this button, or coming from no control, does nothing.
            case MotionEvent.ACTION_MOVE:
                // do we shift our button to another one ?
                if (tp.control != this && tp.control != null) {
                    // reset the button we came from
                    tp.control.reset();
                    // set button of the new position
                    press();
                    // save current position
                    tp.x = x;
                    tp.y = y;
                    tp.control = this;
                }
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    public BitmapDrawable[] getBitmaps() {
        return bitmaps;
    }

    public Point[] getPoints() {
        return points;
    }

    /**
     * Reset action(s) on this button
     */
    public void reset() {
        // With an empty action list, the look does not change either.
        if (actions.length > 0) {
            bitmaps[0].clearColorFilter();

            for (int i = 0; i < actions.length; ++i) {
                actions[i].releaseIfHeld();
            }
        }
    }

    /**
     * Get the current pressure, i.e. the value last set by calling <code>setAlpha()</code>
     *
     * @return the pressure
     */
    public float getPressure() {
        return pressure;
    }

    /**
     * Press this button
     */
    public void press() {
        // With an empty action list, the button neither changes look nor presses anything.
        if (actions.length > 0) {
            // use a color filter to show the pressed button
            bitmaps[0].setColorFilter(pressedColorFilter);

            // press all actions bound to this button
            for (int i = 0; i < actions.length; ++i) {
                actions[i].press();
            }
        }
    }
}
