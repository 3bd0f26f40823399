package de.peldatec.common.game.android.controls;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.FloatMath;
import android.view.MotionEvent;

import de.peldatec.common.game.android.ContextHolder;
import de.peldatec.common.game.android.GameLoop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to render a joystick control to the screen
 *
 */
public class JoystickDrawable extends LayerDrawable implements ControlDrawable {

    // we manage a list of all listeners we inform about position changes
    private List<OnPositionChangedListener> listeners = new ArrayList<OnPositionChangedListener>(1);
    // maximum squared relative distance from the center at which a point counts as on the control
    private float maxDistanceSquared = 5.0f;
    // defines the directions in which the joystick can be moved
    private int direction = 1 | 2;
    /**
     * Holds the value given to setAlpha and is returned by getPressure; it is not applied as
     * drawing alpha.
     */
    private float pressure = 0.0f;
    /**
     * Field initializers run after super(), so these are the two layers passed to the constructor.
     */
    private final BitmapDrawable[] bitmaps = new BitmapDrawable[]{(BitmapDrawable) super.getDrawable(0), (BitmapDrawable) super.getDrawable(1)};
    private final Point centerPoint;
    private final Point stickOffsetPoint;
    private final Point stickPoint;
    private final Point[] points;

    /**
     * Creates a new joystick.
     * The joystick consists of two images taken from the appropriate resources:
     * One for the base and one for the joystick itself which is moved around by touch events.
     *
     * @param app    the holder of the context used to load the images
     * @param base   the image resource of the base
     * @param stick  the image resource of the moveable handle
     * @param matrix the matrix to transform the images with
     */
    public JoystickDrawable(final ContextHolder app, final String base, final String stick, final Matrix matrix) throws IOException {
        // Both images are loaded with the same matrix; layer 0 is the base and layer 1 is the
        // stick.
        super(new BitmapDrawable[]{GameLoop.loadDrawable(app, base, matrix, true),
                    GameLoop.loadDrawable(app, stick, matrix, true)});

        // get dimensions of the base
        final Drawable baseImage = super.getDrawable(0);

        centerPoint = new Point(baseImage.getIntrinsicWidth() / 2, baseImage.getIntrinsicHeight() / 2);

        // the stick is centered on the center of the base image
        final Drawable stickImage = super.getDrawable(1);
        final int w = stickImage.getIntrinsicWidth();
        final int h = stickImage.getIntrinsicHeight();

        stickOffsetPoint = new Point(w / 2, h / 2);
        // This is the stick's top-left corner relative to the base when centered; e.g. a 100x100
        // base with a 40x40 stick gives (30,30).
        stickPoint = new Point(centerPoint.x - stickOffsetPoint.x, centerPoint.y - stickOffsetPoint.y);

        // set initial bounds for the images
        setBounds(getBounds());
        // points[1] is the stickPoint object itself, so stick moves show through getPoints.
        points = new Point[]{new Point(), stickPoint};
    }

    /**
     * Compute the squared distance of a screen position from the center of the given bounds,
     * measured in units of half the bounds' width and height.
     *
     * @param bounds   the joystick's bounds
     * @param x        the x-coordinate on screen
     * @param y        the y-coordinate on screen
     */
    private float distanceSquared(final Rect bounds, final int x, final int y) {
        final int centerX = (bounds.left + bounds.right) >> 1;
        final int centerY = (bounds.top + bounds.bottom) / 2;
        // Measured in half-widths: with bounds 0..100 and x=75, this gives 0.5. A value of 1.0
        // lies on the edge of the ellipse inscribed in the bounds.
        final float dx = (x - centerX) * 2.0f / bounds.width();
        final float dy = (y - centerY) * 2.0f / bounds.height();

        return dx * dx + dy * dy;
    }

    /**
     * Move the joystick to a given position, the stick image being limited to the unit circle
     *
     * @param x the x-coordinate
     * @param y the y-coordinate
     */
    private void moveStick(final float x, final float y) {
        // Points outside the unit circle are scaled back onto it, keeping their direction; e.g.
        // (3,4) becomes (0.6,0.8).
        float sizeSquared = x * x + y * y;
        final float clampedX, clampedY;

        if (sizeSquared > 1.0f) {
            final float size = FloatMath.sqrt(sizeSquared);

            clampedX = x / size;
            clampedY = y / size;
        } else {
            clampedX = x;
            clampedY = y;
        }

        // move the joystick image
        final int maxX = centerPoint.x - stickOffsetPoint.x;
        final int maxY = centerPoint.y - stickOffsetPoint.y;

        stickPoint.x = (maxX + (int) (clampedX * maxX));
        // Positive y lowers stickPoint.y; at full deflection the stick reaches the edge of the
        // base.
        stickPoint.y = (maxY - (int) (clampedY * maxY));

        // Bounds are set again so the stick layer follows the new stickPoint.
        setBounds(getBounds());

        // notify all listeners about the position change
        for (int i = 0, n = listeners.size(); i < n; ++i) {
            // Listeners get the unclamped values, which can be larger than 1.
            listeners.get(i).onPositionChanged(x, y);
        }
    }

    public Drawable getDrawable() {
        return this;
    }

    public void setAlpha(float pressure) {
        this.pressure = pressure;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Add a listener for events triggered by this joystick
     *
     * @param listener the listener to add
     */
    public void addListener(final OnPositionChangedListener listener) {
        // Adding a listener that is already present has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean contains(int x, int y) {
        // Compared with a squared distance, 5.0 accepts points up to about 2.24 half-widths from
        // the center, i.e. beyond the base image.
        return distanceSquared(getDrawable(0).getBounds(), x, y) <= maxDistanceSquared;
    }

    public boolean handleEvent(final int action, final int x, final int y, final TouchPointer tp) {
        boolean result = false;

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Only the pointer that grabbed this joystick on DOWN can move it.
                if (tp.control == this) {
                    final Rect joystickBounds = getDrawable(0).getBounds();
                    // The offset is measured from the press position, not the center; dragging
                    // half the base width gives 1.0.
                    final float nx = (x - tp.x) * 2.0f / joystickBounds.width();
                    final float ny = (y - tp.y) * 2.0f / joystickBounds.height();

                    // activate the joystick in the indicated direction
                    moveStick((direction & 1) == 0 ? 0.0f : nx,
                            (direction & 2) == 0 ? 0.0f : ny);

                    result = true;
                }
                break;
            // A press is taken only within a squared distance of 0.9, which is tighter than
            // contains.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // should this joystick handle the touch event ?
                if (Math.abs(distanceSquared(getDrawable(0).getBounds(), x, y)) <= 0.9f) {
                    // save current position
                    tp.x = x;
                    tp.y = y;
                    tp.control = this;
                    result = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the owning pointer releases the joystick; it recenters and sends (0,0) to
                // the listeners.
                if (tp.control == this) {
                    tp.control = null;
                    // reset joystick
                    moveStick(0.0f, 0.0f);
                    result = true;
                }
        }

        return result;
    }

    public BitmapDrawable[] getBitmaps() {
        return bitmaps;
    }

    public Point[] getPoints() {
        return points;
    }

    public void reset() {
        moveStick(0.0f, 0.0f);
    }

    public float getPressure() {
        return pressure;
    }

    /**
     * We support setting the bounds to see the stick in the correct position
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        final BitmapDrawable stick = (BitmapDrawable) getDrawable(1);
        // The stick layer is placed at stickPoint relative to the given left and top.
        final int x = left + stickPoint.x;
        final int y = top + stickPoint.y;

        stick.setBounds(x, y, x + stick.getIntrinsicWidth(), y + stick.getIntrinsicHeight());
    }

    /**
     * Make the Android drawable interface happy
     *
     * @param bounds the new bounds
     */
    @Override
    public void setBounds(final Rect bounds) {
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }
}
