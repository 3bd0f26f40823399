/*
 * Groups reusable bitmap-decoding scratch objects; GameLoop.loadBitmap shares one static instance
 * and synchronizes on it while using them.
 */
package de.peldatec.common.game.android;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;

class DecodeBuffers {

    public final BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * Nine slots, as Matrix.getValues fills.
     */
    public final float[] matrixValues = new float[9];
    public final Matrix matrix = new Matrix();
}
