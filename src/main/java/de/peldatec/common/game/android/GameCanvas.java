package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * My own Canvas implementation
 *
 */
public class GameCanvas extends Canvas implements Graphics {

    /**
     * These initialisers run after super(bitmap), so they start at the bitmap's size. The setters
     * change only the reported size, not the bitmap.
     */
    private int width = super.getWidth(), height = super.getHeight();

    public GameCanvas(Bitmap bitmap) {
        super(bitmap);
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void flush() {
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getWidth() {
        return this.width;
    }
}
