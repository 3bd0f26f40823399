package de.peldatec.common.game.android;

import android.graphics.Matrix;

/**
 * A mutable record per draw call. params holds up to four extra values.
 */
class DrawState {
    public int index;
    public float x;
    public float y;
    public float scaleX;
    public float scaleY;
    public int frame;
    public Matrix transform = new Matrix();
    public final Object[] params = new Object[4];
}
