package de.peldatec.common.game.scene.sprite;

import android.graphics.Paint;

import de.peldatec.common.game.scene.Node;
import de.peldatec.common.game.scene.TileMap;
import de.peldatec.common.util.Rectangle;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Set;

/**
 * A tile map that can display large maps in an efficient manner
 * 
 */
public class CachedTileMap
        extends TileMap {

    /** is the cache active? */
    private boolean cacheActive = false;

    /** the individual cells of the map */
    private final Node[][] cells;
    /** the sprites drawn in this cycle */
    private final Set drawnSprites = new HashSet();
    /** the paint object to use for the bitmap */
    private Paint paint = null;

    /**
     * Creates a new instance of CachedTileMap
     * @param columns		number of columns for the tile map
     * @param rows		  number of rows for the tile map
     * @param tileWidth	  width of each tile in pixels
     * @param tileHeight	height of each tile in pixels
     */
    public CachedTileMap(int columns, int rows, int tileWidth, int tileHeight) {
        super(columns, rows, tileWidth, tileHeight);

        // setTile puts each cell's tile into this array as well as TileMap's. The cached render
        // path and invalidateCache read this one.
        this.cells = (Node[][]) Array.newInstance(Node.class, rows, columns);
    }

    /**
     * Assign a tile to a specific position in the map.
     * 
     * @param tile      tile to assign
     * @param x			x position
     * @param y			y position
     */
    @Override
    public void setTile(final Node tile, int x, int y) {
        // TileMap stores the clone, and this map's cells take the same clone. Only a BitmapSprite
        // takes the map's paint; a sprite group draws its children with their own paints.
        super.setTile(tile, x, y);
        this.cells[y][x] = this.getTile(x, y);

        // disable cache
        this.cacheActive = false;

        if (tile instanceof BitmapSprite) {
            ((BitmapSprite) tile).setPaint(this.getPaint());
        }
    }

    @Override
    public void render(final Object g, final Rectangle area) {
        // While the cache is inactive, rendering is exactly TileMap's.
        if (!this.cacheActive) {
            super.render(g, area);
        } else {
            // drawnSprites ensures a tile object found in several cells is drawn only once per
            // pass.
            synchronized (this.drawnSprites) {
                // no sprites drawn yet
                this.drawnSprites.clear();

                final Node[][] cells = this.cells;
                int left, top, width, height;
                try {
                    left = area.getX();
                    top = area.getY();
                    width = area.getWidth();
                    height = area.getHeight();
                } catch (Exception e) {
                    width = this.getPixelWidth();
                    height = this.getPixelHeight();
                    left = top = 0;
                }
                final int row0 = Math.max(0, top / this.tileHeight);
                final int row1 = Math.min(cells.length, (top + height) / this.tileHeight + 1);

                for (int y = row0; y < row1; ++y) {
                    for (int x = Math.min(cells[y].length - 1, (left + width) / this.tileWidth + 1); x >= Math.max(0, left / this.tileWidth); --x) {
                        final Node tile = cells[y][x];

                        if (tile != null && !this.drawnSprites.contains(tile)) {
                            if (tile instanceof BitmapSprite) {
                                ((BitmapSprite) tile).setPaint(this.getPaint());
                            }
                            tile.render(g, area);
                            this.drawnSprites.add(tile);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void finalize() {
        // Releases the group caches when the map is collected.
        this.invalidateCache();
    }

    /**
     * @return the paint
     */
    public Paint getPaint() {
        return this.paint;
    }

    /**
     * Invalidate the caches of all SpriteGroups in the map
     */
    public void invalidateCache() {
        synchronized (this) {
            this.cacheActive = false;

            for (int y = 0, ySize = this.getRows(); y < ySize; ++y) {
                for (int x = 0, xSize = this.getColumns(); x < xSize; ++x) {
                    // Only CachedSpriteGroup cells hold cache entries, so other tiles are skipped.
                    if (this.cells[y][x] instanceof CachedSpriteGroup) {
                        ((CachedSpriteGroup) this.cells[y][x]).releaseCache();
                    }
                }
            }
        }
    }

}
