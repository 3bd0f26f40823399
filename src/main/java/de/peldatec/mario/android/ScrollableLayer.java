/*
 * Holds the tile map of a level together with a separate list of sprites, the player and an
 * optional background map, and draws them back to front: background, tiles, sprites, player.
 * render walks the sprite list by index. removeSprite only changes a sprite's flags and never
 * touches the list. Rendering also starts sprites: any sprite whose bounds meet the camera is set
 * moving, and nothing here stops it again. The background is drawn through one reused Rectangle,
 * shifted for parallax and repeated horizontally.
 */
package de.peldatec.mario.android;

import de.peldatec.common.game.scene.TileMap;
import de.peldatec.common.game.scene.sprite.CachedTileMap;
import de.peldatec.common.game.scene.sprite.MovableSprite;
import de.peldatec.common.util.Rectangle;
import de.peldatec.mario.android.sprite.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * The playing field of a level: the tiles of the map, the sprites of its enemies and items,
 * the player and the background map drawn behind them.
 */
public class ScrollableLayer extends TileMap {

    /**
     * the enemies and items of the level
     */
    private final List<MovableSprite> sprites = new ArrayList<>();
    /**
     * the player sprite
     */
    private MovableSprite player = null;
    /**
     * the background map of the level
     */
    private CachedTileMap background = null;
    /**
     * the part of the background map that is visible
     */
    private final Rectangle backgroundView = new Rectangle();

    /**
     * Creates a new, empty layer
     *
     * @param columns    number of columns of the map
     * @param rows       number of rows of the map
     * @param tileWidth  width of each tile in pixels
     * @param tileHeight height of each tile in pixels
     */
    public ScrollableLayer(final int columns, final int rows, final int tileWidth, final int tileHeight) {
        // Starts without sprites, player or background; each is added through its setter.
        super(columns, rows, tileWidth, tileHeight);
    }

    /**
     * Set the player of this level
     *
     * @param player the player sprite
     */
    public void setPlayer(final Player player) {
        // The setter takes a Player, but the field is a MovableSprite, so getPlayer returns the
        // general type.
        this.player = player;
    }

    /**
     * Get the player of this level
     *
     * @return the player sprite, null if none was set yet
     */
    public MovableSprite getPlayer() {
        return this.player;
    }

    /**
     * Set the background map which is drawn behind the tiles
     *
     * @param background the background map
     */
    public void setBackgroundMap(final CachedTileMap background) {
        this.background = background;
    }

    /**
     * Get the background map
     *
     * @return the background map
     */
    public CachedTileMap getBackgroundMap() {
        return this.background;
    }

    /**
     * Add a sprite to the level
     *
     * @param sprite the sprite to add
     */
    public void addSprite(final MovableSprite sprite) {
        // Duplicates are not checked; a sprite added twice is drawn and started twice per frame.
        this.sprites.add(sprite);
    }

    /**
     * Remove a sprite from the level.
     * The sprite is hidden and put into layer 2 at once; MobileMarioGame.tick drops it from the
     * list, so the removal is safe while tick walks the list.
     *
     * @param sprite the sprite to remove
     */
    public void removeSprite(final MovableSprite sprite) {
        // Only the sprite's flags change; the sprite stays in the list, so render still visits it
        // until the list is changed elsewhere.
        sprite.setCollidable(false);
        sprite.setLayer(2);
    }

    /**
     * Get the sprites of the level, without the player
     *
     * @return the live list of sprites
     */
    public List getSprites() {
        // The caller gets the backing list, not a copy, so changes appear in the next render.
        // Because of the raw type, callers must cast the elements.
        return this.sprites;
    }

    /**
     * @return width of the layer in pixels
     */
    public int getWidth() {
        // This is the size of the tile map only; the background map's size does not count.
        return getPixelWidth();
    }

    /**
     * @return height of the layer in pixels
     */
    public int getHeight() {
        return getPixelHeight();
    }

    /**
     * Draw the background, the tiles, the sprites and the player that lie within the camera's view
     *
     * @param g      graphics context to use
     * @param camera visible part of the layer
     */
    @Override
    public void render(final Object g, final Rectangle camera) {
        // Without a background map, the tiles are drawn directly.
        if (this.background != null) {
            renderBackground(g, camera);
        }
        super.render(g, camera);
        // n is read once, so a sprite added while this loop runs is first drawn in the next frame.
        for (int i = 0, n = this.sprites.size(); i < n; ++i) {
            final MovableSprite sprite = this.sprites.get(i);

            // a sprite starts moving once it comes into view
            if (Rectangle.intersects(sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight(), camera.getX(), camera.getY(), camera.getWidth(), camera.getHeight())) {
                sprite.setMoving(true);
            }
            // Every sprite is drawn, in view or not; only setMoving depends on the intersection
            // test.
            sprite.render(g, camera);
        }
        // The player is drawn last, on top of every sprite, and is skipped until setPlayer has
        // been called.
        if (this.player != null) {
            this.player.render(g, camera);
        }
    }

    /**
     * Draw the background map. It scrolls at half the speed of the level and repeats to the
     * right; vertically it follows the camera from its top to its bottom edge, and it is bottom
     * aligned while the level needs no vertical scrolling.
     *
     * @param g      graphics context to use
     * @param camera visible part of the layer
     */
    private void renderBackground(final Object g, final Rectangle camera) {
        // backgroundWidth must be positive, since it is both the divisor of the modulo and the
        // step of the loop below.
        final int backgroundWidth = this.background.getPixelWidth();
        final int freeHeight = this.background.getPixelHeight() - camera.getHeight();
        final int scrollHeight = getPixelHeight() - camera.getHeight();
        // Maps the camera's vertical range onto the background's: camera y 0 shows the
        // background's top, and y = scrollHeight shows its bottom. Example: background 768 high,
        // camera 600 high, layer 1000 high gives freeHeight 168 and scrollHeight 400, so camera y
        // 200 gives top 84. Multiplying before dividing keeps the precision.
        final int top = scrollHeight > 0 ? freeHeight * camera.getY() / scrollHeight : freeHeight;
        // Half the camera x gives the parallax, and the remainder folds it into one background
        // width. Example: camera x 3000 and width 2048 give 1500.
        int shift = camera.getX() / 2 % backgroundWidth;

        // Java's % keeps the sign of the dividend: camera x -10 gives -5, which this corrects to
        // 2043.
        if (shift < 0) {
            shift += backgroundWidth;
        }
        // Each pass places one copy of the background starting at screen x left. With shift 1500
        // and camera width 1024, copies start at -1500 and 548, which together cover the view.
        for (int left = -shift; left < camera.getWidth(); left += backgroundWidth) {
            // Offsetting the view by -left puts the background's origin at screen x left. The same
            // Rectangle is reused for every copy in every frame, so nothing is allocated while
            // rendering.
            this.backgroundView.setBounds(-left, top, camera.getWidth(), camera.getHeight());
            this.background.render(g, this.backgroundView);
        }
    }

    /**
     * Free the sprites of the level. The background map is kept, since the reload of the level
     * after a death takes it from here.
     */
    public void clear() {
        // Only the sprite list is emptied. The player stays set, and the list object itself is
        // kept, so a reference taken from getSprites stays valid.
        this.sprites.clear();
    }
}
