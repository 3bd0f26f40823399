package de.peldatec.common.game.android.controls;

/**
 * Provides a listener to be informed on position changes of a {@link Control}
 *
 */
public interface OnPositionChangedListener {

    /**
     * Handle a position change of the {@link Control}
     *
     * @param x The current x coordinate
     * @param y The current y coordinate
     */
    void onPositionChanged(float x, float y);
}
