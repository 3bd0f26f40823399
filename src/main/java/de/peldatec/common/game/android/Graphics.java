package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * Interface used for rendering game elements
 *
 */
public interface Graphics {

    /**
     * Draw image at given position
     * 
     * @param bitmap image to draw
     * @param x     x position to draw to
     * @param y     y position to draw to
     * @param paint paint to draw with
     */
    void drawBitmap(Bitmap bitmap, float x, float y, Paint paint);
    
    /**
     * Draw rectangle at given position
     * 
     * @param left   left side of the rectangle
     * @param top    top side of the rectangle
     * @param right  right side of the rectangle
     * @param bottom bottom side of the rectangle
     * @param paint  paint to use for drawing 
     */
    void drawRect(float left, float top, float right, float bottom, Paint paint);
    
    /**
     * Draw a text string at a given position
     * 
     * @param text  text string to draw
     * @param x     x position to draw to
     * @param y     y position to draw to
     * @param paint paint to draw with
     */
    void drawText(String text, float x, float y, Paint paint);
    
    /**
     * Get the height of the drawing area
     * 
     * @return  number of Y positions
     */
    int getHeight();
    
    /**
     * Get the width of the drawing area
     * 
     * @return  number of X positions
     */
    int getWidth();
    
    /**
     * Flush any buffered data to the output
     */
    void flush();
}
