package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A TextureRegion contains information about the placement of an image
 * inside a larger OpenGL texture.
 */
class TextureRegion {

    final GlCanvas manager;
    public final TexturePage page;
    public final Rect bounds;

    /**
     * Creates a TextureRegion that represents an entire OpenGL texture page
     * from the given bitmap, which should be the decoded bitmap data that will
     * go in that page.
     */
    public TextureRegion(final GlCanvas manager, Bitmap bitmap) {
        // A region for a page that is not packed: its bounds cover the whole bitmap.
        this.manager = manager;
        this.page = new TexturePage(manager, bitmap);
        this.bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Creates a TextureRegion that represents a packed region within an
     * OpenGL texture page.
     */
    public TextureRegion(final GlCanvas manager, final TexturePage page, final Rect bounds) {
        // bounds are in page pixel coordinates. The given Rect is stored as is.
        this.manager = manager;
        this.page = page;
        this.bounds = bounds;
    }
}
