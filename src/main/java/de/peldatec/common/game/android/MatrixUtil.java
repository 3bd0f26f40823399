package de.peldatec.common.game.android;

import android.graphics.Matrix;

public class MatrixUtil {
    private static final float[] scratch = new float[9];

    /**
     * Reads go through one shared array and are serialised. index is a Matrix index such as
     * MSCALE_X.
     */
    public static float getMatrixValue(final Matrix m, final int index) {
        synchronized(scratch) {
            m.getValues(scratch);
            return scratch[index];
        }
    }
}
