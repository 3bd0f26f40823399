package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.SparseArray;

import javax.microedition.khronos.opengles.GL10;

/**
 * A TexturePage wraps a Bitmap and tells OpenGL to use it as a texture.
 * This class also manages packing small bitmaps into the texture page.
 */
class TexturePage {

    final GlCanvas manager;
    private final Bitmap.Config config;
    private final Bitmap bitmap;
    private final Canvas canvas;
    /**
     * Maps a slot height to the next free point in its row, so each slot height has only one open
     * row.
     */
    private final SparseArray<Point> points;
    // next free y of unpacked texture hight (rest is packed already)
    private int cursorY;
    // the GlTexture that represents this page when it has been inserted into OpenGL
    private GlTexture glTexture;

    /**
     * Creates an empty page to which smaller bitmaps can be added. Use this
     * if you want to dynamically build a page by packing bitmaps into it.
     */
    public TexturePage(final GlCanvas manager, int width, int height) {
        this.manager = manager;
        this.config = Runtime.getRuntime().totalMemory() < 20000000 ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888;
        this.points = new SparseArray<Point>();
        this.cursorY = 0;
        this.glTexture = null;

        this.bitmap = Bitmap.createBitmap(width, height, this.config);
        // With DENSITY_NONE, bitmaps drawn into the page are not rescaled for screen density.
        this.bitmap.setDensity(Bitmap.DENSITY_NONE);
        this.canvas = new Canvas(this.bitmap);
    }

    /**
     * Creates a page that represents an entire OpenGL texture.
     */
    public TexturePage(final GlCanvas manager, final Bitmap bitmap) {
        this.manager = manager;
        this.config = Runtime.getRuntime().totalMemory() < 20000000 ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888;
        this.points = new SparseArray<Point>();
        this.cursorY = 0;
        this.glTexture = null;

        this.bitmap = bitmap;
        // With no canvas, this page can't take packed bitmaps. Use packBitmap only on pages built
        // with a width and height.
        this.canvas = null;
    }

    /**
     * The upload happens lazily. The same texture is reused until invalidateGlTexture is called.
     */
    public GlTexture uploadTexture(final GL10 gl) {
        if (this.glTexture == null) {
            this.glTexture = this.manager.createTexture(gl, this.bitmap);
        }

        return this.glTexture;
    }

    /**
     * Finds a place to pack the given bitmap and then immediately packs it.
     */
    public TextureRegion packBitmap(final Bitmap bitmap) {
        TextureRegion out = null;
        synchronized (this) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // the slot height is the smallest power of two greater than the bitmap height
            final int slotHeight = 1 << (32 - Integer.numberOfLeadingZeros(height));
            // get current point at slot height
            Point p = this.points.get(slotHeight);
            
            // The slot is strictly greater than the height: 20 gives 32, and 16 also gives 32. The
            // first bitmap on a page opens a row at the top-left corner.
            if (p == null && this.points.size() == 0) {
                // reached first unpacked section of texture
                // initiate with point in left upper corner
                p = new Point(0, 0);
                this.cursorY += slotHeight;
            } else if (p == null || p.x + width > this.bitmap.getWidth()) {
                // we have no packing for the used height or the current packing exceeds the texture width

                if (this.cursorY + slotHeight > this.bitmap.getHeight()) {
                    // we can't pack a texture of the given height
                    return out;
                }

                // create a new packing line
                p = new Point(0, this.cursorY);
                // A new row starts below all rows opened so far. When the page height is used up,
                // null is returned.
                this.cursorY += slotHeight;
            }
            
            // packing our bitmap at the current point
            this.canvas.drawBitmap(bitmap, p.x, p.y, null);
            // The row's x advances by the bitmap width. Opening a new row for this slot height
            // replaces the old point, so a filled row is not revisited.
            this.points.put(slotHeight, new Point(p.x + width, p.y));
            // we invalidate the texture
            this.invalidateGlTexture();
            // The region spans the bitmap's own height, not the slot height.
            out = new TextureRegion(this.manager, this, new Rect(p.x, p.y, p.x + width, p.y + height));
        }

        return out;
    }

    /**
     * Frees up the Bitmap representation of this page so that it can be
     * cleared up by the garbage collector.
     */
    public void recycle() {
        // Only pages that created their own bitmap recycle it, and only before Honeycomb.
        if (this.canvas != null && Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB) {
            try {
                this.bitmap.recycle();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Effectively marks the glTexture of this page as dirty and forces it to
     * be recreated during the next call to uploadTexture.
     */
    public void invalidateGlTexture() {
        this.glTexture = null;
    }

    @Override
    protected void finalize() {
        this.recycle();
    }
}
