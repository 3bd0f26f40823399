/*
 * Drives the full-edition launcher activity through its options menu, through the key assignment
 * dialog it starts for a result, and through its error handling. setUp builds and shows the
 * activity, creates its options menu into one shared RoboMenu and clears the intents started so
 * far, so each test sees only the activities it starts itself. tearDown stops any engine a test
 * left behind. visibleItems prepares the menu and encodes item visibility as a string, which the
 * menu test compares before and after a game starts.
 */
package de.peldatec.common.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import de.peldatec.mario.android.full.MobileMarioFull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The options menu, key assignment and error dialog of the launcher activity. The licence dialog
 * stays open on top; the jobs are tried behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private MobileMarioFull activity;
    /**
     * The single menu that onCreateOptionsMenu fills in setUp and that onPrepareOptionsMenu
     * updates on every visibleItems call.
     */
    private final RoboMenu menu = new RoboMenu();

    @Before
    public void setUp() {
        this.activity = Robolectric.buildActivity(MobileMarioFull.class).setup().get();
        this.activity.onCreateOptionsMenu(this.menu);
        // Without this, getNextStartedActivityForResult in the key test could return something the
        // launch itself started rather than the assignment dialog.
        shadowOf(this.activity).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // The engine may be null when no game was started; stopping a running one keeps its loop
        // from carrying into the next test.
        if (this.activity.engine != null) {
            this.activity.engine.stop();
        }
    }

    /**
     * Visibility of start, pause, resume, settings and assign keys after preparing the menu.
     */
    private String visibleItems() {
        this.activity.onPrepareOptionsMenu(this.menu);
        final StringBuilder sb = new StringBuilder();

        // Ids 1, 3, 4, 5 and 6 are start, pause, resume, settings and assign keys; each visible
        // item adds its id, each hidden one a dash, so start, settings and assign keys visible
        // gives "1--56".
        for (final int id : new int[]{1, 3, 4, 5, 6}) {
            sb.append(this.menu.findItem(id).isVisible() ? id : "-");
        }
        return sb.toString();
    }

    @Test
    public void menuStartsAGameAndOpeningItPausesUntilResume() throws Exception {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every data source gets a 60-second duration, so any music the game loads has media info;
        // the create listener collects each player the game makes, for the looping count at the
        // end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        assertEquals("1--56", visibleItems());

        // controls help already seen in this version
        this.activity.getGamePreferences().edit().putInt("ControlsExplained2", this.activity.currentVersion).commit();
        // Start runs the game off the calling thread, so the loop polls for up to 500 times 10 ms,
        // five seconds, before asserting that it runs.
        this.activity.onOptionsItemSelected(this.menu.findItem(1));
        for (int i = 0; i < 500 && !this.activity.isGameRunning(); ++i) {
            Thread.sleep(10);
        }
        assertTrue(this.activity.isGameRunning());
        // from now on the players keep to the states of a device's media player
        for (final MediaPlayer player : players) {
            shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        }

        // Preparing the menu during a game pauses it, and only resume (4) and assign keys (6) stay
        // visible.
        assertEquals("--4-6", visibleItems());
        assertTrue(this.activity.engine.isPaused());
        this.activity.onOptionsItemSelected(this.menu.findItem(4));
        assertFalse(this.activity.engine.isPaused());
        assertTrue(this.activity.isGameRunning());
        // Resume goes on with the level music, looped
        int looping = 0;
        // A player counts only if it both plays and loops, so 1 means the level music went on and
        // no second player loops with it.
        for (final MediaPlayer player : players) {
            looping += player.isPlaying() && player.isLooping() ? 1 : 0;
        }
        assertEquals(1, looping);
    }

    /**
     * Each key is sent as a down event followed by an up event, in the order given; the dialog
     * takes one button per accepted press.
     */
    private static void press(final Activity dialog, final int... keys) {
        for (final int key : keys) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    @Test
    public void assignKeysPromptsPerButtonAndStoresTheRemappedKeys() {
        this.activity.onOptionsItemSelected(this.menu.findItem(6));
        final ShadowActivity.IntentForResult started = shadowOf(this.activity).getNextStartedActivityForResult();
        // The request code matches the menu item id that opened the dialog.
        assertEquals(6, started.requestCode);

        // The dialog is built from the very intent the activity started.
        final ButtonAssignmentDialog dialog = Robolectric.buildActivity(ButtonAssignmentDialog.class, started.intent).setup().get();
        final TextView prompt = (TextView) dialog.findViewById(dialog.getResourceId("buttonText", "id"));
        final TextView error = (TextView) dialog.findViewById(dialog.getResourceId("errorText", "id"));

        assertEquals("Left", prompt.getText().toString());
        press(dialog, KeyEvent.KEYCODE_A);
        assertEquals("Left & Run", prompt.getText().toString());
        // A is already bound to Left, so a second A is refused: the prompt stays on Left & Run and
        // the error text shows.
        press(dialog, KeyEvent.KEYCODE_A);
        assertEquals("Left & Run", prompt.getText().toString());
        assertEquals(dialog.getString("msg_keyAlreadyInUse"), error.getText().toString());
        // skip leaves Left & Run unassigned
        dialog.findViewById(dialog.getResourceId("skip", "id")).performClick();
        assertEquals("Right", prompt.getText().toString());
        // Moving on to the next prompt clears the previous error.
        assertEquals("", error.getText().toString());
        // The five presses fill the remaining prompts, Right through Run; after the last one the
        // dialog finishes with RESULT_OK.
        press(dialog, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_SPACE);

        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Robolectric does not pass the dialog's result back on its own, so it is delivered by
        // hand; the activity then stores the keys and remaps its engine.
        shadowOf(this.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());

        final SharedPreferences prefs = this.activity.getGamePreferences();
        assertEquals(KeyEvent.KEYCODE_A, prefs.getInt("Key_Left", -1));
        assertEquals(KeyEvent.KEYCODE_SPACE, prefs.getInt("Key_Run", -1));
        // A skipped prompt leaves no preference entry at all, not even a placeholder.
        assertFalse(prefs.contains("Key_Left & Run"));
        assertEquals("left", this.activity.getEngine().getGameAction(KeyEvent.KEYCODE_A).getName());
        assertEquals("run", this.activity.getEngine().getGameAction(KeyEvent.KEYCODE_SPACE).getName());
    }

    @Test
    public void handleErrorShowsTheErrorAndItsDismissalEndsTheActivity() {
        this.activity.handleError(new IllegalStateException("no level"));
        // Idling the main looper runs whatever handleError posted before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals(this.activity.getString("title_error"), shadowOf(dialog).getTitle().toString());
        // The message ends with a colon and the exception's toString, class name then message.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(": java.lang.IllegalStateException: no level"));
        assertFalse(this.activity.isFinishing());
        dialog.dismiss();
        // Dismissal alone does not finish the activity; the looper must run what the dismissal
        // posted first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(this.activity.isFinishing());
    }
}
