/*
 * Holds plain mutable drawing values: an index, position, size, color, a transform matrix and four
 * parameter slots.
 */
package de.peldatec.common.game.android;

import android.graphics.Matrix;

class DrawState {
    public int index;
    public float x;
    public float y;
    public float width;
    public float height;
    public int color;
    public Matrix transform = new Matrix();
    public final Object[] params = new Object[4];
}
