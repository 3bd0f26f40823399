/*
 * Activity that hosts the game and fills the GameActivity hooks with layouts, resource ids,
 * controls and the engine. onCreate starts the billing setup. createEngine builds a
 * MobileMarioGame with its highscore listener, and onGameReady reads the chosen level from
 * pendingData, starts it and runs the engine on its own thread. Menu ids 7, 2 and 8 open the level
 * list, the highscore and the about dialog. Dialog ids 2, 4 and 12 are built once in
 * onCreateDialog, and 2 and 12 get the current score in onPrepareDialog each time they are shown.
 */
package de.peldatec.mario.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.vending.billing.a.BillingHelper;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;

import de.peldatec.common.game.android.GameActivity;
import de.peldatec.common.game.android.GameLoop;

import java.io.IOException;
import java.util.Map;

/**
 * Activity of Mobile Mario: splash screen, menus, dialogs and the game itself.
 */
public class MobileMario extends GameActivity {

    /**
     * Default rendering mode: 1 (OpenGL) from Honeycomb on, 0 (Canvas) before.
     */
    static int defaultRenderingMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 1 : 0;
    /**
     * true for the restricted edition; the full edition clears it after onCreate
     */
    protected boolean limited = true;
    /**
     * set when the last counted game brought a new highscore
     */
    boolean newHighscore = false;
    /**
     * game mode: 0 for the fixed levels, 2 for random levels, which unlock no level
     */
    int gameMode = 0;
    /**
     * billing helper that buys and restores Energy Shields
     */
    BillingHelper scoreloopClient;
    /**
     * credits the Energy Shields found in the inventory
     */
    final InventoryQueryListener billingHelper = new InventoryQueryListener(this);
    /**
     * adds consumed Energy Shields to the stock
     */
    final LiveSaverPurchaseListener purchaseObserver = new LiveSaverPurchaseListener(this);
    /**
     * the engine, set where it is created
     */
    GameLoop gameLoop;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Android requires the superclass onCreate to run first; skipping it makes the activity
        // fail with SuperNotCalledException.
        super.onCreate(savedInstanceState);

        // restore Energy Shields bought earlier but not yet credited
        this.scoreloopClient = new BillingHelper(this);
        // The same BillingHelper is used later by requestPurchase, so purchases depend on onCreate
        // having run. The setup listener receives this activity so it can reach these fields.
        this.scoreloopClient.startSetup(new BillingSetupListener(this));
    }

    /**
     * Get the number of Energy Shields owned before any purchase
     *
     * @return default stock of Energy Shields
     */
    protected int getAdGroup() {
        // Fixed at 3; being protected, a subclass can change the starting stock.
        return 3;
    }

    /**
     * Get the preferences holding settings, highscore, unlocked levels and Energy Shields
     *
     * @return the preferences of the game
     */
    SharedPreferences getSettings() {
        return getPrefs();
    }

    /**
     * Get the game engine
     *
     * @return the engine
     */
    GameLoop getGame() {
        return getEngine();
    }

    /**
     * Get the default button layout of this device
     *
     * @return 2 for multitouch, 5 without keyboard (tilt steering), 0 else
     */
    int getButtonsType() {
        // Delegates to GameActivity; code 5 is the layout that onGameReady and TouchController
        // treat as tilt steering with tap targets.
        return detectInputMode();
    }

    /**
     * Get a resource id by its name
     *
     * @param name resource name
     * @param type resource type, e.g. "string"
     * @return resource id, 0 if there is none
     */
    protected int lookupResource(final String name, final String type) {
        // Returns 0 for a missing resource, so every id getter below yields 0 instead of failing
        // when a name is absent.
        return getResourceId(name, type);
    }

    /**
     * Store the selected level number and start the game.
     *
     * @param level number of the level to start, -1 for random levels
     */
    void selectLevel(final Integer level) {
        // Any value goes to startGame unchanged; onGameReady later turns a negative level into
        // random mode on level 0.
        startGame(level);
    }

    /**
     * Buy a pack of Energy Shields
     *
     * @param sku product id of the pack
     */
    void requestPurchase(final String sku) {
        this.scoreloopClient.d();
        // 10001 is the request code handed to the purchase flow, and the finish listener is bound
        // to this activity.
        this.scoreloopClient.launchPurchaseFlow(this, sku, 10001, new PurchaseFinishedListener(this));
    }

    /**
     * Open the options menu
     */
    void openMenu() {
        showGameMenu();
    }

    /**
     * Check if the given activity holds resources to release before the process ends
     *
     * @param mario activity to check
     * @return true if a game engine exists
     */
    public static boolean needsCleanup(final MobileMario mario) {
        // Static and null-checked so callers can ask before calling cleanup, which is only
        // worthwhile once an engine exists.
        return mario.engine != null;
    }

    /**
     * Stop the game and release its audio
     *
     * @param mario activity to clean up
     */
    public static void cleanup(final MobileMario mario) {
        mario.stopEngine();
    }

    @Override
    protected GameLoop createEngine() {
        // the game is laid out for 1024 pixels of width
        final int density = getResources().getDisplayMetrics().widthPixels;

        try {
            // The screen width in pixels is passed as density, together with the factor 1.5. The
            // constructor declares IOException, which is rethrown unchecked so engine creation
            // fails instead of returning null.
            final MobileMarioGame game = new MobileMarioGame(this, density, 1.5f);

            // The highscore listener is registered before the engine is handed out, so it is in
            // place before any level starts.
            game.addListener(new HighscoreListener(this, game));
            // The game is kept in gameLoop as well as returned to the base class.
            this.gameLoop = game;
            return game;
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onGameReady() {
        // the level chosen in the level dialog, -1 for random levels, otherwise the first level
        final int level = this.pendingData instanceof Integer ? ((Integer) this.pendingData).intValue() : 0;
        final MobileMarioGame game = (MobileMarioGame) getEngine();

        // Example: pendingData -1 gives gameMode 2 and startLevel(0, 3, true); pendingData 4 gives
        // mode 0 and startLevel(4, 3, false); null or any non-Integer gives mode 0 and
        // startLevel(0, 3, false).
        this.gameMode = level < 0 ? 2 : 0;
        // the on-screen controls of the button layout chosen in the settings
        game.initButtonLayout();
        // An IOException from starting the level is turned into an unchecked exception, as in
        // createEngine.
        try {
            // three lives; an Energy Shield may save the last one
            game.startLevel(Math.max(0, level), 3, level < 0);
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
        // without left and right buttons, the player steers by tilting
        setInputEnabled(getButtonLayout() == 5);
        // The engine is a Runnable. Its thread starts only after the layout, level and input mode
        // are set.
        new Thread(game).start();
    }

    @Override
    protected String[] getButtonNames() {
        // A new array is returned on every call, so a caller may change it without affecting later
        // calls.
        return new String[]{"Left", "Left & Run", "Right", "Right & Run", "Jump", "Down", "Run"};
    }

    /**
     * Casts engine to MobileMarioGame, so this relies on createEngine having already set it.
     */
    @Override
    protected void loadButtonAssignments(final Map buttonAssignments) {
        ((MobileMarioGame) this.engine).setControlMapping(buttonAssignments);
    }

    @Override
    public int getLayoutId() {
        // Every layout and view id here is looked up by name at run time; a name missing from the
        // resources gives 0.
        return getResourceId("main", "layout");
    }

    @Override
    public int getContainerId() {
        return getResourceId("game_container", "id");
    }

    @Override
    public int getFallbackViewId() {
        return getResourceId("ad_container", "id");
    }

    @Override
    public int getInterlevelViewId() {
        return getResourceId("interlevel", "id");
    }

    @Override
    public int getHideableViewId() {
        // This is the same id as getInterlevelViewId, so the hideable view and the interlevel view
        // are one view.
        return getResourceId("interlevel", "id");
    }

    @Override
    protected int getSplashImageId() {
        return getResourceId("splash", "drawable");
    }

    @Override
    protected int getIconResource() {
        return getResourceId("icon", "drawable");
    }

    @Override
    protected String getUrlFullVersion() {
        return "market://details?id=" + getPackageName();
    }

    @Override
    protected int getFeatureLayoutId() {
        // 0 here means no feature layout; getFeatureFlags likewise returns no flags.
        return 0;
    }

    @Override
    protected int getFeatureFlags() {
        return 0;
    }

    @Override
    protected View createGameView() {
        // The engine's display is cast to View, so the engine from createEngine must provide a
        // View as its display.
        return (View) getEngine().getDisplay();
    }

    /**
     * The game screen needs nothing beyond its views.
     */
    @Override
    protected void onViewsAttached() {
    }

    @Override
    protected void addSplashButtons(final LinearLayout buttons) {
        // The base buttons are added first, so the menu and challenges buttons follow them in the
        // row.
        super.addSplashButtons(buttons);

        final ImageButton menuButton = new ImageButton(this);

        menuButton.setImageResource(getResourceId("icon_menu", "drawable"));
        menuButton.setOnClickListener(new MenuClickListener(this));
        buttons.addView(menuButton);

        final ImageButton challengesButton = new ImageButton(this);

        challengesButton.setImageResource(getResourceId("icon_challenges", "drawable"));
        challengesButton.setOnClickListener(new ChallengesClickListener(this));
        buttons.addView(challengesButton);
    }

    @Override
    protected void showSettings() {
        // Request code 5. SettingsActivity sets RESULT_OK as soon as it is created, so that result
        // comes back however the screen is left.
        startActivityForResult(new Intent(this, SettingsActivity.class), 5);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Base items are created first. Android sorts items by order value, so level selection
        // (order 2) comes near the top, and highscore (56) and about (57) come near the end.
        final boolean result = super.onCreateOptionsMenu(menu);

        menu.add(Menu.NONE, 7, 2, getStringRes("menu_selectLevel"));
        menu.add(Menu.NONE, 2, 56, getStringRes("menu_highscore"));
        menu.add(Menu.NONE, 8, 57, getStringRes("menu_about"));

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Item 1 is not added here, so it comes from the base menu; the level item copies its
        // visibility on every preparation.
        final boolean result = super.onPrepareOptionsMenu(menu);

        // a level can be selected whenever a game can be started
        menu.findItem(7).setVisible(menu.findItem(1).isVisible());

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the three ids added above are handled here; every other id, including 1, goes to
        // the base class.
        switch (item.getItemId()) {
            case 7:
                showLevelDialog();
                return true;
            case 2:
                showHighscore();
                return true;
            case 8:
                showAboutDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Show the list of random levels and all unlocked levels
     */
    private void showLevelDialog() {
        // Example: MaxLevel 3 gives five entries, index 0 for random levels and indexes 1 to 4
        // labelled with levels 1 to 4. With no MaxLevel stored there are two entries.
        final String[] levels = new String[getSettings().getInt("MaxLevel", 0) + 2];

        levels[0] = getStringRes("msg_randomLevels");
        for (int i = 1; i < levels.length; ++i) {
            levels[i] = String.format(getStringRes("msg_levelX"), i);
        }
        // The list is rebuilt and shown through a new builder on every call, so a newly unlocked
        // level appears at once. DialogClickListener receives the tapped index.
        new AlertDialog.Builder(this).setTitle(getStringRes("title_selectLevel")).setItems(levels, new DialogClickListener(this)).show();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Managed dialogs are created once per id and then reused. The empty messages of ids 2 and
        // 12 are placeholders that onPrepareDialog fills before each showing.
        switch (id) {
            case 2:
                // game over
                return new AlertDialog.Builder(this).setTitle(getStringRes("msg_gameOver")).setMessage("").setPositiveButton(android.R.string.ok, null).create();
            case 4:
                // all levels played
                return new AlertDialog.Builder(this).setTitle(getStringRes("msg_congratulations")).setMessage(getStringRes("msg_gameFinished")).setPositiveButton(android.R.string.ok, null).create();
            case 12:
                // offer to submit the score online
                return new AlertDialog.Builder(this).setTitle(getStringRes("title_submitScore")).setMessage("")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // One session lookup supplies the same user to both the observer
                                // and the score.
                                final Session session = Session.getCurrentSession();

                                // The integer score is boxed as a Double for the Score model and
                                // submitted for the session's user.
                                new ScoresController(new ScoreSubmitObserver(MobileMario.this, session.getUser())).submitScore(new Score(Double.valueOf(((MobileMarioGame) getEngine()).getScore()), session.getUser()));
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).create();
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        // Example: with a score of 5300 and newHighscore set, dialog 12 shows the new highscore
        // text, a space, the total score label with 5300, then on a new line the submit question.
        // Dialog 2 shows only the label and 5300.
        super.onPrepareDialog(id, dialog);

        // the score changes from game to game
        if (id == 2 || id == 12) {
            final String score = getStringRes("msg_totalScore") + " " + ((MobileMarioGame) getEngine()).getScore();

            ((AlertDialog) dialog).setMessage(id == 2 ? score : (this.newHighscore ? getStringRes("msg_newHighscore") + " " : "") + score + "\n" + getStringRes("msg_submitScore"));
        }
    }
}
