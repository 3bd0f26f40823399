/*
 * Plays the full edition from launch through levels, deaths and the energy shield dialog, and
 * through each way of input. play() launches, selects level 1, dismisses the controls help and
 * calls takeOver. takeOver waits for the engine to run, stops it, waits until no thread is inside
 * runLoop, then sets the private running flag, so frames() alone advances the game in fixed steps.
 * The other helpers put the player onto sprites, drop it out of the level or wait for the next
 * level.
 */
package de.peldatec.mario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import de.peldatec.common.game.android.GameLoop;
import de.peldatec.common.game.android.Graphics;
import de.peldatec.common.game.android.controls.ControlButton;
import de.peldatec.common.game.android.controls.ControlDrawable;
import de.peldatec.common.game.android.controls.ControlsManager;
import de.peldatec.common.game.scene.CollisionInfo;
import de.peldatec.common.game.scene.sprite.BitmapSprite;
import de.peldatec.common.game.scene.sprite.CachedTileMap;
import de.peldatec.common.game.scene.sprite.MovableSprite;
import de.peldatec.mario.android.full.MobileMarioFull;
import de.peldatec.mario.android.sprite.Coin;
import de.peldatec.mario.android.sprite.Enemy;
import de.peldatec.mario.android.sprite.Feather;
import de.peldatec.mario.android.sprite.Flower;
import de.peldatec.mario.android.sprite.Player;
import de.peldatec.mario.android.sprite.TimedActor;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Playing the game (and the rules it rests on), started from the launcher
 * activity; its licence dialog stays open on top. Once a game runs, the test stops the engine's
 * own loop thread and runs the frames itself, as that loop does: update and tick unless paused,
 * then render.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

    private MobileMario activity;
    /**
     * The engine of the current game; takeOver replaces it after each new start.
     */
    private MobileMarioGame game;
    /**
     * The frames are rendered onto nothing: Robolectric's canvas fails on bitmaps drawn wholly
     * beyond its right edge, as the tile maps do with the column past the visible ones.
     */
    private final Graphics screen = new Graphics() {

        public void drawBitmap(final Bitmap bitmap, final float x, final float y, final Paint paint) {
        }

        public void drawRect(final float left, final float top, final float right, final float bottom, final Paint paint) {
        }

        public void drawText(final String text, final float x, final float y, final Paint paint) {
        }

        // A fixed 320 by 400 screen, so every frame lays out against the same size.
        public int getHeight() {
            return 400;
        }

        public int getWidth() {
            return 320;
        }

        public void flush() {
        }
    };

    /**
     * Runs everything posted to the main looper, such as dialogs being shown or dismissed.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void launch() {
        this.activity = Robolectric.buildActivity(MobileMarioFull.class).setup().get();
        // Idling after setup lets the dialogs posted at launch show.
        idle();
    }

    /**
     * Starts level 1 as the level dialog does, past the controls help, and takes over the loop.
     */
    private void play() throws Exception {
        launch();
        this.activity.selectLevel(0);
        idle();
        // the controls help comes first; its dismissal starts the game
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        takeOver();
    }

    /**
     * Takes over the loop of the game just started.
     */
    private void takeOver() throws Exception {
        this.game = (MobileMarioGame) this.activity.getGame();
        // Waits for up to 500 times 10 ms, five seconds, for the game to start running.
        for (int i = 0; i < 500 && !this.game.isRunning(); ++i) {
            Thread.sleep(10);
        }
        // stop only asks the loop to end; the poll below waits until no thread runs runLoop, so no
        // second loop updates the game alongside frames().
        this.game.stop();
        for (int i = 0; i < 500 && loopThreadAlive(); ++i) {
            Thread.sleep(10);
        }
        // the test is the loop now, so the engine counts as running
        final Field running = GameLoop.class.getDeclaredField("running");

        // The flag is private, so it is set by reflection.
        running.setAccessible(true);
        running.setBoolean(this.game, true);
        // the player lands on the ground
        frames(20, 33);
    }

    private static boolean loopThreadAlive() {
        // Every live thread's stack is searched for a runLoop frame.
        for (final Thread thread : Thread.getAllStackTraces().keySet()) {
            for (final StackTraceElement element : thread.getStackTrace()) {
                if ("runLoop".equals(element.getMethodName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * millis is the time each frame passes to update and tick; a paused game still renders but
     * does not advance, as in the engine's own loop.
     */
    private void frames(final int count, final long millis) {
        for (int i = 0; i < count; ++i) {
            if (!this.game.isPaused()) {
                this.game.update(millis);
                this.game.tick(millis);
            }
            this.game.render(this.screen);
        }
    }

    private MovableSprite player() {
        return this.game.getLevel().getPlayer();
    }

    /**
     * Returns the first sprite of the class in sprite list order, or null if there is none.
     */
    private MovableSprite first(final Class<?> kind) {
        for (final Object sprite : this.game.getLevel().getSprites()) {
            if (kind.isInstance(sprite)) {
                return (MovableSprite) sprite;
            }
        }
        return null;
    }

    /**
     * Puts the player onto the first sprite of the given kind, feet level with its feet, for a frame.
     */
    private MovableSprite meet(final Class<?> kind) {
        final MovableSprite target = first(kind);

        // The player gets the target's x, and a y that lines up both bottoms: with a target at y
        // 100 and 16 high and a player 32 high, the player goes to y 84.
        player().setPrecisePosition(target.getX(), target.getY() + target.getHeight() - player().getHeight());
        // One 20 ms frame lets the game handle the meeting.
        frames(1, 20);
        return target;
    }

    /**
     * Runs frames until a level other than the current one is in, or the game is over.
     */
    private void awaitNextLevel() {
        final ScrollableLayer level = this.game.getLevel();

        // At most 100 frames of 500 ms, 50 seconds of game time, so a level that never changes
        // still ends the wait.
        for (int i = 0; i < 100 && this.game.getLevel() == level && !this.game.isGameOver(); ++i) {
            frames(1, 500);
        }
    }

    private void fallOut() {
        // The player goes 600 pixels below the level's pixel height, and the next frame handles
        // the fall.
        player().setPrecisePosition(player().getX(), this.game.getLevel().getPixelHeight() + 600);
        frames(1, 20);
    }

    private SharedPreferences settings() {
        return this.activity.getSettings();
    }

    private String string(final String name) {
        return this.activity.getResourceString(name);
    }

    private static void key(final View view, final int action, final int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(action, keyCode));
    }

    /**
     * Restarts level 1 with one life and walks the player into an enemy.
     */
    private AlertDialog lastLifeHit() throws Exception {
        this.game.startLevel(0, 1, false);
        frames(20, 33);
        meet(Enemy.class);
        // The hit on the last life opens the shield dialog, which is the latest dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(final AlertDialog dialog, final int button) {
        // The looper is idled after the click so that what the click posted runs.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void keysWalkRunJumpAndDuck() throws Exception {
        play();
        final View view = (View) this.game.getDisplay();
        final Player player = (Player) player();
        // The expected speeds are fractions of 1.5 times the game's scale.
        final float speed = 1.5f * this.game.getScale();
        final int x = player.getX();

        // D is right, F right & run, P jump and L down on a QWERTY keyboard
        key(view, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D);
        frames(5, 33);
        // After five frames of walking the velocity is 0.28 times that speed.
        assertEquals(0.28f * speed, player.getVelocityX(), 1e-6);
        assertTrue(player.getX() > x);
        key(view, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_D);
        key(view, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F);
        frames(1, 33);
        // Running raises it to 0.47 times that speed, after one frame.
        assertEquals(0.47f * speed, player.getVelocityX(), 1e-6);
        key(view, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F);
        key(view, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P);
        frames(1, 33);
        // A negative y velocity means the player moves up.
        assertTrue(player.getVelocityY() < 0);
        key(view, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_P);
        // Forty frames to land again before the ducking check.
        frames(40, 33);
        // ducking stops the walk
        key(view, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D);
        key(view, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_L);
        frames(1, 33);
        assertTrue(player.isDucking());
        // Right (D) is still held, yet ducking brings the x velocity to zero.
        assertEquals(0f, player.getVelocityX(), 0f);
    }

    @Test
    public void coinsScoreAndTheStarLoadsTheNextMap() throws Exception {
        play();
        final MovableSprite coin = meet(Flower.class);

        // Meeting the Flower sprite scores 5.
        assertEquals(5, this.game.getScore());
        // The sprite leaves the list one frame after the meeting, not in the frame of the meeting.
        frames(1, 20);
        assertFalse(this.game.getLevel().getSprites().contains(coin));

        final ScrollableLayer firstLevel = this.game.getLevel();

        meet(Feather.class);
        // Meeting the Feather completes the level.
        assertTrue(this.game.isLevelCompleted());
        assertEquals(1, this.game.getLevelNumber());
        // the interlevel ad was called and the interlevel view stays hidden
        assertEquals(View.GONE, this.activity.findViewById(this.activity.getInterlevelViewId()).getVisibility());
        awaitNextLevel();
        assertNotSame(firstLevel, this.game.getLevel());
        assertFalse(this.game.isLevelCompleted());
        // the bonus of the coin went into the score on the level completed screen
        assertEquals(10, this.game.getScore());
    }

    @Test
    public void aStompedEnemyDiesAndLeavesTheLevel() throws Exception {
        play();
        final MovableSprite enemy = first(Enemy.class);
        final int x = enemy.getX();

        // the player comes near, so the enemy is in view and walks, then the player drops onto it
        player().setPrecisePosition(enemy.getX() - this.game.tilesToPixels(3), player().getY());
        frames(2, 20);
        assertTrue(enemy.getX() < x);
        // a copy of the enemy walking left shows its walking left animation
        assertEquals(0, ((Enemy) enemy.clone()).getFrameIndex());
        // The player's bottom goes 5 pixels into the enemy's top: y = enemy y minus player height
        // plus 5, a drop onto it.
        player().setPrecisePosition(enemy.getX(), enemy.getY() - player().getHeight() + 5);
        frames(1, 20);
        // The stomp scores 50.
        assertEquals(50, this.game.getScore());
        // Thirty frames of 33 ms, about one second, are enough for the dying enemy to leave the
        // list.
        frames(30, 33);
        assertFalse(this.game.getLevel().getSprites().contains(enemy));
    }

    @Test
    public void deathsRestartAtTheCheckpointUntilTheGameIsOver() throws Exception {
        // The singleton is reset first, so the award check sees only this test's achievements.
        ScoreloopManagerSingleton.reset();
        play();
        meet(Flower.class);
        meet(Feather.class);
        awaitNextLevel();
        meet(Coin.class);
        // The x where the player met the coin on the second map, the point every later death must
        // restart at.
        final int checkpoint = player().getX();
        final CachedTileMap background = this.game.getLevel().getBackgroundMap();

        meet(Enemy.class);
        // Every lost life in these tests leaves the player on layer 1 right after the hit.
        assertEquals(1, player().getLayer());
        awaitNextLevel();
        assertEquals(checkpoint, player().getX());
        // A restart at the checkpoint keeps the very same background map.
        assertSame(background, this.game.getLevel().getBackgroundMap());
        fallOut();
        awaitNextLevel();
        assertEquals(checkpoint, player().getX());
        // the last life: a fall offers no shield
        fallOut();
        // The game stops running once it is over, so frames run until then, at most 100 of them.
        for (int i = 0; i < 100 && this.game.isRunning(); ++i) {
            frames(1, 500);
        }
        idle();
        assertTrue(this.game.isGameOver());
        // The final score of 10 became the highscore, and MaxLevel records 1.
        assertEquals(10, settings().getInt("highscore", 0));
        assertEquals(1, settings().getInt("MaxLevel", 0));
        assertTrue(ScoreloopManagerSingleton.get().isAwardAchieved("de.peldatec.mario.android.levelaward1"));

        final List<String> titles = new ArrayList<String>();

        // The game over dialog and the score dialog are both shown, so all shown dialogs are
        // searched by title, not only the latest.
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
        }
        assertTrue(titles.contains(string("msg_gameOver")));
        assertTrue(titles.contains(string("title_submitScore")));
        // the score dialog tells of the new highscore
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith(string("msg_newHighscore")));
    }

    @Test
    public void lastLifeHitOffersAnEnergyShield() throws Exception {
        play();
        AlertDialog dialog = lastLifeHit();

        // The dialog pauses the game until it is answered.
        assertTrue(this.game.isPaused());
        assertEquals(string("title_useEnergyShield"), shadowOf(dialog).getTitle());
        assertEquals(string("msg_onlyAskAtHigherScore"), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        // Yes, with the ten shields of the full edition in stock
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Ten shields in stock, one used: nine left.
        assertEquals(9, settings().getInt("LiveSavers", 0));
        assertTrue(((Player) player()).hasShield());
        assertFalse(this.game.isPaused());
        // Answering clears the game's dialog field.
        assertNull(this.game.dialog);
        // the shield destroys the enemy and the player goes on
        frames(1, 20);
        final int x = player().getX();

        this.game.rightButton.press();
        frames(5, 33);
        assertTrue(player().getX() > x);
        // releaseNow lets go of the button at once, so the next hit is not walking into the enemy.
        this.game.rightButton.releaseNow();

        // No: the life is lost (layer 1) and the game goes on unpaused.
        click(lastLifeHit(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, player().getLayer());
        assertFalse(this.game.isPaused());

        // Yes with no shield left: the unpaid purchase ends with a toast, then the hit takes the life
        settings().edit().putInt("LiveSavers", 0).commit();
        dialog = lastLifeHit();
        assertEquals(string("title_buyEnergyShield"), shadowOf(dialog).getTitle());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast(string("msg_purchaseNotFinished")));
        // Right after the unfinished purchase the player is still on layer 0; the hit takes the
        // life on the next frame, layer 1.
        assertEquals(0, player().getLayer());
        frames(1, 20);
        assertEquals(1, player().getLayer());
    }

    @Test
    public void shieldDialogLeftUndecidedOrPutOffLosesTheLife() throws Exception {
        play();
        // Back closes the dialog without a decision: as "No"
        lastLifeHit().cancel();
        // The idle runs what the cancel posted before the life and the dialog field are checked.
        idle();
        assertEquals(1, player().getLayer());
        assertNull(this.game.dialog);

        click(lastLifeHit(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, player().getLayer());
        // Put off: the current score plus one is stored, so at score 0 the value is 1, and the
        // question comes back only at a higher score.
        assertEquals(this.game.getScore() + 1, settings().getInt("UseLifeSavers", 0));
        // at the same score the next last life hit asks no more
        lastLifeHit();
        // No dialog was opened, so the game never paused.
        assertFalse(this.game.isPaused());
        assertEquals(1, player().getLayer());
    }

    @Test
    public void anItemRunningOutWhileTheSpritesTickIsDroppedAfterwards() throws Exception {
        play();
        final List sprites = this.game.getLevel().getSprites();

        // a ?-block item on top of the last sprite, far from the player, moved to the front and about to run out
        this.game.spawnEnemyOn((MovableSprite) sprites.get(sprites.size() - 1));
        // The item spawned on the last sprite is appended at the end of the list; taking it off
        // and putting it in at index 0 makes it tick first.
        final TimedActor item = (TimedActor) sprites.remove(sprites.size() - 1);

        // A lifetime of 1 runs out during the next frame's tick.
        item.setLifetime(1);
        sprites.add(0, item);
        final int count = sprites.size();

        frames(1, 33);
        // In that frame the item only stops being collidable; the list keeps its size until the
        // next frame drops it.
        assertEquals(count, sprites.size());
        assertFalse(item.isCollidable());
        frames(1, 33);
        assertFalse(sprites.contains(item));
        assertEquals(count - 1, sprites.size());
    }

    @Test
    public void anEnemyTurnsAtTheRightEdgeOfTheLevel() throws Exception {
        play();
        final MovableSprite enemy = first(Enemy.class);
        // the player comes near, so the enemy is in view and walks
        player().setPrecisePosition(enemy.getX() - this.game.tilesToPixels(3), player().getY());
        frames(2, 20);
        // then it walks right close to the right edge, at 60 frames a second, less than a pixel a frame
        enemy.setVelocityX(-enemy.getVelocityX());
        // The enemy is placed 3 pixels short of the level's right edge.
        final int x = this.game.getLevel().getPixelWidth() - enemy.getWidth() - 3;

        enemy.setPrecisePosition(x, enemy.getY());
        // Twenty frames of 16 ms, about 60 a second, move it less than a pixel per frame.
        frames(20, 16);
        // More than 5 pixels left of where it started, so it turned at the edge.
        assertTrue(enemy.getX() < x - 5);
    }

    @Test
    public void pixelPerfectSpritesCollideWhereOpaquePixelsMeet() {
        final Bitmap[] rows = new Bitmap[2];

        // rows of eight pixels, the first opaque only in its last column, the second only in its first
        for (int i = 0; i < 2; ++i) {
            rows[i] = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
            // Row 0 gets its opaque pixel at column 7 - 0 = 7, and row 1 at column 7 - 7 = 0.
            rows[i].setPixel(7 - 7 * i, 0, Color.BLACK);
        }
        final BitmapSprite left = new BitmapSprite(rows[0]);

        left.setCollision(new CollisionInfo(true, 0));
        // a copy that shows the other row, as the copies of an animated sprite show other frames
        final BitmapSprite right = (BitmapSprite) left.clone();

        right.setBitmap(rows[1]);
        right.setX(7);
        // At x 7 the copy's opaque column 0 lies at x 7, on the left sprite's opaque column 7, so
        // they collide both ways.
        assertTrue(left.collidesWith(right) && right.collidesWith(left));
        // At x 6 the boxes still overlap, but the opaque pixels sit at 6 and 7, so no collision
        // either way.
        right.setX(6);
        assertFalse(left.collidesWith(right) || right.collidesWith(left));
    }

    @Test
    public void joystickPressesRunOnlyFarOut() throws Exception {
        launch();
        final MobileMarioGame game = (MobileMarioGame) this.activity.getGame();

        // At 0.6 right only; at 0.95 run as well; back at 0.6 run lets go; at -0.95, -0.6 left,
        // run and jump are all pressed.
        game.controller.onPositionChanged(0.6f, 0f);
        assertTrue(game.rightButton.isPressed());
        assertFalse(game.runButton.isPressed());
        game.controller.onPositionChanged(0.95f, 0f);
        assertTrue(game.runButton.isPressed());
        game.controller.onPositionChanged(0.6f, 0f);
        assertFalse(game.runButton.isPressed());
        assertTrue(game.rightButton.isPressed());
        game.controller.onPositionChanged(-0.95f, -0.6f);
        assertFalse(game.rightButton.isPressed());
        assertTrue(game.leftButton.isPressed() && game.runButton.isPressed() && game.jumpButton.isPressed());
    }

    @Test
    public void theButtonLayoutChosenInTheSettingsSteersTheNextGame() throws Exception {
        play();
        // the settings screen stores the d-pad layout, then the next game starts
        settings().edit().putInt("ButtonsType", 2).commit();
        // at this speed the controls load unscaled, the only images whose pixels Robolectric's legacy graphics keep
        this.game.setSpeed(1 / (this.game.getScale() * 1.5f));
        // Selecting the level starts a new game with its own loop, which must be taken over again.
        this.activity.selectLevel(0);
        idle();
        takeOver();
        final View view = (View) this.game.getDisplay();
        // Control 2 in the manager's list is the d-pad drawable, and its first bitmap's bounds
        // give its area on screen.
        final Rect dpad = ((ControlDrawable) ((ControlsManager) this.game.getControls()).getControls().get(2)).getBitmaps()[0].getBounds();
        final List<String> pressed = new ArrayList<String>();

        // scaled to the screen, the d-pad fits on it, its five pieces side by side
        assertTrue(dpad.right <= view.getWidth() && dpad.bottom <= view.getHeight());
        for (int i = 0; i < 5; ++i) {
            // Touches go to the centres of the five fifths, at 10, 30, 50, 70 and 90 percent of
            // the d-pad's width.
            final float x = dpad.left + dpad.width() * (2 * i + 1) / 10f;
            String buttons = "";

            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, dpad.centerY(), 0));
            for (final ControlButton button : new ControlButton[]{this.game.leftButton, this.game.rightButton, this.game.runButton}) {
                buttons += button.isPressed() ? button.getName() + " " : "";
            }
            pressed.add(buttons.trim());
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, dpad.centerY(), 0));
        }
        // From left to right: left and run, left, nothing in the middle, right, right and run.
        assertEquals("[left run, left, , right, right run]", pressed.toString());
        // a tap beside the d-pad lets go of nothing held, though that finger id last lifted on the d-pad
        this.game.rightButton.press();
        // A tap at 1,1, beside the d-pad, must not release right, which was pressed in code.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(this.game.rightButton.isPressed());
    }

    @Test
    public void tiltTapTargetsAndTrackballPressTheButtons() throws Exception {
        play();
        // no keyboard and no multitouch here: layout 5, steered by tilting, with two tap targets
        assertEquals(5, this.activity.getButtonLayout());
        // An orientation of 12 in the second value presses left and run; the zero event after it
        // lets them go.
        this.activity.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION), new float[]{0, 12, 0}).build());
        assertTrue(this.game.leftButton.isPressed() && this.game.runButton.isPressed());
        this.activity.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION), new float[]{0, 0, 0}).build());
        final View view = (View) this.game.getDisplay();
        // A tap on the right quarter, at 75 percent of the width, jumps; one at 25 percent presses
        // down.
        final float right = view.getWidth() * 0.75f;

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, 10, 0));
        assertTrue(this.game.jumpButton.isPressed());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, right, 10, 0));
        frames(10, 33);
        // The jump button lets go within ten frames of the finger lifting.
        assertFalse(this.game.jumpButton.isPressed());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() * 0.25f, 10, 0));
        assertTrue(this.game.downButton.isPressed());

        view.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -1, 0, 0));
        assertTrue(this.game.leftButton.isPressed());
        // A single trackball move presses left only for a time: ten frames later it is released
        // with no further event.
        frames(10, 33);
        assertFalse(this.game.leftButton.isPressed());
    }

    @Test
    public void aLaunchPastTheThresholdAsksForARating() {
        final SharedPreferences rater = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Six launches with the first one four days back: 4 * 24 * 3600 * 1000 ms is 345,600,000
        // ms.
        rater.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        launch();
        AlertDialog rate = null;

        // The rating dialog is found by title among all dialogs shown at launch.
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (string("title_rateApp").equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                rate = (AlertDialog) dialog;
            }
        }
        click(rate, DialogInterface.BUTTON_POSITIVE);
        // Accepting opens the app's store page and stores dontshowagain.
        assertEquals("market://details?id=com.dravefen.world.games", shadowOf(this.activity).getNextStartedActivity().getDataString());
        assertTrue(rater.getBoolean("dontshowagain", false));
    }
}
