package de.peldatec.common.game.android.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import de.peldatec.common.game.android.GameView;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a collection of controls for the games.
 * This is a variation of {@link ControlsManager} that uses Android views to render the controls.
 *
 */
public class GameControlsView extends AbsoluteLayout implements ControlsContainer {

    // list of all control graphics
    private final List<ViewControl> controls = new ArrayList<ViewControl>();
    // the weights of the individual graphics
    private final List<Float> weights = new ArrayList<Float>();
    // we save the index of the dominant graphic as that defines the space for a graphic to be used
    private int dominantIndex = 0;
    // tracks the currently active pointers on the touch screen
    private SparseArray<TouchPointer> pointers = new SparseArray<TouchPointer>();

    /**
     * Create a new GameControlsView
     * @param context the Android application context to use
     */
    public GameControlsView(final Context context) {
        super(context);
    }

    /**
     * Child views are removed as well, so controls added again later do not get duplicate views.
     */
    public void clearControls() {
        super.removeAllViews();

        controls.clear();
        weights.clear();
        dominantIndex = 0;
    }

    public void addControl(final Control control, final float weight) {
        // Only ViewControl instances are accepted; any other Control throws ClassCastException
        // here.
        ViewControl viewControl = (ViewControl) control;

        for (ImageView v : viewControl.getViews()) {
            addView(v);
        }
        controls.add(viewControl);
        weights.add(new Float(weight));

        // we save the index of the dominant graphic as that defines the space for a graphic to be used
        dominantIndex = 0;
        // The dominant index goes to the first largest weight above 0. If all weights are 0 or
        // less, it stays 0.
        float maxWeight = 0.0f;
        for (int i = 0; i < weights.size(); ++i) {
            if (weights.get(i).floatValue() > maxWeight) {
                maxWeight = weights.get(i).floatValue();
                dominantIndex = i;
            }
        }
    }

    public boolean handleTouch(final MotionEvent event, final GameView owner) {
        boolean result = false;
        final List<ViewControl> controls = this.controls;
        // Masking strips the pointer index bits, so pointer DOWN and UP events compare equal to
        // the constants below.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (controls != null) {
            int id = 0, x, y;

            // try to use the multi touch APIs via reflection to determine the pointer of the touch;
            // otherwise fall back to getX() and getY()
            try {
                // The pointer index is taken from the action bits. If any reflective call fails,
                // pointer 0 and the primary coordinates are used.
                int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

                id = ((Integer) event.getClass().getMethod("getPointerId", new Class[]{int.class}).invoke(event, new Object[]{new Integer(actionIndex)})).intValue();
                x = (int) ((Float) event.getClass().getMethod("getX", new Class[]{int.class}).invoke(event, new Object[]{new Integer(actionIndex)})).floatValue();
                y = (int) ((Float) event.getClass().getMethod("getY", new Class[]{int.class}).invoke(event, new Object[]{new Integer(actionIndex)})).floatValue();
            } catch (Throwable e) {
                x = (int) event.getX();
                y = (int) event.getY();
                id = 0;
            }

            // get the current pointer for the touch's id to track all touches occurring
            TouchPointer tp = pointers.get(id);

            // if no pointer is already defined for this id define a new one with the current position
            if (tp == null) {
                // A new pointer is stored only on DOWN. For MOVE or UP with an unknown id, this
                // object is used once and then dropped.
                tp = new TouchPointer(x, y, null);
            }

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:
                    pointers.put(id, tp);
                    break;
                // The release goes to the position where the touch went down, so the pressed
                // control gets the release even if the finger slid off.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // fetch the position used on the action's DOWN touch
                    x = tp.x;
                    y = tp.y;
                    // the id is free again; its next DOWN starts a new pointer
                    pointers.remove(id);
                    break;
            }

            // notify all controls about the touch action until one is found to respond
            int i = 0, numberOfControls = controls.size();

            // Controls are asked in the order they were added; the first one that contains the
            // point and handles the event ends the loop.
            while (!result && i < numberOfControls) {
                final ViewControl control = controls.get(i);

                if (control != null && control.contains(x, y)) {
                    result |= control.handleEvent(action, x, y, tp);
                }

                ++i;
            }
        }

        return result;
    }

    /**
     * Lay out the control views from the left according to the weights,
     * each one at the bottom of the display and raised by its pressure.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        final List<Float> weights = this.weights;

        // Any failure, such as having no children yet, silently leaves the views where they are.
        try {
            final int height = bottom - top;
            final int width = right - left;

            int unit;
            // The child index equals the control index only while each control added exactly one
            // view.
            int dominantWidth = ((ImageView) getChildAt(dominantIndex)).getDrawable().getIntrinsicWidth();

            // If the dominant control fits at its weight in tenths of the width, the unit is a
            // tenth of the width. Otherwise the unit shrinks so it fits. For example, width 800,
            // weight 9 and image width 100 give 820, which is not below 800, so the unit is
            // (800-100)/9 = 77.
            if (width > weights.get(dominantIndex).floatValue() * width / 10 + dominantWidth) {
                unit = width / 10;
            } else {
                unit = (width - dominantWidth) / 9;
            }
            for (int i = 0, n = weights.size(); i < n; ++i) {
                // A weight is a position in units from the left; a negative weight hides the
                // control.
                final int x = (int) (weights.get(i).floatValue() * unit);

                if (x >= 0) {
                    final ViewControl control = controls.get(i);
                    final ImageView[] views = control.getViews();

                    for (int j = 0, l = views.length; j < l; ++j) {
                        final BitmapDrawable bmpDrawable = (BitmapDrawable) views[j].getDrawable();
                        final int rw = bmpDrawable.getIntrinsicWidth();
                        final int rh = bmpDrawable.getIntrinsicHeight();
                        // Views sit on the bottom edge, raised by pressure times height; e.g.
                        // pressure 0.1 on a height of 480 raises them 48 px.
                        final int y = height - rh - (int) ((height) * control.getPressure());

                        views[j].layout(x, y, x + rw, y + rh);
                    }

                    control.applyLayout();
                }
            }
        } catch (Exception e) {
        }
    }
}
