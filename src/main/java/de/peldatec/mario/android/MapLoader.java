package de.peldatec.mario.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.SparseArray;

import de.peldatec.common.game.scene.Animation;
import de.peldatec.common.game.scene.CollisionInfo;
import de.peldatec.common.game.scene.sprite.BitmapSprite;
import de.peldatec.common.game.scene.sprite.CachedTileMap;
import de.peldatec.common.game.scene.sprite.MovableSprite;
import de.peldatec.mario.android.sprite.Beetle;
import de.peldatec.mario.android.sprite.Coin;
import de.peldatec.mario.android.sprite.Enemy;
import de.peldatec.mario.android.sprite.Feather;
import de.peldatec.mario.android.sprite.Fireball;
import de.peldatec.mario.android.sprite.Flower;
import de.peldatec.mario.android.sprite.Mushroom;
import de.peldatec.mario.android.sprite.Player;
import de.peldatec.mario.android.sprite.PowerUp;
import de.peldatec.mario.android.sprite.SpeedBoost;
import de.peldatec.mario.android.sprite.Star;
import de.peldatec.mario.android.sprite.Stomper;
import de.peldatec.mario.android.sprite.Walker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Loads tile images and the template sprites for enemies and items, then builds a ScrollableLayer
 * for a level. The layer comes from a map file or from random snippets. Level generation and clear
 * lock on this object, so the two never overlap.
 */
public class MapLoader {

    /**
     * groups of characters which symbolize items of a kind which can be
     * shuffled within the group
     */
    private static final String[] shuffleGroups = {"3456", "17@$%"};

    /**
     * the loaded map tiles
     */
    private final ArrayList<BitmapSprite> tiles = new ArrayList<>();

    /**
     * cache for all used bitmaps of the current map
     */
    private final SparseArray<BitmapSprite> bitmapCache = new SparseArray<>();

    /**
     * maps item symbols to sprites
     */
    private final SparseArray<MovableSprite> sprites = new SparseArray<>();

    /**
     * the player sprite, copied to each level like the other templates
     */
    private Enemy playerTemplate;

    /**
     * our game implementation
     */
    private final MobileMarioGame game;

    /**
     * Creates a new map ready to start
     *
     * @param game          the game for which to create the map
     * @param highestTileId ID of the last tile image of the available tiles
     * @throws IOException in case there was a problem reading the resources
     */
    public MapLoader(final MobileMarioGame game, final char highestTileId) throws IOException {
        this.game = game;

        // loading level includes creation of many, large bitmaps, so start fresh in order to get rid of unused memory first...
        System.gc();

        // Tiles are loaded from 'A' upward, so list index = character - 'A'. Enemy and item
        // symbols never overlap, so the two registration calls can run in either order.
        loadTiles(highestTileId);
        registerEnemies();
        loadItems();
        this.playerTemplate = new Player(game);
    }

    /**
     * Position a sprite once on a map
     *
     * @param sprite the sprite to position
     * @param x      its x position
     * @param y      its y position
     * @param scale  the current scale of the map
     * @return the sprite placed on the map
     */
    private MovableSprite positionSprite(final MovableSprite sprite, final int x, final int y, final float scale) {
        // The template must exist. A symbol with no registered sprite is filtered out by the
        // callers before this point.
        assert sprite != null;

        // create an own copy for the sprite, registered sprites are template sprites!
        final MovableSprite copy = (MovableSprite) sprite.clone();

        // position the sprite on the tile which contained its template image
        copy.setX(game.tilesToPixels(x) + (game.tilesToPixels(1) - copy.getWidth()) / 2);
        // The sprite is centred in its tile column, and its bottom edge sits on the bottom of tile
        // row y, since y + 1 is the top of the next row. Example: with tilesToPixels(1) = 32 and a
        // 20 pixel wide sprite at x = 4, it starts at 128 + 6 = 134.
        copy.setY(game.tilesToPixels(y + 1) - copy.getHeight());

        // adjust the collision info
        copy.setCollision(new CollisionInfo(false, 2));

        // set velocity depending on the current speed factor and the display scale
        copy.setVelocityX(copy.getVelocityX() * scale * 1.5f * this.game.getScale());
        // Both components get the same factor. A template velocity of -0.1 at speed 1.5 and
        // display scale 1 becomes -0.1 * 1.5 * 1.5 * 1 = -0.225.
        copy.setVelocityY(copy.getVelocityY() * scale * 1.5f * this.game.getScale());

        // Only the copy is returned and changed, so the registered template keeps its original
        // position and velocity for later levels.
        return copy;
    }

    /**
     * get a specific background image in the requested filtering
     *
     * @param type   type of background to get
     * @param paint  filtering to apply to the background
     * @param filter filter string to use for identifying the requested filtering
     * @return Sprite containing the background image
     * @throws IOException in case there was a problem reading the image
     */
    private BitmapSprite getBackground(final String type, final Paint paint, final String filter) throws IOException {
        // The key combines type and filter, so each filtered variant of a background gets its own
        // cache entry next to the unfiltered one.
        final int bgID = type.hashCode() ^ filter.hashCode();
        // lazy initialization of background images on first use
        BitmapSprite bg = this.bitmapCache.get(bgID);

        if (bg == null) {
            // An empty filter means unfiltered: bg_<type>.png is loaded and scaled by 1.5 times
            // the game scale, e.g. 3x at a game scale of 2.
            if ("".equals(filter)) {
                final Matrix matrix = new Matrix();
                final float matrixScale = 1.5f * this.game.getScale();

                matrix.preScale(matrixScale, matrixScale);
                final String filename = "bg_" + type + ".png";
                bg = new BitmapSprite(this.game.loadBitmap(filename, matrix));
            } else {
                // The recursive call loads and caches the unfiltered image first, so every
                // filtered variant reuses one loaded bitmap.
                final BitmapSprite unfilteredBG = getBackground(type, null, "");

                // apply filtering
                final Bitmap copy = Bitmap.createBitmap(unfilteredBG.getWidth(), unfilteredBG.getHeight(), Bitmap.Config.RGB_565);
                // The copy is RGB_565, so it has no alpha channel. The paint's colour filter is
                // applied while the unfiltered image is drawn onto it.
                final Canvas canvas = new Canvas(copy);
                canvas.drawBitmap(unfilteredBG.getBitmap(), 0, 0, paint);

                bg = new BitmapSprite(copy);
            }
            // Entries stay cached until bitmapCache is cleared after the background map is built,
            // or by clear().
            this.bitmapCache.put(bgID, bg);
        }

        return bg;
    }

    /**
     * Reads the lines of a text file
     *
     * @param filename file with the information
     * @return list of lines
     * @throws java.io.IOException in case there was a problem reading the file
     */
    private List<String> readLines(final String filename) throws IOException {
        // Lines starting with '#' are dropped as comments, and an empty file gives an empty list.
        final BufferedReader in = new BufferedReader(new InputStreamReader(this.game.openRaw(filename)), 8192);
        final List<String> lines = new ArrayList<>();
        String line;

        while ((line = in.readLine()) != null) {
            if (!line.startsWith("#")) {
                lines.add(line);
            }
        }

        in.close();

        return lines;
    }

    /**
     * Creates different kinds of enemies
     *
     * @throws java.io.IOException in case there was a problem reading the resources
     */
    private void registerEnemies() throws IOException {

        final Enemy goomba = new Enemy(this.game, -0.1f, "goomba1.png", "goomba2.png");
        final Walker winged_goomba = new Walker(this.game, -0.2f, "flyGoomba1.png", "flyGoomba2.png");
        final Enemy green_koopa = new Enemy(this.game, -0.1f, "greenKoopa1.png", "greenKoopa2.png");
        final Enemy red_koopa = new Enemy(this.game, -0.1f, "redKoopa1.png", "redKoopa2.png");
        final Enemy blue_koopa = new Enemy(this.game, -0.1f, "blueKoopa1.png", "blueKoopa2.png");
        final Enemy yellow_koopa = new Enemy(this.game, -0.1f, "yellowKoopa1.png", "yellowKoopa2.png");
        final Enemy bomb = new Enemy(this.game, -0.1f, "bomb1.png", "bomb2.png");
        final Walker bulletbill = new Walker(this.game, -0.25f, "bullet1.png");
        final Walker bat = new Walker(this.game, -0.2f, "bat1.png", "bat2.png");
        final Enemy ninja = new Enemy(this.game, -0.1f, "turtle1.png", "turtle2.png");
        final Enemy mummy = new Enemy(this.game, -0.1f, "mummyTurtle1.png", "mummyTurtle2.png");
        final Enemy dragon = new Enemy(this.game, -0.1f, "blueDragon1.png", "blueDragon2.png");

        // Every character in shuffleGroups must be registered, either here or in loadItems.
        // Otherwise the shuffle moves null entries into the symbol map.
        this.sprites.put('1', goomba);
        this.sprites.put('2', winged_goomba);
        this.sprites.put('3', green_koopa);
        this.sprites.put('4', red_koopa);
        this.sprites.put('5', blue_koopa);
        this.sprites.put('6', yellow_koopa);
        this.sprites.put('7', bomb);
        this.sprites.put('8', bulletbill);
        this.sprites.put('9', bat);
        this.sprites.put('@', ninja);
        this.sprites.put('$', mummy);
        this.sprites.put('%', dragon);
    }

    /**
     * Loads normal map tiles. A tile is stored as individual image; its
     * file name is "tile_<ID>.png" where ID corresponds to a character of the tile ID string.
     * Thus, a tile map line consiste only of the correct characters of the tile ID string.
     *
     * @param highestTileId ID of last tile character
     * @throws IOException in case there was a problem reading a tile image
     */
    private void loadTiles(final char highestTileId) throws IOException {

        // The bounds are inclusive, e.g. 'A'..'C' loads three tiles. A highestTileId below 'A'
        // loads none.
        for (char c = 'A'; c <= highestTileId; ++c) {
            final String filename = "tile_" + c + ".png";

            this.tiles.add(new BitmapSprite(this.game.loadBitmap(filename)));
        }
    }

    /**
     * Loads items for sprite usage.
     *
     * @throws java.io.IOException in case there was a problem reading the resources
     */
    private void loadItems() throws IOException {

        // coin animation
        final Animation coinAnimation = new Animation();

        coinAnimation.addFrame(this.game.loadBitmap("coin1.png"), 100L);
        coinAnimation.addFrame(this.game.loadBitmap("coin2.png"), 100L);
        coinAnimation.addFrame(this.game.loadBitmap("coin3.png"), 100L);
        coinAnimation.addFrame(this.game.loadBitmap("coin4.png"), 100L);
        coinAnimation.addFrame(this.game.loadBitmap("coin5.png"), 100L);

        final Flower coin = new Flower(this.game, new Animation[]{coinAnimation});
        // mushroom animation
        final Animation mushroomAnimation = new Animation();

        mushroomAnimation.addFrame(this.game.loadBitmap("mushroom.png"), 500L);

        final Fireball mushroom = new Fireball(this.game, new Animation[]{mushroomAnimation});
        // fire flower animation
        final Animation fireFlowerAnimation = new Animation();

        fireFlowerAnimation.addFrame(this.game.loadBitmap("fireFlower.png"), 500L);

        final PowerUp fireFlower = new PowerUp(this.game, new Animation[]{fireFlowerAnimation});
        // one up mushroom animation
        final Animation oneUpAnimation = new Animation();

        oneUpAnimation.addFrame(this.game.loadBitmap("oneUp.png"), 500L);

        final Beetle oneUp = new Beetle(this.game, new Animation[]{oneUpAnimation});
        // star animation
        final Animation starAnimation = new Animation();

        // The frames run up to star7 and back down to star2, so looping continues at star1 without
        // showing either end twice.
        starAnimation.addFrame(this.game.loadBitmap("star1.png"), 20L);
        starAnimation.addFrame(this.game.loadBitmap("star2.png"), 40L);
        starAnimation.addFrame(this.game.loadBitmap("star3.png"), 60L);
        starAnimation.addFrame(this.game.loadBitmap("star4.png"), 80L);
        starAnimation.addFrame(this.game.loadBitmap("star5.png"), 100L);
        starAnimation.addFrame(this.game.loadBitmap("star6.png"), 120L);
        starAnimation.addFrame(this.game.loadBitmap("star7.png"), 150L);
        starAnimation.addFrame(this.game.loadBitmap("star6.png"), 120L);
        starAnimation.addFrame(this.game.loadBitmap("star5.png"), 100L);
        starAnimation.addFrame(this.game.loadBitmap("star4.png"), 80L);
        starAnimation.addFrame(this.game.loadBitmap("star3.png"), 60L);
        starAnimation.addFrame(this.game.loadBitmap("star2.png"), 40L);

        final Feather star = new Feather(this.game, new Animation[]{starAnimation});
        // signpost animation
        final Animation signAnimation = new Animation();

        signAnimation.addFrame(this.game.loadBitmap("signPost.png"), 500L);

        final Coin signPost = new Coin(this.game, new Animation[]{signAnimation});
        // question mark animation
        final Animation questionAnimation = new Animation();

        questionAnimation.addFrame(this.game.loadBitmap("questionMark.png"), 500L);

        final Mushroom questionMark = new Mushroom(this.game, new Animation[]{questionAnimation});

        // speed boost coin sprite
        final SpeedBoost coinBoost = new SpeedBoost(this.game, "coin6.png", "coin7.png", "coin8.png", "coin9.png");

        // ruby sprite
        final Star ruby = new Star(this.game, "ruby1.png", "ruby2.png");

        // mine sprite
        final Stomper mine = new Stomper(this.game, "mine1.png");

        // register sprites
        this.sprites.put('o', coin);
        // '?' is also drawn directly as a map tile by generateLevel, using this template rather
        // than a positioned copy.
        this.sprites.put('!', mushroom);
        this.sprites.put('f', fireFlower);
        this.sprites.put('u', oneUp);
        this.sprites.put('*', star);
        this.sprites.put('s', signPost);
        this.sprites.put('?', questionMark);
        this.sprites.put('a', coinBoost);
        this.sprites.put('b', ruby);
        this.sprites.put('c', mine);
    }

    /**
     * Get a particular sprite by its symbol in the map
     *
     * @param symbol the map symbol of the sprite
     * @return sprite registered under the given symbol or null if no sprite was found
     */
    public MovableSprite getSprite(final char symbol) {

        // Returns the shared template, not a copy, so changes to it affect every sprite positioned
        // from it later. Returns null for unknown symbols.
        return this.sprites.get(symbol);
    }

    /**
     * Get a new map of the given level
     *
     * @param game                   the game whose current level provides the background if no background is loaded
     * @param level                  number of the level to load
     * @param isRandomLevel          if true, then a random map is generated consisting of snippets; random seed determines which snippets
     * @param randomSeed             a seed for controlling the contents of the map,
     *                               works only for random levels and ensures that we're able to generate the same random map twice
     * @param isFirstLevelGeneration if true, then the background is loaded from the resources,
     *                               otherwise the background is taken from the game's current level
     * @return scrollable layer containing the map and its tiles
     * @throws IOException in case there was a problem reading the resources
     */
    public ScrollableLayer generateLevel(final MobileMarioGame game, int level, final boolean isRandomLevel, final long randomSeed, final boolean isFirstLevelGeneration) throws IOException {

        // The lock keeps clear() from emptying tiles and sprites while a level is being built.
        synchronized (this) {
            // loading level includes creation of many, large bitmaps, so start fresh in order to get rid of unused memory first...
            System.gc();

            // in case the player reaches one cycle, we now increase the current
            // speed and proceed from there when another cycle is done
            float currentSpeed = 1f;
            // Levels repeat in cycles of 18, and each full cycle multiplies speed by 1.5 through
            // integer division. Level 20 gives speed 1.5 and map 3; level 36 gives 2.25 and map 1.
            final int levelsPerCycle = 18;

            if (level >= levelsPerCycle) {
                currentSpeed *= Math.pow(1.5, (level - levelsPerCycle) / levelsPerCycle + 1);
                level = (level - levelsPerCycle) % levelsPerCycle;
            }

            // get items for sprite symbols
            final SparseArray<MovableSprite> symbolMap = new SparseArray<>();

            // A working copy, so the random-level shuffle below never changes the registered
            // symbol mapping used by later generations.
            for (int index = 0, count = this.sprites.size(); index < count; ++index) {
                symbolMap.put(this.sprites.keyAt(index), this.sprites.valueAt(index));
            }

            // list of lines describing the map
            final List<String> mapLines = new ArrayList<>();
            // One generator drives snippet choice, order, group shuffles and the random
            // background. The same seed and snippet assets give the same map, but any added
            // nextInt call before these steps changes the result.
            final Random random = new Random(randomSeed);
            int width = 0;

            // A fixed map comes from map<level+1>.txt, and its width is its longest line.
            if (!isRandomLevel) {
                // load map lines from resources
                final String mapFile = "map" + (level + 1) + ".txt";

                mapLines.addAll(readLines(mapFile));
                for (final String s : mapLines) {
                    width = Math.max(width, s.length());
                }
            } else {
                final Map<Character, List<String>> snippets_of_type = new HashMap<>();
                final Map<String, Integer> width_of_snippet = new HashMap<>();

                // randomized map generated from snippets, first step: list all available snippets and read the types of the snippets
                for (final String assetPath : this.game.getAppContext().getAssets().list("raw")) {
                    // Example name "snippet5_w32_tM": the digits after the first 'w' give width
                    // 32, and the character after the next 't' gives type 'M'.
                    if (assetPath.startsWith("snippet")) {
                        // extract width and type from the snippet name: the width follows a 'w', the type follows the next 't'
                        int currentWidth = 0;
                        int lastDigitPos = 0;
                        int currentPos = assetPath.indexOf('w') + 1;

                        while (Character.isDigit(assetPath.charAt(currentPos))) {
                            currentWidth = currentWidth * 10 + assetPath.charAt(currentPos) - '0';
                            lastDigitPos = currentPos;
                            ++currentPos;
                        }
                        width_of_snippet.put(assetPath, currentWidth);
                        // now we check the type of the snippet which determines where to place it and how many to insert
                        final char type = assetPath.charAt(assetPath.indexOf('t', lastDigitPos) + 1);
                        List<String> snippets = snippets_of_type.get(type);

                        if (snippets == null) {
                            snippets = new ArrayList<>();
                            snippets_of_type.put(type, snippets);
                        }
                        snippets.add(assetPath);
                    }
                }

                // now we know the available snippets of each type and in addition their size;
                // now pick one first and one closing snippet at random;
                // what follows is the simplest algorithm for generating valid snippet streams of exactly 240 tiles - maybe we'll find a better one
                // some day, until then this one "works" :-)
                final List<String> startSnippets = snippets_of_type.get('S');
                // At least one 'S' and one 'E' snippet must exist; otherwise the lookup yields
                // null and generation stops with an exception.
                final String startSnippet = startSnippets.get(random.nextInt(startSnippets.size()));
                final List<String> endSnippets = snippets_of_type.get('E');
                final String endSnippet = endSnippets.get(random.nextInt(endSnippets.size()));

                // now we have initial and ending snippet, the rest of the map is filled with middle snippets;
                // while more than 48 tiles remain, only snippets with a width of at least 32 tiles are used
                int restWidth = 240 - width_of_snippet.get(startSnippet).intValue() - width_of_snippet.get(endSnippet).intValue();
                final List<String> middleSnippets = snippets_of_type.get('M');
                final List<String> middleRest = new ArrayList<>();

                // While more than 48 tiles remain, only snippets of width 32 or more that still
                // fit are accepted. For example, 200 may go to 160, then 96, then 48. This loop,
                // and the next one for the remainder, only end if 'M' snippets exist that can fit
                // the remaining width.
                while (restWidth > 48) {
                    final String snippet = middleSnippets.get(random.nextInt(middleSnippets.size()));
                    final int snippetWidth = width_of_snippet.get(snippet).intValue();

                    if (snippetWidth >= 32 && restWidth >= snippetWidth) {
                        middleRest.add(snippet);
                        restWidth -= snippetWidth;
                    }
                }
                while (restWidth > 0) {
                    final String snippet = middleSnippets.get(random.nextInt(middleSnippets.size()));
                    final int snippetWidth = width_of_snippet.get(snippet).intValue();

                    if (restWidth >= snippetWidth) {
                        middleRest.add(snippet);
                        restWidth -= snippetWidth;
                    }
                }

                // now that we have the various snippets, concatenate them in random order
                final List<String> selectedSnippets = new ArrayList<>();

                selectedSnippets.add(startSnippet);
                // Middle snippets are drawn at random without replacement. Start and end always
                // stay first and last.
                while (!middleRest.isEmpty()) {
                    final int index = random.nextInt(middleRest.size());

                    selectedSnippets.add(middleRest.get(index));
                    middleRest.remove(index);
                }
                selectedSnippets.add(endSnippet);

                // concatenate snippets to generate a current list of strings
                for (final Iterator<String> i = selectedSnippets.iterator(); i.hasNext(); ) {
                    final String currentSnippet = i.next();
                    final List<String> currentSnippetLines = readLines(currentSnippet);
                    final int snippetWidth = width_of_snippet.get(currentSnippet).intValue();

                    // Line count mismatches are only logged. All snippets are expected to have the
                    // same number of rows.
                    if (mapLines.size() != 0 && mapLines.size() != currentSnippetLines.size()) {
                        System.out.println("Snippet has incorrect number of lines: '" + currentSnippet + "'!");
                    }
                    for (int index = 0, count = currentSnippetLines.size(); index < count; ++index) {
                        final String s = currentSnippetLines.get(index);

                        // Column 0 of every snippet line is skipped, so a 32 wide snippet needs
                        // lines of at least 33 characters. A shorter line makes the substring
                        // below throw after this message.
                        if (snippetWidth + 1 > s.length()) {
                            System.out.println("Snippet has incorrect line length: '" + currentSnippet + "'!");
                        }
                        // skip the first character of the snippet line and cut after the snippet width
                        final String line = s.substring(1, snippetWidth + 1);

                        // no line corresponding to this index, available? if not found then create new one
                        if (index >= mapLines.size()) {
                            mapLines.add("");
                        }
                        // add current line part to the map
                        mapLines.set(index, mapLines.get(index) + line);
                        if (line.length() != snippetWidth) {
                            System.out.println("Incorrect line length in snippet '" + currentSnippet + "'!");
                        }
                    }
                }

                // shuffle the enemies within each group of the same kind
                for (final String group : shuffleGroups) {
                    final List<MovableSprite> sprites = new ArrayList<>();

                    for (int index = 0; index < group.length(); ++index) {
                        sprites.add(symbolMap.get(group.charAt(index)));
                    }
                    Collections.shuffle(sprites, random);
                    for (int index = 0; index < group.length(); ++index) {
                        symbolMap.put(group.charAt(index), sprites.get(index));
                    }
                }

                // track the width of our snippet stream map
                width = 240;
            }

            // copy tiles to map
            final int height = mapLines.size();
            // The layer is the longest line wide (240 for random maps) and as high as the number
            // of map lines.
            final ScrollableLayer layer = new ScrollableLayer(width, height, this.game.getTileSize(), this.game.getTileSize());

            for (int y = 0; y < height; ++y) {
                // draw the current line of the map
                final String s = mapLines.get(y);
                final int s_length = s.length();

                for (int x = 0; x < s_length; ++x) {
                    final char tile = s.charAt(x);
                    // 'C' gives index 2. '?', '+' and digits lie below 'A' and fall through. If
                    // tiles reach lowercase letters, an item symbol such as 'a' becomes a tile
                    // instead.
                    final int tileIndex = tile - 'A';

                    // normal tile?
                    if (tileIndex >= 0 && tileIndex < tiles.size()) {
                        layer.setTile(tiles.get(tileIndex), x, y);
                    }
                    // question-mark tile?
                    else if (tile == '?') {
                        // Every question-mark cell shares this single template object.
                        layer.setTile(this.sprites.get('?'), x, y);
                    }
                    // player start position?
                    else if (tile == '+') {
                        layer.setPlayer((Player) positionSprite(this.playerTemplate, x, y, currentSpeed));
                    }
                    // special item sprite?
                    else {
                        // Characters with no tile and no sprite, such as spaces, leave the cell
                        // empty.
                        final MovableSprite sprite = symbolMap.get(tile);

                        if (sprite != null) {
                            layer.addSprite(positionSprite(sprite, x, y, currentSpeed));
                        }
                    }
                }
            }
            if (layer.getPlayer() == null) {
                layer.setPlayer((Player) positionSprite(this.playerTemplate, 3, 0, currentSpeed));
            }

            // A random level picks one of backgrounds 1..18 with the same generator, after the
            // snippet choices, so the seed fixes it too.
            if (isFirstLevelGeneration) {
                // read file containing background information
                final String bgFile = "bg" + (!isRandomLevel ? level + 1 : random.nextInt(18) + 1) + ".txt";
                final BufferedReader in = new BufferedReader(new InputStreamReader(this.game.openRaw(bgFile)), 8192);
                final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                String s;

                mapLines.clear();
                String filter = "";

                // Background file format: '#' lines are comments, and "~cf=" lines hold 20 floats
                // for a 4x5 colour matrix. Other '~' lines are ignored, and every remaining line
                // is a row of two-character cell codes.
                while ((s = in.readLine()) != null) {
                    // discard comment lines
                    if (s.startsWith("#")) {
                        continue;
                    } else if (s.startsWith("~")) {
                        if (s.startsWith("~cf=")) {
                            final StringTokenizer tok = new StringTokenizer(s.substring("~cf=".length()));
                            final float[] matrix = new float[20];

                            for (int index = 0; index < matrix.length; ++index) {
                                // Fewer than 20 numbers on a "~cf=" line make nextToken throw.
                                matrix[index] = Float.parseFloat(tok.nextToken());
                            }

                            final ColorMatrix colorMatrix = new ColorMatrix();

                            colorMatrix.set(matrix);
                            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                            // An array's toString reflects its identity, not its values, so each
                            // parsed colour matrix yields a new cache key.
                            filter += matrix.toString();
                        }
                    } else {
                        mapLines.add(s);
                        width = Math.max(width, s.length());
                    }
                }
                in.close();

                // copy tiles to background map
                final CachedTileMap tileMap = new CachedTileMap(mapLines.get(0).length() / 2, mapLines.size(), getBackground("1a", paint, filter).getWidth(), getBackground("1a", paint, filter).getHeight());

                // The column count is half the first line's length, e.g. 40 characters give 20
                // cells. Cell size comes from "1a", so that image must exist and all background
                // images are assumed to share its size.
                for (int currY = 0; currY < tileMap.getRows(); ++currY) {
                    final String line = mapLines.get(currY);

                    for (int currX = 0, currW = tileMap.getColumns(); currX < currW; ++currX) {
                        // Cell "ab" uses bg_ab.png. Repeated codes share one cached sprite.
                        tileMap.setTile(getBackground(line.substring(currX * 2, currX * 2 + 2), paint, filter), currX, currY);
                    }
                }

                // clear bitmap cache
                this.bitmapCache.clear();

                // The cache has already been emptied, but the tile map keeps references to the
                // sprites it uses.
                layer.setBackgroundMap(tileMap);
            } else {
                // Later generations reuse the current level's background map, so game.getLevel()
                // must already hold a level.
                layer.setBackgroundMap(game.getLevel().getBackgroundMap());
            }

            return layer;
        }
    }

    /**
     * Free resources
     */
    public void clear() {

        // After this, generateLevel places no tiles or items; only the player template remains.
        synchronized (this) {
            this.tiles.clear();
            this.bitmapCache.clear();
            this.sprites.clear();
        }
    }
}
