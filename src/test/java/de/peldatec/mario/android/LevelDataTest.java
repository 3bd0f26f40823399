/*
 * Builds the launcher activity under Robolectric once per test and keeps the game engine it
 * creates. It then starts each numbered level, and a run of seeded random levels, through that
 * engine and checks the layer it builds. The count helper scans the sprite list of whatever level
 * is current, so it only gives a meaningful result after startLevel. The last test skips the
 * engine and drives a two-cell tile map directly to check the order in which a shared sprite-group
 * tile is drawn.
 */
package de.peldatec.mario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Paint;

import de.peldatec.common.game.android.GameCanvas;
import de.peldatec.common.game.scene.sprite.BitmapSprite;
import de.peldatec.common.game.scene.sprite.CachedSpriteGroup;
import de.peldatec.common.game.scene.sprite.CachedTileMap;
import de.peldatec.mario.android.full.MobileMarioFull;
import de.peldatec.mario.android.sprite.Coin;
import de.peldatec.mario.android.sprite.Feather;
import de.peldatec.mario.android.sprite.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The shipped level data: every map file and the snippet set for random levels load through the
 * game's own level generator.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {

    /**
     * Replaced in setUp before every test, so a level started in one test never carries over into
     * another.
     */
    private MobileMarioGame game;

    @Before
    public void setUp() {
        // Only create() is run; the engine is built from the created activity without resuming it.
        final MobileMario activity = Robolectric.buildActivity(MobileMarioFull.class).create().get();

        // the engine the launcher activity builds, with every image, sound and font it loads
        this.game = (MobileMarioGame) activity.createEngine();
    }

    /**
     * Counts the sprites of the current level that are of the given class.
     */
    private int count(final Class<?> type) {
        int n = 0;

        for (final Object sprite : this.game.getLevel().getSprites()) {
            // isInstance also matches subclasses, so sprites derived from the given class are
            // counted too.
            n += type.isInstance(sprite) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void everyMapLoadsWithPlayerCheckpointAndGoal() throws Exception {
        // Level numbers are zero-based: number 0 loads map1.txt and number 17 loads map18.txt, as
        // the message string below builds it.
        for (int level = 0; level < 18; ++level) {
            // The third argument false picks the fixed map file, where the next test passes true
            // for seeded random mode.
            this.game.startLevel(level, 3, false);
            final ScrollableLayer layer = this.game.getLevel();
            final String map = "map" + (level + 1) + ".txt";

            // placed at '+' above the ground, not at the fallback start in the top row
            assertTrue(map, layer.getPlayer() instanceof Player);
            // tilesToPixels(1) is the height of one tile in pixels, so a larger y puts the player
            // below the first row.
            assertTrue(map, layer.getPlayer().getY() > this.game.tilesToPixels(1));
            // Every map needs exactly one Feather and at least one Coin; a map with a second
            // Feather fails here.
            assertEquals(map, 1, count(Feather.class));
            assertTrue(map, count(Coin.class) >= 1);
            assertNotNull(map, layer.getBackgroundMap());
        }
    }

    @Test
    public void randomLevelsFillTheirWidthFromSnippets() throws Exception {
        // each start in seeded mode draws a fresh seed
        for (int i = 0; i < 6; ++i) {
            this.game.startLevel(0, 3, true);
            final ScrollableLayer layer = this.game.getLevel();

            // Random levels are 240 columns wide whatever the seed; the shipped maps are narrower
            // (40 for map1, 42 for map2 in the launcher tests).
            assertEquals(240, layer.getColumns());
            assertTrue(layer.getPlayer().getY() > this.game.tilesToPixels(1));
            assertEquals(1, count(Feather.class));
            assertNotNull(layer.getBackgroundMap());
        }
    }

    @Test
    public void aSpriteGroupTileIsDrawnInEachOfItsCells() {
        // Two cells in one row, which the setTile calls at (0, 0) and (1, 0) fill with the same
        // group.
        final CachedTileMap map = new CachedTileMap(2, 1, 16, 16);
        final CachedSpriteGroup group = new CachedSpriteGroup();
        final List<Float> drawn = new ArrayList<Float>();

        // a group of one 16 pixel sprite as the tile of both cells of a background map
        group.add(new BitmapSprite(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        map.setTile(group, 0, 0);
        map.setTile(group, 1, 0);
        // The anonymous canvas only records the x of each drawBitmap call, so the list shows how
        // many draws happen and in what order.
        map.render(new GameCanvas(Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888)) {

            public void drawBitmap(final Bitmap bitmap, final float x, final float y, final Paint paint) {
                drawn.add(x);
            }
        }, null);
        // the columns are drawn right to left
        assertEquals("[16.0, 0.0]", drawn.toString());
    }
}
