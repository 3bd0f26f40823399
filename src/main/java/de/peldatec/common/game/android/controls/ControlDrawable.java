package de.peldatec.common.game.android.controls;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A control that is rendered via the graphics object
 *
 */
public interface ControlDrawable extends Control {

    Drawable getDrawable();

    /**
     * Works with getPoints as parallel arrays; points[j] is the drawing offset for bitmaps[j].
     */
    BitmapDrawable[] getBitmaps();

    Point[] getPoints();
}
