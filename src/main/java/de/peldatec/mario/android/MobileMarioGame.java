package de.peldatec.mario.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.hardware.SensorEvent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import de.peldatec.common.android.AndroidUtils;
import de.peldatec.common.android.FeatureDetector;
import de.peldatec.common.game.android.GameActivity;
import de.peldatec.common.game.android.GameLoop;
import de.peldatec.common.game.android.GameView;
import de.peldatec.common.game.android.Graphics;
import de.peldatec.common.game.android.Sound;
import de.peldatec.common.game.android.controls.Control;
import de.peldatec.common.game.android.controls.ControlButton;
import de.peldatec.common.game.android.controls.ControlsManager;
import de.peldatec.common.game.android.controls.OnPositionChangedListener;
import de.peldatec.common.game.scene.Sprite;
import de.peldatec.common.game.scene.sprite.MovableSprite;
import de.peldatec.common.util.Rectangle;
import de.peldatec.mario.android.sprite.Enemy;
import de.peldatec.mario.android.sprite.MovingActor;
import de.peldatec.mario.android.sprite.Player;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Mario game for mobile devices.
 */
public class MobileMarioGame extends GameLoop {

    // our scale factor for elements on the display
    private float imageScale = 1.5f;
    private int lives;
    private int score;
    private int levelNumber;
    private int bonus;
    private int coins;
    private long seed;
    private boolean seeded;
    // the player controller
    public final ControlButton leftButton = new ControlButton("left");
    public final ControlButton leftRunButton = new ControlButton("left & run");
    public final ControlButton rightButton = new ControlButton("right");
    public final ControlButton rightRunButton = new ControlButton("right & run");
    public final ControlButton downButton = new ControlButton("down");
    public final ControlButton jumpButton = new ControlButton("jump");
    public final ControlButton runButton = new ControlButton("run");
    final OnPositionChangedListener controller = new PositionController(this.jumpButton, this.downButton, this.leftButton, this.rightButton, this.runButton);
    private final ControlButton[] allButtons = {leftButton, leftRunButton, rightButton, rightRunButton, downButton, jumpButton, runButton};
    // buttons by their name
    private final Map<String, ControlButton> buttonsByName = new HashMap<>();
    /**
     * Each row is the set of buttons one on-screen control presses, and row i pairs with
     * buttonImageNames[i]; an empty row is a neutral control that presses nothing. Keep both
     * arrays the same length (19) and in the same order.
     */
    final ControlButton[][] buttonCombinations = new ControlButton[][]{
        new ControlButton[]{leftButton},
        new ControlButton[]{leftButton, jumpButton},
        new ControlButton[]{jumpButton},
        new ControlButton[]{rightButton, jumpButton},
        new ControlButton[]{rightButton},
        new ControlButton[]{leftButton, downButton},
        new ControlButton[]{downButton},
        new ControlButton[]{rightButton, downButton},
        new ControlButton[0],
        new ControlButton[]{runButton},
        new ControlButton[]{downButton},
        new ControlButton[]{jumpButton},
        new ControlButton[]{downButton},
        new ControlButton[]{jumpButton},
        new ControlButton[]{leftButton, runButton},
        new ControlButton[]{leftButton},
        new ControlButton[0],
        new ControlButton[]{rightButton},
        new ControlButton[]{rightButton, runButton}
    };
    static final String[] buttonImageNames = {
        "dpad_left.png",
        "dpad_up_left.png",
        "dpad_up.png",
        "dpad_up_right.png",
        "dpad_right.png",
        "dpad_down_left.png",
        "dpad_down.png",
        "dpad_down_right.png",
        "dpad_center.png",
        "button_run.png",
        "button_down.png",
        "button_jump.png",
        "button_down2.png",
        "button_jump2.png",
        "dpad2_fast_left.png",
        "dpad2_left.png",
        "dpad2_center.png",
        "dpad2_right.png",
        "dpad2_fast_right.png"
    };
    /**
     * Twenty entries, one per control slot including the extra slot after the 19 button
     * combinations; -1 marks a slot not used by this layout.
     */
    private static final int[] indicesMode2 = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 9, 9, -1, -1, 0, 0, 0, 0, 0
    };
    private static final float[] offsetsMode2 = {
        0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.25f, 0.5f, 0f, 0f, 0f, 0f, 0f, 0f, 0f
    };
    private static final int[] indicesMode3 = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, -1, -1, 9, 9, 9, 9, 9
    };
    private static final float[] offsetsMode3 = {
        0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.25f, 0.5f, 0f, 0f, 0f, 0f, 0f, 0f, 0f
    };
    private static final int[] indicesDefault = {
        0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 9, 9, -1, -1, -1, -1, -1, -1, -1
    };
    private static final float[] offsetsDefault = {
        0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.25f, 0.5f, 0f, 0f, 0f, 0f, 0f, 0f, 0f
    };
    private static final int[] indicesMode5 = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 9, -1, -1, -1, -1, -1
    };
    private static final float[] offsetsMode5 = {
        0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f
    };
    private final Paint textPaint = new Paint();
    private final Paint smallTextPaint = new Paint();
    private final Paint titlePaint = new Paint();
    private final Paint gameOverPaint = new Paint();
    private final Paint pausePaint = new Paint();
    private final Paint fadePaint = new Paint();
    private static final Paint blackPaint = new Paint();
    private static final Paint dimPaint = new Paint();

    static {
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor(Color.BLACK);
        dimPaint.setStyle(Paint.Style.FILL);
        // An alpha of 50 out of 255 gives a light dimming over the paused scene.
        dimPaint.setColor(Color.argb(50, 0, 0, 0));
    }
    // Bitmaps for the HUD
    private Bitmap starIcon, coinIcon, livesIcon;
    // sounds of the game
    private Sound coinSound, stompSound, oneUpSound, deathSound, jumpSound, powerUpSound, levelMusic, levelEndMusic, gameOverMusic;
    private Sound transformSound, appearSound, energyShieldSound, stunSound;
    // time since the start of the fade in animation (50 = end)
    private float fadeInProgress, fadeOutProgress;
    private float gameOverTimer;
    private float levelEndTimer;
    // we use this to calculate the game time
    private float timeStep = 0;
    // our scrollable layer and the loader which creates it
    ScrollableLayer level;
    private MapLoader levelLoader;
    // the camera we use to view the scene
    final Rectangle camera = new Rectangle();
    // screen width hint
    private int screenWidthHint = 480;
    // is set to true if an ad bonus is available
    private boolean adBonusAvailable = false;
    private boolean adBonusShown = false;
    private boolean levelCompleted;
    private boolean gameOver;
    // whether debug infos are shown
    private boolean showDebugInfo = false;
    // coordinates of checkpoint where the player should start
    private final PointF checkpoint = new PointF(Float.NaN, Float.NaN);
    // is a fade out transition started?
    private boolean fadeOutStarted = false;
    // the dialog which asks for the use of an energy shield
    AlertDialog dialog = null;
    // set to true if the user decides to not use an Energy Shield any more
    boolean noEnergyShield = false;

    /**
     * Constructor.
     * Loads the required image resources.
     *
     * @param   activity    the game activity we display on
     * @param   density     number of pixels per 1024 pixels of width
     * @param   imageScale  scale factor to display the game in
     * @throws  IOException thrown if we cannot load a required resource
     */
    public MobileMarioGame(final GameActivity activity, final int density, float imageScale) throws IOException {
        super(activity, density);

        // set scaling - this has to come first!
        setImageScale(imageScale);

        // configure Paints for drawing text
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(Color.WHITE);
        // With getImageScale() and getScale() equal, the size is 30 * 1.5 = 45.
        this.textPaint.setTextSize(30f * getScale() * 1.5f / getImageScale());
        this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        // Build.VERSION.SDK is a string and is parsed here; the custom font is only loaded on SDK
        // versions above 3.
        if (Integer.valueOf(Build.VERSION.SDK).intValue() > 3) {
            this.textPaint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/romeral.otf"));
        }
        this.smallTextPaint.set(this.textPaint);
        this.smallTextPaint.setTextSize(45f * getScale() * 1.5f / getImageScale());
        this.smallTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        this.titlePaint.set(this.textPaint);
        this.titlePaint.setColor(Color.CYAN);
        this.titlePaint.setTextSize(52.5f * getScale() * 1.5f / getImageScale());
        this.titlePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        this.gameOverPaint.set(this.textPaint);
        this.gameOverPaint.setColor(Color.RED);
        this.gameOverPaint.setTextSize(60f * getScale() * 1.5f / getImageScale());
        this.gameOverPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        this.pausePaint.set(this.textPaint);
        this.pausePaint.setColor(Color.BLUE);
        this.pausePaint.setTextSize(60f * getScale() * 1.5f / getImageScale());
        this.pausePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        // configure Paint for fade in / fade out animation
        this.fadePaint.setStyle(Paint.Style.FILL);
        this.fadePaint.setColor(Color.BLACK);

        /*
         * read keyboard mappings
         */
        final Configuration config = activity.getResources().getConfiguration();
        // we have a hardware keyboard
        if (config.keyboard == Configuration.KEYBOARD_QWERTY) {
            mapKey(KeyEvent.KEYCODE_A, this.leftRunButton);
            mapKey(KeyEvent.KEYCODE_S, this.leftButton);
            mapKey(KeyEvent.KEYCODE_D, this.rightButton);
            mapKey(KeyEvent.KEYCODE_F, this.rightRunButton);
            mapKey(KeyEvent.KEYCODE_P, this.jumpButton);
            mapKey(KeyEvent.KEYCODE_L, this.downButton);
            mapKey(KeyEvent.KEYCODE_SPACE, this.runButton);
        } else if (config.keyboard == Configuration.KEYBOARD_12KEY) {
            mapKey(KeyEvent.KEYCODE_1, this.leftRunButton);
            mapKey(KeyEvent.KEYCODE_4, this.leftButton);
            mapKey(KeyEvent.KEYCODE_6, this.rightButton);
            mapKey(KeyEvent.KEYCODE_3, this.rightRunButton);
            mapKey(KeyEvent.KEYCODE_8, this.jumpButton);
            mapKey(KeyEvent.KEYCODE_2, this.downButton);
            mapKey(KeyEvent.KEYCODE_5, this.runButton);
        } // else we have a DPAD
        else if (config.navigation == Configuration.NAVIGATION_DPAD || config.navigation == Configuration.NAVIGATION_UNDEFINED) {
            mapKey(KeyEvent.KEYCODE_DPAD_LEFT, this.leftButton);
            mapKey(KeyEvent.KEYCODE_DPAD_RIGHT, this.rightButton);
            mapKey(KeyEvent.KEYCODE_DPAD_UP, this.jumpButton);
            mapKey(KeyEvent.KEYCODE_DPAD_DOWN, this.downButton);
            if (Build.MODEL.startsWith("R800")) {
                mapKey(KeyEvent.KEYCODE_BUTTON_Y, this.jumpButton);
                mapKey(KeyEvent.KEYCODE_DPAD_CENTER, this.downButton);
                mapKey(KeyEvent.KEYCODE_BUTTON_X, this.runButton);
            } else {
                mapKey(KeyEvent.KEYCODE_DPAD_CENTER, this.runButton);
            }
        }

        // map buttons by their name
        this.buttonsByName.put("Left", this.leftButton);
        this.buttonsByName.put("Left & Run", this.leftRunButton);
        this.buttonsByName.put("Right", this.rightButton);
        this.buttonsByName.put("Right & Run", this.rightRunButton);
        this.buttonsByName.put("Jump", this.jumpButton);
        this.buttonsByName.put("Down", this.downButton);
        this.buttonsByName.put("Run", this.runButton);

        // The jump button stays pressed for at least 150 of the time units passed to update, even
        // after a short tap.
        this.jumpButton.setMinHold(150);

        // create level loader
        this.levelLoader = new MapLoader(this, 'Z');

        try {
            // load sound effects
            this.coinSound = getAudio().load("coin.ogg");
            this.stompSound = getAudio().load("stomp.ogg");
            this.oneUpSound = getAudio().load("oneup.ogg");
            this.deathSound = getAudio().load("death.ogg");
            this.jumpSound = getAudio().load("jump.ogg");
            this.powerUpSound = getAudio().load("powerup.ogg");
            this.transformSound = getAudio().load("transform.ogg");
            this.appearSound = getAudio().load("appear.ogg");
            this.energyShieldSound = getAudio().load("energyshield.ogg");
            this.stunSound = getAudio().load("stun.ogg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // load Bitmaps for HUD
        this.starIcon = loadBitmap("interfaceStar.png");
        this.coinIcon = loadBitmap("interfaceCoin.png");
        this.livesIcon = loadBitmap("interfaceLives.png");

        initButtonLayout();
    }

    /**
     * Getter for the scale factor of our images
     *
     * @return  the scale factor for our images
     */
    public float getImageScale() {
        return this.imageScale;
    }

    /**
     * Getter for the level
     *
     * @return  our level
     */
    public ScrollableLayer getLevel() {
        return this.level;
    }

    /**
     * Get the player's score
     *
     * @return  current score
     */
    public int getScore() {
        return this.score;
    }

    /**
     * Getter for the current level number
     *
     * @return  current level number
     */
    public int getLevelNumber() {
        return this.levelNumber;
    }

    /**
     * Get the size of a tile in pixels
     *
     * @return  length of the edge of a tile in pixels
     */
    public int getTileSize() {
        // getDensity() is treated as scaled by 1024, as elsewhere in this class; a density of 1536
        // gives (48 * 1536) >> 10 = 72 pixels.
        return (48 * getDensity()) >> 10;
    }

    /**
     * Get the movement speed of the player
     *
     * @return  movement speed
     */
    public float getMovementSpeed() {
        return 1.5f * (0.002f * getScale());
    }

    /**
     * Converts a measure in tiles to a measure in pixels
     *
     * @param numberOfTiles number of tiles to convert to a pixel amount
     * @return number of pixels
     */
    public int tilesToPixels(final int numberOfTiles) {
        // With 48-pixel tiles, 3 tiles give 144 pixels.
        return getTileSize() * numberOfTiles;
    }

    /**
     * This should be called to stop using the Energy Shield
     */
    public void stopEnergyShield() {
        getAudio().stopLoop(this.energyShieldSound);
    }

    /**
     * Plays the stomp sound and awards 50 points
     */
    public void scoreStomp() {
        getAudio().play(this.stompSound);
        this.score += 50;
        this.bonus += 50;
        playSound(99);
    }

    /**
     * Should be called when the player collects a power-up
     */
    public void collectPowerUp() {
        this.score += 500;
        this.bonus += 500;
        getAudio().play(this.powerUpSound);
        playSound(36);
    }

    /**
     * Call this to complete a level
     */
    public void completeLevel() {
        // The level number rises here, before the end screen, so loadLevel(true) later builds and
        // labels the following level.
        ++this.levelNumber;
        this.fadeInProgress = 0;
        getAudio().play(this.powerUpSound);
        setLevelCompleted(true);
        getAudio().stop(this.levelMusic);
        getAudio().play(this.levelEndMusic);
        this.levelEndTimer = 0;
        // The interlevel runnable is only posted when that view is not already visible, so it is
        // not shown twice.
        if (this.activity.findViewById(this.activity.getInterlevelViewId()).getVisibility() != View.VISIBLE) {
            this.activity.runOnUiThread(new InterlevelAdRunnable(this));
        }
        playSound(28);
    }

    /**
     * Call this to collect a 1UP
     */
    public void collectOneUp() {
        this.score += 500;
        this.bonus += 500;
        ++this.lives;
        getAudio().play(this.oneUpSound);
        playSound(36);
    }

    /**
     * Call this to collect a bonus
     */
    public void collectBonus() {
        this.score += 500;
        this.bonus += 500;
        getAudio().play(this.coinSound);
        getAudio().play(this.powerUpSound);
        playSound(36);
    }

    /**
     * Saves the player's current position as checkpoint
     */
    public void saveCheckpoint() {
        final MovableSprite player = getLevel().getPlayer();    // the player
        this.checkpoint.x = player.getPreciseX();   // save player's position
        this.checkpoint.y = player.getPreciseY();
        getAudio().play(this.transformSound);
        playSound(55);
    }

    /**
     * Check if the level was completed
     *
     * @return  current completion status
     */
    public boolean isLevelCompleted() {
        return this.levelCompleted;
    }

    /**
     * Check if the game is over
     *
     * @return  true if the game is over
     */
    public boolean isGameOver() {
        return this.gameOver;
    }

    /**
     * Creates the GameView for this game
     *
     * @param   ctx current context
     * @return  the new GameView
     */
    @Override
    protected GameView createDisplay(final Context ctx) {
        final SharedPreferences preferences = this.activity.getGamePreferences();

        // Rendering mode 1 selects MarioView and every other value selects GameSurfaceView; the
        // default comes from MobileMario.defaultRenderingMode.
        switch (preferences.getInt("RenderingMode", MobileMario.defaultRenderingMode)) {
            case 1:
                return new MarioView(this, ctx, this);
            default:
                return new GameSurfaceView(this, ctx, this);
        }
    }

    /**
     * Starts a new game at the given level
     *
     * @param level             number of the level to start
     * @param newLives          number of lives to use
     * @param levelWithSameSeed same random seed?
     * @throws IOException if data files cannot be read correctly
     */
    public void startLevel(final int level, final int newLives, final boolean levelWithSameSeed) throws IOException {
        // we reset all counters
        setLevelCompleted(false);
        setGameOver(false);
        this.seeded = levelWithSameSeed;
        this.lives = newLives;
        this.score = 0;
        this.levelNumber = level;
        this.noEnergyShield = false;
        this.fadeInProgress = 0;
        // Starting at 50 means no fade out is drawn, because render only draws it below 50, and
        // tick only reacts once it passes 50.
        this.fadeOutProgress = 50;
        this.gameOverTimer = 0;
        this.levelEndTimer = 0;
        try {
            // load the game over music
            this.gameOverMusic = getAudio().load("musicgameover.midi");
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        // load new level
        loadLevel(true);
    }

    /**
     * Updates the state of the game
     *
     * @param elapsedTime milliseconds elapsed since the last update was
     */
    @Override
    public void update(final long elapsedTime) {
        final Player player = (Player) this.level.getPlayer();    // the player
        // if player is walking, the buttons control its movements
        if (player.isWalking()) {
            // the "down" button controls the player's ducking state
            if (this.downButton.isPressed()) {
                player.setDucking(true);
            } else {
                player.setDucking(false);
            }

            // start jump?
            if (this.jumpButton.isPressed() && !player.isFastFalling()) {
                // The jump still starts while the player is in the air; only the sound is left out.
                if (!player.isJumping()) {
                    getAudio().play(this.jumpSound);
                }
                player.jump(false);
            }

            // calculate speed with which the player is walking
            float movementSpeed = this.runButton.isPressed() || this.leftRunButton.isPressed() || this.rightRunButton.isPressed() ? 0.47f : 0.28f;
            if (player.isDucking()) {
                movementSpeed = 0;
            } else if (this.leftButton.isPressed() || this.leftRunButton.isPressed()) {
                movementSpeed = -movementSpeed;
            } else if (!(this.rightButton.isPressed() | this.rightRunButton.isPressed())) {
                movementSpeed = 0;
            }
            // calculate the new X velocity of the player based on the status of the buttons
            player.setVelocityX(movementSpeed * getScale() * 1.5f);
        }
    }

    /**
     * Called when the sensor values change
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // A values[1] of 5.4 gives -0.03, the point where left is pressed; at 10.8 run is added.
        // Positive values steer left and negative ones steer right.
        float sensorY = -event.values[1] / 180;
        if (sensorY < -0.03f) {
            this.leftButton.press();
            this.rightButton.releaseIfHeld();
            if (sensorY < -0.06f) {
                this.runButton.press();
            } else {
                this.runButton.releaseIfHeld();
            }
        } else if (sensorY > 0.03f) {
            this.leftButton.releaseIfHeld();
            this.rightButton.press();
            if (sensorY > 0.06f) {
                this.runButton.press();
            } else {
                this.runButton.releaseIfHeld();
            }
        } else {
            this.leftButton.releaseIfHeld();
            this.rightButton.releaseIfHeld();
            this.runButton.releaseIfHeld();
        }
    }

    /**
     * Places a randomly chosen enemy on top of the given sprite.
     *
     * @param sprite the sprite on top of which the new enemy is placed
     */
    public void spawnEnemyOn(MovableSprite sprite) {
        // Six of the nine characters are 'a', so type 'a' is picked with probability 6/9, 'b' with
        // 2/9 and 'c' with 1/9.
        char[] enemyTypes = "aaaaaabbc".toCharArray();
        char enemyType = enemyTypes[(int) (Math.random() * enemyTypes.length)];
        final MovingActor enemy = (MovingActor) this.levelLoader.getSprite(enemyType).clone();
        // Places the new enemy's bottom edge on the top edge of the given sprite.
        enemy.setPosition(sprite.getX(), sprite.getY() - enemy.getHeight());
        // Horizontal speed is uniform in the range -0.1 to 0.1, and the starting frame follows its
        // sign.
        enemy.setVelocityX(0.2f * (float) Math.random() - 0.1f);
        enemy.setFrameIndex(enemy.getVelocityX() < 0 ? 0 : 1);
        getLevel().addSprite(enemy);
        enemy.setCollidable(true);
        getAudio().play(this.stunSound);
        playSound(36);
    }

    /**
     * Render our scene at the end of the game loop.
     * When transitioning from one level to the next, we fade in and display the next level.
     *
     * @param  g  Graphics instance to render to off-screen buffer
     */
    @Override
    public void render(final Graphics g) {
        final ScrollableLayer layer = this.level;
        final int layerWidth = layer.getWidth();
        final int layerHeight = layer.getHeight();
        final Sprite player = layer.getPlayer();
        final int width = g.getWidth();
        final int height = g.getHeight();
        // Offsets are clamped to the range from (screen size - layer size) up to 0, so the view
        // stops at the layer edges. With width 480, layer width 2000, tile 48 and player x 100,
        // centredX is 92, which clamps to 0.
        final int centredX = width / 2 - player.getX() - getTileSize();
        int xOffset = Math.max(width - layerWidth, Math.min(0, centredX));
        final int centredY = height / 2 - player.getY() - getTileSize();
        final int yOffset = Math.max(height - layerHeight, Math.min(0, centredY));

        this.camera.reset();
        // The camera rectangle is the visible part of the layer, so its origin is the negated draw
        // offset.
        this.camera.setBounds(-xOffset, -yOffset, width, height);

        // is the game over?
        if (isGameOver()) {
            // draw game over screen
            drawGameOver(g);
        } // we completed the level
        else if (isLevelCompleted()) {
            // draw appropriate screen
            drawLevelCompleted(g);
        } else {
            // we are in full action, so regardless of if the level is paused
            // we show the layer's contents
            this.level.render(g, this.camera);

            // HUD
            drawHud(g);
            if (isLargeScreen()) {
                ((ControlsManager) getControls()).render(g);
            }

            // Fades are skipped once the level is completed, since the end screen covers the whole
            // display.
            if (this.fadeInProgress < 50 && !isLevelCompleted()) {
                drawFadeIn(g);
            }
            if (this.fadeOutProgress < 50 && !isLevelCompleted()) {
                drawFadeOut(g);
            }
        }

        if (isPaused()) {
            drawPauseScreen(g);
        }
    }

    /**
     * Player collides with an enemy.
     *
     * @param enemy the enemy the player collided with; may be null
     */
    public void loseLife(Enemy enemy) {
        // Synchronized so two collisions reported together cannot both take a life or both open
        // the shield dialog.
        synchronized (this) {
            // did we lose already or play the death sound?
            if (this.lives > 0 && !getAudio().isPlaying(this.deathSound)) {
                // did we lose our last life?
                if (this.lives == 1 && !this.noEnergyShield && Integer.valueOf(Build.VERSION.SDK).intValue() >= 8) {
                    final SharedPreferences preferences = this.activity.getGamePreferences();
                    final int useEnergyShield = preferences.getInt("UseLifeSavers", 0);

                    // The stored "UseLifeSavers" value acts as a minimum score. With a null enemy
                    // or a lower score the life is lost as usual; otherwise the game pauses and
                    // returns without taking the life, leaving the dialog to decide.
                    if (enemy != null && getScore() >= useEnergyShield) {
                        pause();
                        ((Activity) getAppContext()).runOnUiThread(new EnergyShieldDialogRunnable(this, preferences, useEnergyShield));
                        return;
                    }
                }

                --this.lives;
                getLevel().getPlayer().setState(1);

                getAudio().stop(this.levelMusic);
                getAudio().play(this.deathSound);
                playSound(76);
            }
        }
    }

    /**
     * Set a new key mapping
     *
     * @param newMapping    new mapping of the virtual key codes to the associated buttons
     */
    public void setControlMapping(final Map newMapping) {
        // Held buttons are released before the old mapping is cleared, so none stays pressed
        // without a key.
        releaseActions();
        clearActions();
        for (final Map.Entry entry : (Set<Map.Entry>) newMapping.entrySet()) {
            // Keys are key codes stored as Integer, and values must be button names registered in
            // the constructor.
            final ControlButton button = this.buttonsByName.get(entry.getValue());
            this.mapKey(((Integer) entry.getKey()).intValue(), button);
        }
    }

    /**
     * Set the scale factor we use to enlarge our images
     *
     * @param newScale  new scale factor
     */
    public void setImageScale(final float newScale) {
        this.imageScale = newScale;
    }

    /**
     * Update the current time step
     * @param period current time period in milliseconds
     */
    @Override
    public void tick(final long period) {
        // Converts milliseconds into animation units of 1/30 s, so 50 units of fading take about
        // 1.67 s whatever the frame period; a 33 ms period gives a step of 0.99.
        this.timeStep = (30 * period) / 1000.0f;

        final MovableSprite player = this.level.getPlayer();
        // Layer 2 on the player starts the fade out once; only after fadeOutProgress passes 50 is
        // the level reloaded while lives remain, or the game switches to the game over state.
        if (player.getLayer() == 2) {
            if (!this.fadeOutStarted) {
                this.fadeOutProgress = 0;
                this.fadeOutStarted = true;
            } else if (this.fadeOutProgress > 50) {
                // reload the level
                if (this.lives > 0) {
                    this.fadeInProgress = 0;
                    try {
                        loadLevel(false);
                        return;
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                        stop();
                        return;
                    } catch (final Error er) {
                        this.activity.handleError(er);
                        return;
                    }
                }
                setGameOver(true);
            }
        }

        // update animated sprites
        if (!isPaused() && !isLevelCompleted()) {
            player.update(period);
            // remove hidden sprites, update the others
            final List sprites = this.level.getSprites();
            // Removing at index i shifts the following sprites down by one, so i and the bound s
            // are both decremented to visit the sprite that moved into slot i and to stay within
            // the shrunken list.
            for (int i = 0, s = sprites.size(); i < s; ++i) {
                final MovableSprite spr = (MovableSprite) sprites.get(i);
                if (spr.getLayer() == 2) {
                    sprites.remove(i);
                    --i;
                    --s;
                } else {
                    spr.update(period);
                }
            }
        }

        // update all buttons
        for (int i = 0, n = this.allButtons.length; i < n; ++i) {
            this.allButtons[i].update(period);
        }
    }

    /**
     * Indicate if an Ad bonus is available
     *
     * @param available set to true if an Ad bonus is available
     */
    public void setAdBonusAvailable(final boolean available) {
        this.adBonusAvailable = available;
    }

    /**
     * Request the use of an Energy Shield
     *
     * @param activityCanBePaused true if the activity which hosts the game can return to a paused state until the purchase was completed
     */
    public void useEnergyShield(final boolean activityCanBePaused) {
        final SharedPreferences preferences = this.activity.getGamePreferences();

        // do we still have some Energy Shields?
        int stock = preferences.getInt("LiveSavers", ((MobileMario) this.activity).getAdGroup());
        if (stock > 0) {
            // update stock in view
            final SharedPreferences.Editor editor = preferences.edit();
            // The stock is decremented and committed before the shield is activated, so a shield
            // that has been granted is always paid for in the preferences.
            editor.putInt("LiveSavers", --stock);
            editor.commit();
            // add shield to player
            ((Player) getLevel().getPlayer()).activateShield();
            getAudio().play(this.energyShieldSound, true);
            // go on playing
            resume();
        } // not enough shields, buy
        else if (activityCanBePaused) {
            try {
                ((MobileMario) this.activity).requestPurchase("de.project.mario.android.livesavers5");
            } catch (final Exception ex) {
                AndroidUtils.showToast(this.activity, getLocalizedString("msg_purchaseNotFinished"), Toast.LENGTH_LONG);
                resume();
            }
        } // no code to buy additional shields, so simply show the message that no shield is available
        else {
            // Setting noEnergyShield stops loseLife from offering a shield again until startLevel
            // clears it.
            this.noEnergyShield = true;
            AndroidUtils.showToast(this.activity, getLocalizedString("msg_noEnergyShieldAvailable"), Toast.LENGTH_LONG);
            resume();
        }
    }

    /**
     * Collect a number of coins, every 100th coin gives an extra life
     *
     * @param count number of coins collected
     */
    public void collectCoins(final int count) {
        for (int i = 0; i < count; i++) {
            this.score += 5;
            this.bonus += 5;
            ++this.coins;
            // Counts each coin on its own, so collecting 5 coins at a count of 98 crosses 100 once
            // and gives exactly one extra life.
            if (this.coins % 100 == 0) {
                ++this.lives;
                getAudio().play(this.oneUpSound);
            }
        }
        getAudio().play(this.coinSound);
        playSound(98);
    }

    /**
     * Set the level completion status
     *
     * @param levelCompleted new completion status
     */
    public void setLevelCompleted(final boolean levelCompleted) {
        this.levelCompleted = levelCompleted;
    }

    /**
     * Draw the Heads-up display
     * @param g the Graphics instance to render to
     */
    private void drawHud(final Graphics g) {
        final int width = g.getWidth();
        final float timesWidth = this.textPaint.measureText(" x ");
        final String msgPointsX = getLocalizedString("msg_pointsX");
        final float pointsLabelWidth = this.textPaint.measureText(msgPointsX);
        final String msgBonusX = getLocalizedString("msg_bonusX");
        final float bonusLabelWidth = this.textPaint.measureText(msgBonusX);
        final int livesIconWidth = this.livesIcon.getWidth();
        final int starIconWidth = this.starIcon.getWidth();
        final int coinIconWidth = this.coinIcon.getWidth();
        final int yAdjust = (int) ((1.5f * (-15 * getDensity())) / 1024f);
        final float twoDigitsWidth = 2f * this.textPaint.measureText("0");
        final float threeDigitsWidth = 3f * this.textPaint.measureText("0");
        final float fourDigitsWidth = 4f * this.textPaint.measureText("0");
        float line1Width = livesIconWidth + timesWidth + twoDigitsWidth + starIconWidth + timesWidth + twoDigitsWidth + coinIconWidth + timesWidth + threeDigitsWidth;
        float line2Width = pointsLabelWidth + timesWidth + fourDigitsWidth + bonusLabelWidth + timesWidth + 5f * this.textPaint.measureText("0");
        float maxWidth = 10f + line1Width + line2Width + 10f;
        int gap, textY;
        // If both HUD lines do not fit side by side, the score and bonus go on a second row 1.3
        // text heights lower, and gap is the space that centres the first row.
        if (maxWidth > width) {
            gap = ((width - (int) line1Width - 20) / 2);
            textY = (int) (1.3f * this.textPaint.getTextSize());
        } else {
            textY = 0;
            // Otherwise the spare width is shared out as the gaps between items; a width of 800
            // and a need of 600 give gap = 50.
            gap = (width - (int) maxWidth) / 4;
        }

        // draw the lives
        g.drawBitmap(this.livesIcon, 10, 30 + yAdjust, null);
        g.drawText(" x ", livesIconWidth + 10, 30, this.textPaint);

        g.drawText(Integer.toString(this.lives), livesIconWidth + 10 + timesWidth, 30, this.textPaint);

        int x = (int) (livesIconWidth + timesWidth + twoDigitsWidth + gap + 10);

        // draw the level number
        g.drawBitmap(this.starIcon, x, 30 + yAdjust, null);
        g.drawText(" x ", x + starIconWidth, 30, this.textPaint);
        g.drawText(Integer.toString(this.levelNumber), x + starIconWidth + timesWidth, 30, this.textPaint);

        x = (int) (x + (starIconWidth + timesWidth + twoDigitsWidth + gap));

        // draw the remaining coins
        g.drawBitmap(this.coinIcon, x, 30 + yAdjust, null);
        g.drawText(" x ", x + coinIconWidth, 30, this.textPaint);
        g.drawText(Integer.toString(this.coins), x + coinIconWidth + timesWidth, 30, this.textPaint);

        x = (int) (x + (coinIconWidth + timesWidth + threeDigitsWidth + gap));
        if (textY > 0) {
            gap = ((width - (int) line2Width - 20) / 2);
            textY += 30;
            x = 10;
        } else {
            textY = 30;
        }

        // draw the score
        g.drawText(msgPointsX, x, textY, this.textPaint);
        g.drawText(" x ", x + pointsLabelWidth, textY, this.textPaint);
        g.drawText(Integer.toString(this.score), x + pointsLabelWidth + timesWidth, textY, this.textPaint);

        x = (int) (x + (gap + (pointsLabelWidth + timesWidth + fourDigitsWidth)));

        // draw the bonus
        g.drawText(msgBonusX, x, textY, this.textPaint);
        g.drawText(" x ", x + bonusLabelWidth, textY, this.textPaint);
        g.drawText(Integer.toString(this.bonus), x + bonusLabelWidth + timesWidth, textY, this.textPaint);

        // draw debug info?
        if (this.showDebugInfo) {
            textY += (int) (1.3f * this.textPaint.getTextSize());
            float labelWidth = this.textPaint.measureText("FPS");
            g.drawText("FPS", 10, textY, this.textPaint);
            g.drawText(" x ", 10 + labelWidth, textY, this.textPaint);
            g.drawText(Integer.toString(getDisplay().getFps()), 10 + labelWidth + timesWidth, textY, this.textPaint);

            textY += (int) (1.3f * this.textPaint.getTextSize());
            labelWidth = this.textPaint.measureText("Sleep (%)");
            g.drawText("Sleep (%)", 10, textY, this.textPaint);
            g.drawText(" x ", 10 + labelWidth, textY, this.textPaint);
            g.drawText(Integer.toString(this.idleMillis / 10), 10 + labelWidth + timesWidth, textY, this.textPaint);
        }
    }

    /**
     * Draw the Pause screen
     * @param g the Graphics instance to render to
     */
    private void drawPauseScreen(final Graphics g) {
        final int width = g.getWidth();
        final int height = g.getHeight();

        g.drawRect(0, 0, width, height, dimPaint);

        final String paused = getLocalizedString("msg_paused");
        g.drawText(paused, width / 2 - this.pausePaint.measureText(paused) / 2f, height / 2 - this.pausePaint.getTextSize() / 2f, this.pausePaint);
    }

    /**
     * Draw the fade in animation
     * @param g the Graphics instance to render to
     */
    private void drawFadeIn(final Graphics g) {
        final int width = g.getWidth();
        final int height = g.getHeight();

        // Alpha falls from 255 at progress 0 to 0 at 50; at progress 25 it is (25 * 255) / 50 =
        // 127.
        this.fadePaint.setAlpha((50 - (int) this.fadeInProgress) * 255 / 50);
        g.drawRect(0, 0, width, height, this.fadePaint);
        this.fadeInProgress += this.timeStep;
        // True only on the one frame that crosses 25, so the appear sound plays once per fade in.
        if (this.fadeInProgress >= 25 && this.fadeInProgress - this.timeStep < 25) {
            getAudio().play(this.appearSound);
        }
    }

    /**
     * Draw the fade out animation
     * @param g the Graphics instance to render to
     */
    private void drawFadeOut(final Graphics g) {
        final int width = g.getWidth();
        final int height = g.getHeight();

        // Alpha rises from 0 to 255 as progress goes from 0 to 50. The progress only advances
        // here, so the reload in tick waits until enough frames have been rendered.
        this.fadePaint.setAlpha(((int) this.fadeOutProgress) * 255 / 50);
        g.drawRect(0, 0, width, height, this.fadePaint);
        this.fadeOutProgress += this.timeStep;
    }

    /**
     * Draw the message shown when a level was completed
     * @param g graphics object
     */
    private void drawLevelCompleted(final Graphics g) {
        getAudio().stopIfPlaying(this.levelMusic);

        final int width = g.getWidth();
        final int height = g.getHeight();

        g.drawRect(0, 0, width, height, blackPaint);

        final String congratulations = getLocalizedString("msg_congratulations");
        g.drawText(congratulations, g.getWidth() / 2 - this.titlePaint.measureText(congratulations) / 2f, getDensity() * 100 * 1.5f / 1024f, this.titlePaint);

        final String levelCompleted = getLocalizedString("msg_levelCompleted");
        g.drawText(levelCompleted, g.getWidth() / 2 - this.titlePaint.measureText(levelCompleted) / 2f, getDensity() * 100 * 1.5f / 1024f + this.titlePaint.getTextSize(), this.titlePaint);

        String title = getLocalizedString("msg_bonusX") + " x ";
        float titleX = width / 2 - this.textPaint.measureText(title) / 2f;
        String text = Integer.toString(this.bonus);
        float textX = width / 2 - this.textPaint.measureText(text) / 2f;
        g.drawText(title, titleX, height / 2 - getDensity() * 20 * 1.5f / 1024f, this.textPaint);
        g.drawText(text, textX, height / 2 - getDensity() * 20 * 1.5f / 1024f + this.textPaint.getTextSize(), this.textPaint);

        title = getLocalizedString("msg_pointsX") + " x ";
        titleX = width / 2 - this.textPaint.measureText(title) / 2f;
        text = Integer.toString(this.score);
        textX = width / 2 - this.textPaint.measureText(text) / 2f;
        g.drawText(title, titleX, height / 2 + getDensity() * 30 * 1.5f / 1024f, this.textPaint);
        g.drawText(text, textX, height / 2 + getDensity() * 30 * 1.5f / 1024f + this.textPaint.getTextSize(), this.textPaint);

        // transfer bonus to score as long as a bonus is left
        if (this.bonus > 0) {
            this.score += 5;
            this.bonus -= 5;
            getAudio().play(this.coinSound);
        }
        // if bonus is used up and music is stopped, go to next level
        if (this.bonus == 0 && !getAudio().isPlaying(this.levelEndMusic) && this.levelEndTimer >= 300) {

            // hide interlevel layout
            if (this.activity.findViewById(this.activity.getInterlevelViewId()).getVisibility() == View.VISIBLE) {
                this.activity.runOnUiThread(new HideViewRunnable(this));
            }
            // go to next level
            setLevelCompleted(false);
            try {
                loadLevel(true);
            } catch (final Exception ex) {
                ex.printStackTrace();
                stop();
            } catch (final Error er) {
                er.printStackTrace();
                this.activity.handleError(er);
            }
        }
        // Advances even on frames where the level was just reloaded; completeLevel sets it back to
        // 0 for the next end screen.
        this.levelEndTimer += timeStep;
    }

    /**
     * Load either next level or reload current level
     *
     * @param nextLevel true to load the next level, false to reload current level
     * @throws java.io.IOException if the level cannot be loaded
     */
    private void loadLevel(final boolean nextLevel) throws IOException {
        if (this.level != null) {
            this.level.clear();
        }
        // generate new seed for the level generation?
        if (nextLevel) {
            // A fresh random seed is drawn only when moving on to a new level in seeded mode; a
            // reload keeps the current seed.
            if (this.seeded) {
                this.seed = new Random().nextLong();
            }
        }
        this.level = this.levelLoader.generateLevel(this, this.levelNumber, this.seeded, this.seed, nextLevel);
        if (!nextLevel) {
            // NaN in checkpoint.x means no checkpoint has been saved, and the player then keeps
            // the start position given by the generator.
            if (!Float.isNaN(this.checkpoint.x)) {
                getLevel().getPlayer().setPrecisePosition(this.checkpoint.x, this.checkpoint.y);
            }
        } else {
            // reset checkpoint position
            this.checkpoint.x = Float.NaN;

            try {
                // load next level music
                this.levelMusic = getAudio().load("music" + this.levelNumber % 3 + ".midi");
                // load the sound played when the level is over
                this.levelEndMusic = getAudio().load("musiclevelend.midi");
            } catch (Exception ex) {
                // ignore
            }

            // flush the renderer's buffers
            if (getDisplay() != null && getDisplay().getRenderer() != null) {
                getDisplay().getRenderer().flush();
            }
        }
        // play the music
        getAudio().play(this.levelMusic, true);
        // Coins and bonus are cleared on every load, reloads included, so the bonus earned before
        // a death is lost and the 100-coin extra life counts coins within one attempt.
        this.coins = 0;
        this.bonus = 0;
        this.fadeOutStarted = false;
        // Releasing all actions keeps a button held during the transition from carrying over into
        // the new level.
        releaseActions();
        // show instructions on the first level if no level was reached yet and button layout 5 is used
        final int maxLevel = this.activity.getGamePreferences().getInt("MaxLevel", 0);
        final int buttonLayout = this.activity.getGamePreferences().getInt("ButtonsType", ((MobileMario) activity).getButtonsType());

        // set player state
        ((Player) getLevel().getPlayer()).setShowInfo(this.getLevelNumber() < 1 && maxLevel < 1 && buttonLayout == 5);

        System.gc();
    }

    /**
     * Shows a game over screen
     * @param g the Graphics instance to render to
     */
    private void drawGameOver(final Graphics g) {
        final int width = g.getWidth();
        final int height = g.getHeight();

        // A timer of 0 marks the first game over frame, so the music is switched only once.
        if (this.gameOverTimer == 0) {
            getAudio().stop(this.levelMusic);
            getAudio().play(this.gameOverMusic);
        }
        g.drawRect(0, 0, width, height, blackPaint);

        final String gameOver = getLocalizedString("msg_gameOver");
        g.drawText(gameOver, width / 2 - this.gameOverPaint.measureText(gameOver) / 2f, height / 3 - this.gameOverPaint.getTextSize() * 2f / 2f - 1.5f * (25 * getDensity()) / 1024f, this.gameOverPaint);
        final String score = getLocalizedString("msg_totalScore") + " " + getScore();
        g.drawText(score, width / 2 - this.smallTextPaint.measureText(score) / 2f, height / 3, this.smallTextPaint);

        if (this.adBonusAvailable && !this.adBonusShown) {
            final String msgAdBonus = getLocalizedString("msg_adBonus");
            // adBonusShown is set here and never cleared in this class, so the toast appears at
            // most once for this game object.
            this.adBonusShown = true;
            this.activity.runOnUiThread(new ToastRunnable(this, msgAdBonus));
        }

        // 120 units of 1/30 s means the game over screen stays up for about 4 s before the loop
        // stops.
        if (this.gameOverTimer >= 4 * 30 && isRunning()) {
            stop();
        }
        this.gameOverTimer += this.timeStep;
    }

    /**
     * Pauses the game as long as the paused flag is set to true
     */
    @Override
    public void pause() {
        // Pausing does nothing while already paused or in the game over state, so the music is
        // never stopped twice.
        if (!isPaused() && !this.gameOver) {
            releaseActions();
            getAudio().stop(this.levelMusic);
            super.pause();
        }
    }

    /**
     * Resume a paused game
     */
    @Override
    public void resume() {
        if (isPaused()) {
            releaseActions();
            getAudio().play(this.levelMusic, true);
            super.resume();
        }
    }

    public void setGameOver(boolean flag) {
        // Listeners are notified only when the flag changes to true.
        if (this.gameOver != flag) {
            this.gameOver = flag;
            if (flag) {
                notifyListeners(GAME_OVER_REASON);
            }
        }
    }

    /**
     * Resets the level loader's inner state.
     * Used when a new game is started.
     */
    public void resetLevelLoader() {
        this.levelLoader.clear();
    }

    /**
     * This method may be called to initialize the button layout
     */
    public void initButtonLayout() {
        // create a new matrix to scale the mask pieces
        final Matrix matrix = new Matrix();

        // calculate the scale factor for the controls
        final float scale = getScale() * 1.5f * 1.5f / getImageScale() * getSpeed();

        matrix.setScale(scale, scale);

        // One slot more than there are button combinations, so 20 controls in all; every indices
        // and offsets array chosen below must also have 20 entries.
        final Control[] newControls = new Control[this.buttonCombinations.length + 1];
        final Runnable[] processors = new Runnable[newControls.length];

        for (int i = 0; i < this.buttonCombinations.length + 1; i++) {
            processors[i] = new ControlCreator(this, matrix, newControls).withIndex(i);
        }

        final int[] indices;
        final float[] offsets;

        // Layouts 2, 3 and 5 have their own tables, and any other value falls back to the default
        // layout.
        switch (this.activity.getButtonLayout()) {
            case 2:
                indices = indicesMode2;
                offsets = offsetsMode2;
                break;
            case 3:
                indices = indicesMode3;
                offsets = offsetsMode3;
                break;
            case 5:
                indices = indicesMode5;
                offsets = offsetsMode5;
                break;
            default:
                indices = indicesDefault;
                offsets = offsetsDefault;
                break;
        }

        if (FeatureDetector.hasDistinctMultitouch(activity)) {
            final float delta = 0.25f;
            final float[] shiftedOffsets = new float[offsets.length];
            for (int i = 0; i < offsets.length; i++) {
                // With distinct multitouch every offset of at least 0.25 moves 0.25 closer to
                // zero, so 0.5 becomes 0.25 and 0.25 becomes 0, while smaller offsets stay as they
                // are.
                shiftedOffsets[i] = offsets[i] >= delta ? offsets[i] - delta : offsets[i];
            }
            applyControls(newControls, processors, indices, shiftedOffsets);
        } else {
            applyControls(newControls, processors, indices, offsets);
        }
    }

    public static final Integer GAME_OVER_REASON = Integer.valueOf(1);
}
