package de.peldatec.common.game.android.controls;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.MotionEvent;

import de.peldatec.common.game.android.Graphics;
import de.peldatec.common.game.android.GameView;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a collection of controls for the games that are drawn via a graphics object.
 *
 */
public class ControlsManager implements ControlsContainer {

    // list of all control graphics
    private final List controls = new ArrayList();
    // the weights of the individual graphics
    private final List<Float> weights = new ArrayList<Float>();
    // we save the index of the dominant graphic as that defines the space for a graphic to be used
    private int dominantIndex = 0;
    // tracks the currently active pointers on the touch screen
    private SparseArray<TouchPointer> pointers = new SparseArray<TouchPointer>();

    /**
     * Create a new ControlsManager
     */
    public ControlsManager() {
    }

    /**
     * Also resets the dominant index, so later additions choose it from scratch.
     */
    public void clearControls() {
        controls.clear();
        weights.clear();
        dominantIndex = 0;
    }

    /**
     * Any Control is accepted here, but draw casts each one to ControlDrawable.
     */
    public void addControl(final Control control, final float weight) {
        controls.add(control);
        weights.add(new Float(weight));

        // we save the index of the dominant graphic as that defines the space for a graphic to be used
        dominantIndex = 0;
        // The dominant index goes to the first largest weight above 0, and stays 0 if all weights
        // are 0 or less.
        float maxWeight = 0.0f;
        for (int i = 0; i < weights.size(); ++i) {
            if (weights.get(i).floatValue() > maxWeight) {
                maxWeight = weights.get(i).floatValue();
                dominantIndex = i;
            }
        }
    }

    /**
     * Draw the controls
     *
     * @see #draw(Graphics)
     */
    public void render(final Graphics g) {
        draw(g);
    }

    /**
     * Draw the controls from the left according to their weights at the bottom of the display,
     * each one raised by its pressure.
     */
    public void draw(Graphics g) {
        final List controls = this.controls;
        final List<Float> weights = this.weights;
        final int height = g.getHeight();
        final int width = g.getWidth();

        // Any failure, e.g. an empty control list, skips drawing the controls for this call.
        try {
            int unit;
            {
                int dominantWidth = ((ControlDrawable) controls.get(dominantIndex)).getDrawable().getIntrinsicWidth();

                // A unit is a tenth of the width unless the dominant control would not fit.
                // Example: width 800, weight 9 and image width 50 give 770, so the unit is 80.
                if (width > weights.get(dominantIndex).floatValue() * width / 10 + dominantWidth) {
                    unit = width / 10;
                } else {
                    unit = (width - dominantWidth) / 9;
                }
            }
            {
                for (int i = 0, n = controls.size(); i < n; ++i) {
                    // Weight times unit is the left edge; a negative weight hides the control.
                    final int x = (int) (weights.get(i).floatValue() * unit);

                    if (x >= 0) {
                        final ControlDrawable control = (ControlDrawable) controls.get(i);
                        final BitmapDrawable[] bitmapDrawables = control.getBitmaps();
                        final Point[] points = control.getPoints();

                        for (int j = 0, l = bitmapDrawables.length; j < l; ++j) {
                            final BitmapDrawable bmpDrawable = bitmapDrawables[j];
                            final Point point = points[j];
                            final int rw = bmpDrawable.getIntrinsicWidth();
                            final int rh = bmpDrawable.getIntrinsicHeight();
                            // Bottom aligned, raised by pressure times height.
                            final int y = height - rh - (int) ((height) * control.getPressure());

                            // These bounds, without the point offset, are what contains and
                            // distanceSquared measure against.
                            bmpDrawable.setBounds(x, y, x + rw, y + rh);
                            // The point's x is added and its y subtracted when drawing.
                            g.drawBitmap(bmpDrawable.getBitmap(), x + point.x, y - point.y, bmpDrawable.getPaint());
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public boolean handleTouch(final MotionEvent event, final GameView owner) {
        boolean result = false;
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        final List controls = getControls();

        if (controls != null) {
            int id = 0, x, y;

            // try to use the multi touch APIs via reflection to determine the pointer of the touch;
            // otherwise fall back to getX() and getY()
            try {
                int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

                id = ((Integer) event.getClass().getMethod("getPointerId", new Class[]{int.class}).invoke(event, new Object[]{new Integer(actionIndex)})).intValue();
                // Touch coordinates are divided by the view scale to get game coordinates.
                x = (int) (((Float) event.getClass().getMethod("getX", new Class[]{int.class}).invoke(event, new Object[]{new Integer(actionIndex)})).floatValue() / owner.getScaleX());
                y = (int) (((Float) event.getClass().getMethod("getY", new Class[]{int.class}).invoke(event, new Object[]{new Integer(actionIndex)})).floatValue() / owner.getScaleY());
            } catch (Throwable e) {
                x = (int) (event.getX() / owner.getScaleX());
                y = (int) (event.getY() / owner.getScaleY());
                id = 0;
            }

            // get the current pointer for the touch's id to track all touches occurring
            TouchPointer tp = pointers.get(id);

            // if no pointer is already defined for this id define a new one with the current position
            if (tp == null) {
                // Unlike GameControlsView, a pointer is stored on first sight for any action;
                // the UP of a stored pointer removes it.
                tp = new TouchPointer(x, y, null);
                pointers.put(id, tp);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                // fetch the position used on the action's DOWN touch
                x = tp.x;
                y = tp.y;
                // the id is free again; its next DOWN starts a new pointer
                pointers.remove(id);
            }

            // notify all controls about the touch action until one is found to respond
            int i = 0, numberOfControls = controls.size();

            // The first control that contains the point and handles the event ends the loop.
            while (!result && i < numberOfControls) {
                final Control control = (Control) controls.get(i);

                if (control != null && control.contains(x, y)) {
                    result |= control.handleEvent(action, x, y, tp);
                }

                ++i;
            }
        }

        return result;
    }

    public List getControls() {
        return controls;
    }
}
