/*
 * Drives the full launcher activity under Robolectric through its splash buttons, options menu
 * items and dialogs. Each test then checks the engine it starts, the stored preferences, the
 * dialogs and the toasts. setUp writes preferences before building the activity so that creation
 * reads them, and it fills a menu so items can be selected by id. A game starts on its own thread,
 * so startedGame polls until the engine runs, and tearDown stops any engine that was started.
 * Dialog results and dismissal listeners are posted to the main looper, so the tests idle it after
 * each dismissal or click before they assert.
 */
package de.peldatec.mario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.android.vending.billing.a.BillingHelper;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.ui.ChallengesScreenActivity;

import de.peldatec.mario.android.full.MobileMarioFull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity's own jobs: starting a game, levels, restored purchases, settings, highscore and about,
 * the online score and challenges. The licence dialog stays open on top; the jobs are tried behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileMarioTest {

    private MobileMario mario;
    private SharedPreferences prefs;
    /**
     * Filled by onCreateOptionsMenu in setUp, so findItem returns the ids the activity handles in
     * onOptionsItemSelected.
     */
    private final RoboMenu menu = new RoboMenu();

    @Before
    public void setUp() {
        // These default preferences are the ones the activity reads and writes, so values
        // committed before setup() are already in effect when it is created.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Canvas rendering
        this.prefs.edit().putInt("RenderingMode", 0).commit();
        // setup() takes the activity through create, start and resume, so the splash screen is
        // laid out and its buttons can be clicked.
        this.mario = Robolectric.buildActivity(MobileMarioFull.class).setup().get();
        this.mario.onCreateOptionsMenu(this.menu);
    }

    @After
    public void tearDown() {
        // engine is still null in tests that never start a game.
        if (this.mario.engine != null) {
            this.mario.engine.stop();
        }
    }

    /**
     * The ImageButtons of the splash screen, in order
     */
    private static List<ImageButton> buttons(final View view, final List<ImageButton> found) {
        // A depth-first walk in child order, so the list follows the layout: the tests take index
        // 0 as Play and the last entry as Challenges.
        if (view instanceof ImageButton) {
            found.add((ImageButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                buttons(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private boolean running() {
        return this.mario.engine != null && this.mario.engine.isRunning();
    }

    /**
     * The controls help was shown in this version already
     */
    private void helpSeen() throws Exception {
        // Stores the installed versionCode under ControlsExplained2, so Play skips the controls
        // help and starts the game at once.
        this.prefs.edit().putInt("ControlsExplained2", this.mario.getPackageManager().getPackageInfo(this.mario.getPackageName(), 0).versionCode).commit();
    }

    private MobileMarioGame startedGame() throws InterruptedException {
        // At most 500 polls of 10 ms, about five seconds, because the engine starts on its own
        // thread; the assertion below fails if it never runs.
        for (int i = 0; i < 500 && !running(); ++i) {
            Thread.sleep(10);
        }
        assertTrue(running());
        return (MobileMarioGame) this.mario.getGame();
    }

    /**
     * Play shows the controls help first; dismissing it starts level 1 (map1.txt, 40 columns).
     */
    @Test
    public void playShowsControlsHelpThenStartsLevelOne() throws Exception {
        // Index 0 of the splash buttons is Play.
        buttons(this.mario.getWindow().getDecorView(), new ArrayList<ImageButton>()).get(0).performClick();

        final AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Controls", shadowOf(help).getTitle());
        assertFalse(running());

        help.dismiss();
        // Runs the posted dismissal work that starts the game.
        shadowOf(Looper.getMainLooper()).idle();
        final MobileMarioGame game = startedGame();
        final FrameLayout container = (FrameLayout) this.mario.findViewById(this.mario.getContainerId());
        // Once the game is running, the game surface is the container's first child.
        assertTrue(container.getChildAt(0) instanceof GameSurfaceView);
        // Level 1 on screen is level number 0, built from map1.txt with 40 columns.
        assertEquals(0, game.getLevelNumber());
        assertEquals(40, game.getLevel().getColumns());
        // A normal game is mode 0; random levels use mode 2, as
        // randomLevelsAreBuiltAndUnlockNothing shows.
        assertEquals(0, this.mario.gameMode);
    }

    /**
     * The level dialog lists random levels and the unlocked levels; the chosen level starts,
     * also when the controls help comes first.
     */
    @Test
    public void levelDialogStartsAnUnlockedLevel() throws Exception {
        // MaxLevel 2 makes the level dialog offer four items; item 2 starts level number 1,
        // map2.txt with 42 columns.
        this.prefs.edit().putInt("MaxLevel", 2).commit();
        // Menu item 7 opens the level dialog.
        this.mario.onOptionsItemSelected(this.menu.findItem(7));

        final AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, shadowOf(levels).getItems().length);
        shadowOf(levels).clickOnItem(2);
        // helpSeen was not called, so the latest dialog is now the controls help, and the chosen
        // level starts only once it is dismissed.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        final MobileMarioGame game = startedGame();
        assertEquals(1, game.getLevelNumber());
        assertEquals(42, game.getLevel().getColumns());
    }

    /**
     * Position 0 of the level dialog plays random levels, which unlock no level.
     */
    @Test
    public void randomLevelsAreBuiltAndUnlockNothing() throws Exception {
        // Marks the help as seen, so clicking item 0 starts the game without a help dialog in
        // between.
        helpSeen();
        this.mario.onOptionsItemSelected(this.menu.findItem(7));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        final MobileMarioGame game = startedGame();
        assertEquals(0, game.getLevelNumber());
        // Random play keeps level number 0 and builds a 240-column level.
        assertEquals(240, game.getLevel().getColumns());
        assertEquals(2, this.mario.gameMode);
    }

    /**
     * Billing setup at start restores nothing the stand-in does not own; an owned pack is
     * consumed and credited on top of the default stock.
     */
    @Test
    public void restoredPurchasesAreCredited() {
        // Fresh preferences: nothing is credited before billing setup has run.
        assertFalse(this.prefs.contains("LiveSavers"));

        // Marks the 25 pack as owned before a second activity is built, so the billing setup of
        // that activity finds it.
        BillingHelper.grantOwned("de.project.mario.android.livesavers25");
        Robolectric.buildActivity(MobileMarioFull.class).setup();
        // 10 is the default stock and 25 comes from the consumed pack.
        assertEquals(10 + 25, this.prefs.getInt("LiveSavers", 0));
    }

    /**
     * Menu item 5 opens the settings screen for request 5; it stores the lists as ints and a
     * changed full screen mode gives the restart toast.
     */
    @Test
    public void settingsScreenStoresIntsAndAsksForRestart() {
        this.mario.onOptionsItemSelected(this.menu.findItem(5));
        // Robolectric records the intent instead of starting the activity, so the request code and
        // target can be read here.
        final ShadowActivity.IntentForResult request = shadowOf(this.mario).getNextStartedActivityForResult();
        assertEquals(5, request.requestCode);
        assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());

        // Built from the very intent the launcher sent.
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        ((CheckBoxPreference) settings.findPreference("FullScreenMode")).setChecked(true);
        // choose "Tilt" in the button layout list
        settings.getPreferenceScreen().onItemClick(null, null, 2, 0);
        // Position 2 of the preference screen opened this list dialog.
        final AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Item 3 of the list is stored as ButtonsType 5, so the stored int comes from the list's
        // values, not from the item position.
        shadowOf(list).clickOnItem(3);
        // the list posts its dismissal to its window
        list.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, this.prefs.getInt("ButtonsType", 0));
        // The settings screen reports RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Delivers the result to the launcher as the answer to request 5.
        shadowOf(this.mario).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // This toast comes from the changed FullScreenMode checkbox.
        assertEquals("Please restart the game to apply this setting.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The game's menu shows the highscore and the about dialog with the version.
     */
    @Test
    public void menuShowsHighscoreAndAbout() {
        // Menu item 2 reads this stored value and shows it as the whole dialog message.
        this.prefs.edit().putInt("highscore", 1234).commit();
        this.mario.onOptionsItemSelected(this.menu.findItem(2));
        assertEquals("1234", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        this.mario.onOptionsItemSelected(this.menu.findItem(8));
        // Menu item 8 is the about dialog, and its message includes the version.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("version 1.0"));
    }

    /**
     * After a counted game, dialog 12 submits the score online and its rank is toasted; the
     * challenges button opens the challenges screen.
     */
    @Test
    public void scoreDialogSubmitsScoreAndChallengesOpen() throws Exception {
        final List<ImageButton> splash = buttons(this.mario.getWindow().getDecorView(), new ArrayList<ImageButton>());
        // The last splash button is Challenges, which starts the challenges screen.
        splash.get(splash.size() - 1).performClick();
        assertEquals(ChallengesScreenActivity.class.getName(), shadowOf(this.mario).getNextStartedActivity().getComponent().getClassName());

        ScoresController.reset();
        helpSeen();
        splash.get(0).performClick();
        final MobileMarioGame game = startedGame();
        // Adds the bonus that makes the total score 500 in the dialog checked below.
        game.collectBonus();
        // the game thread ends the game
        final Thread end = new Thread(game::stop);
        // Ends the game from another thread, like the game thread does, and joins it so the end is
        // complete before the looper is idled.
        end.start();
        end.join();
        // The score dialog is posted to the main thread and appears only when the looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        final AlertDialog score = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(score).getMessage().toString().startsWith("New highscore! Total score: 500"));
        // The positive button submits the score online; its rank toast is posted and shows after
        // the idle below.
        score.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New high score at rank 1!", ShadowToast.getTextOfLatestToast());
    }
}
