package de.peldatec.common.game.scene;

import de.peldatec.common.util.Rectangle;

import java.lang.reflect.Array;

/**
 * A tile map that can display large maps in an efficient manner
 * 
 */
public class TileMap
		implements Renderable {

	/** the individual cells of the map */
	private final Node[][]	cells;
	/** the height of each tile in pixels */
	protected final int tileHeight;
	/** the width of each tile in pixels */
	protected final int tileWidth;

	/**
	 * Creates a new instance of TileMap
	 *
	 * @param columns		number of columns for the tile map
	 * @param rows		  number of rows for the tile map
	 * @param tileWidth	  width of each tile in pixels
	 * @param tileHeight	height of each tile in pixels
	 */
	public TileMap(int columns, int rows, int tileWidth, int tileHeight) {
		// Rows are the first index, so cells are read as cells[y][x]. getColumns() reads row 0, so
		// rows must be at least 1.
		this.cells = (Node[][]) Array.newInstance(Node.class, rows, columns);
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}

	/**
	 * Assign a tile to a specific position in the map.
	 *
	 * @param tile      tile to assign
	 * @param x			x position
	 * @param y			y position
	 */
	public void setTile(final Node tile, int x, int y) {
		// Each cell gets its own clone placed at the tile's pixel origin. With 16-pixel tiles, x=3
		// puts it at pixel x 48.
		Node copy = (Node) tile.clone();

		copy.setPosition(x * tileWidth, y * tileHeight);
		this.cells[y][x] = copy;
	}

	/**
	 * Get the assigned tile at a specific position
	 *
	 * @param x			x position
	 * @param y			y position
	 * @return			assigned tile or null if no tile was assigned
	 */
	public Node getTile(final int x, final int y) {
		return this.cells[y][x];
	}

	/**
	 * @return the cell count in x direction (colums)
	 */
	public int getColumns() {
		return this.cells[0].length;
	}

	/**
	 * @return the cell count in y direction (rows)
	 */
	public int getRows() {
		return this.cells.length;
	}

	/**
	 * Draw the visible tiles of the map
	 *
	 * @param g     graphics context to use
     * @param area  area to clip the drawings to
     */
	@Override
	public void render(final Object g, final Rectangle area) {
		final Node[][] cells = this.cells;
		int left, top, width, height;
		 // A null area, or any failure reading it, falls back to the whole map starting at the
		 // origin.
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
		// The +1 covers a tile only partly inside the area. Top 10, height 40 and tile height 16
		// render rows 0 to 3.
		final int row1 = Math.min(cells.length, (top + height) / this.tileHeight + 1);

		for (int y = row0; y < row1; ++y) {
			// Columns run right to left. The start is clamped to the last column and the end to
			// column 0.
			for (int x = Math.min(cells[y].length - 1, (left + width) / this.tileWidth + 1); x >= Math.max(0, left / this.tileWidth); --x) {
				final Node tile = cells[y][x];
				
				if (tile != null) {
					tile.render(g, area);
				}
			}
		}
    	}

	/**
	 * @return  width of the tile map in pixels
	 */
	public int getPixelWidth() {
		return this.cells[0].length * this.tileWidth;
	}

	/**
	 * @return  height of the tile map in pixels
	 */
	public int getPixelHeight() {
		return this.cells.length * this.tileHeight;
	}

	/**
	 * @return the tileHeight
	 */
	public final int getTileHeight() {
		return this.tileHeight;
	}

	/**
	 * @return the tileWidth
	 */
	public final int getTileWidth() {
		return this.tileWidth;
	}
}
