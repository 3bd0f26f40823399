package de.peldatec.common.game.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.peldatec.common.android.ActivityExt;
import de.peldatec.common.android.FeatureDetector;
import de.peldatec.common.android.MessageDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Activity that is shown when the game is running.
 *
 */
public abstract class GameActivity extends ActivityExt implements SensorEventListener {

    // <editor-fold defaultstate="collapsed" desc="properties">
    /**
     * has the game been paused?
     */
    protected boolean wasPaused = false;
    /**
     * Are ads supported and shown?
     */
    protected boolean adSupported = false;
    /**
     * Visibility of the in-game overlay
     */
    private int overlayVisibility = View.VISIBLE;
    /**
     * an object to pass to the game when it is started
     */
    protected Object pendingData = null;
    /**
     * Display engine used
     */
    public GameLoop engine = null;
    /**
     * SensorManager for listening to the orientation sensor
     */
    private SensorManager sensorManager = null;
    /**
     * View shown before the game is started
     */
    protected View splashView = null;
    /**
     * Last opened content view
     */
    protected View contentView = null;
    /**
     * Current device configuration
     */
    protected Configuration configuration = null;
    /**
     * Do we use full screen mode?
     */
    private boolean fullScreen;
    /**
     * Version code of the app; the welcome and controls messages are shown once per version
     */
    protected int currentVersion = 0;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="isAdSupported">
    /** 
     * Does the game show ads?
     * @return true if ads are supported, false otherwise
     */
    public boolean isAdSupported() {
        return this.adSupported;
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="methods">
    /**
     * Creates the game display engine.
     * Subclasses provide their custom engine to the GameActivity.
     * @return the created engine
     */
    protected abstract GameLoop createEngine();

    /**
     * Get the layout which is handled by the current instance of the activity
     * @return  layout id
     */
    public abstract int getLayoutId();

    /**
     * Get the id of the view that displays the ads
     * @return  ad view id
     */
    public abstract int getFallbackViewId();

    /**
     * Get the id of the view that displays the game
     * @return  container view id
     */
    public abstract int getContainerId();

    /**
     * Called when the game is ready to be run.
     * The activity should instruct the engine to start
     * the game and leave the control to the engine's main thread.
     */
    protected abstract void onGameReady();

    /**
     * Asks the user to assign the game's virtual buttons to keys on the device.
     */
    private void startButtonAssignment() {
        // we show a dialog that allows the user to go through all the buttons of the game
        // and press the keys he wants to use for them
        final Intent intent = new Intent();

        // Request code 6 is the same number as the assign-keys menu item and is handled in
        // onActivityResult case 6.
        intent.setClass(this, ButtonAssignmentDialog.class);
        // pass a list of button names to the dialog
        intent.putExtra(ButtonAssignmentDialog.class.getPackage().getName() + ".buttons", this.getButtonNames());
        this.startActivityForResult(intent, 6);
    }

    /**
     * Get a list of action names to which new button assignments can be done.
     * @return list of action names as a String array
     */
    protected abstract String[] getButtonNames();

    /**
     * Stops the engine and releases the audio engine
     */
    protected void stopEngine() {
        try {
            this.engine.stop();
            // Audio is not released if stop() throws first.
            this.engine.getAudio().releaseAudio();
        } catch (Exception e) {
            // may not have been created yet
        }
    }

    /**
     * Simple help on the controls
     * @return      help text for controls
     */
    protected String buildControlsHelp() {
        // describe the controls of the game
        List<Integer> actionKeys;
        
        try {
            // If the engine or its key list is unavailable, an empty list gives the plain controls
            // message.
            actionKeys = this.getEngine().getActionKeys();
        } catch (Exception e) {
            actionKeys = new ArrayList<Integer>();
        }

        String help;

        // Keys are listed only when actions exist, the msg_keyboard string exists, and the device
        // reports dpad or undefined navigation or has some hardware keyboard.
        if (!actionKeys.isEmpty() && null != this.getStringRes("msg_keyboard") && (this.configuration.navigation == Configuration.NAVIGATION_DPAD || this.configuration.navigation == Configuration.NAVIGATION_UNDEFINED || this.configuration.keyboard != Configuration.KEYBOARD_NOKEYS)) {
            final SparseArray specialKeyNames = new SparseArray();

            specialKeyNames.put(KeyEvent.KEYCODE_DPAD_LEFT, "DPad Left");
            specialKeyNames.put(KeyEvent.KEYCODE_DPAD_RIGHT, "DPad Right");
            specialKeyNames.put(KeyEvent.KEYCODE_DPAD_UP, "DPad Up");
            specialKeyNames.put(KeyEvent.KEYCODE_DPAD_DOWN, "DPad Down");

            // Devices whose model starts with "R800" get face-button names for these key codes
            // instead of "DPad Center".
            if (Build.MODEL.startsWith("R800")) {
                specialKeyNames.put(KeyEvent.KEYCODE_BUTTON_Y, "Triangle Button");
                specialKeyNames.put(KeyEvent.KEYCODE_DPAD_CENTER, "Cross Button");
                specialKeyNames.put(KeyEvent.KEYCODE_BUTTON_X, "Square Button");
            } else {
                specialKeyNames.put(KeyEvent.KEYCODE_DPAD_CENTER, "DPad Center");
            }

            final StringBuilder keyList = new StringBuilder();
            // Keys without a special name fall back to the label printed on the built-in keyboard.
            final KeyCharacterMap kcm = KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);

            // add all availabe keys
            for (int i = 0; i < actionKeys.size(); ++i) {
                // Each entry is a key code, and getGameAction(key) is expected to return the
                // action for it.
                final Integer key = actionKeys.get(i);
                final String actionName = this.getEngine().getGameAction(key).getName();

                // convert text to resource name
                final String caption = actionName.toLowerCase();
                final StringBuilder resName = new StringBuilder();

                for (int j = 0; j < caption.length(); ++j) {
                    final char c = caption.charAt(j);

                    if (Character.isLetter(c) || c == '_') {
                        resName.append(c);
                    }
                }

                String name;

                if (this.getStringRes("btn_" + resName.toString()) != null) {
                    name = this.getStringRes("btn_" + resName.toString());
                } else {
                    name = actionName;
                }


                // get the name of the key if known, for unknown keys fall back to a representation
                final String entry = "'" + (null != specialKeyNames.get(key.intValue()) ? specialKeyNames.get(key.intValue()) : Character.valueOf(kcm.getDisplayLabel(key.intValue()))) + "' => " + name;

                // Entries are joined with ", ", so two keys give "'DPad Left' => Left, 'DPad
                // Right' => Right".
                if (keyList.length() < 1) {
                    keyList.append(entry);
                } else {
                    keyList.append(", " + entry);
                }
            }

            // "%1" in msg_keyboard is replaced by the joined key list and appended after
            // msg_controls.
            help = this.getStringRes("msg_controls") + " " + this.getStringRes("msg_keyboard").replace("%1", keyList.toString());
        } else {
            help = this.getStringRes("msg_controls");
        }

        return help;
    }

    /**
     * Get the scale type used for images
     *
     * @return image scale type
     */
    protected ImageView.ScaleType getImageScaleType() {
        return ImageView.ScaleType.FIT_CENTER;
    }

    /**
     * Get the identifier for the feature layout
     *
     * @return feature layout identifier
     */
    protected abstract int getFeatureLayoutId();

    /**
     * Get the flags for the features this activity uses
     *
     * @return feaure flags
     */
    protected abstract int getFeatureFlags();

    /**
     * Create and initialize the view that presents the game
     *
     * @return created game view
     */
    protected abstract View createGameView();

    /**
     * Can be implemented by subclasses to do additional initialization after the views have been attached.
     */
    protected abstract void onViewsAttached();

    /**
     * Get the id of the view shown between levels
     *
     * @return interlevel view id
     */
    public abstract int getInterlevelViewId();

    /**
     * Get the id of the view hidden when the next level starts
     *
     * @return hideable view id
     */
    public abstract int getHideableViewId();

    /**
     * Get the drawable shown on the splash screen
     *
     * @return splash image resource id
     */
    protected abstract int getSplashImageId();

    /**
     * Get the market URL of the full version
     *
     * @return URL of the full version
     */
    protected abstract String getUrlFullVersion();

    /**
     * Get the drawable of the game icon
     *
     * @return icon resource id
     */
    protected abstract int getIconResource();

    /**
     * Show the game's settings screen, whose result is handled with request code 5
     */
    protected abstract void showSettings();

    /**
     * Get the background color of the splash screen
     *
     * @return ARGB color
     */
    protected int getSplashBackgroundColor() {
        return Color.BLACK;
    }

    /**
     * Get the scale type of the splash image
     *
     * @return image scale type
     */
    protected ImageView.ScaleType getSplashScaleType() {
        return getImageScaleType();
    }

    /**
     * Adds the buttons of the splash screen
     *
     * @param buttons layout to which the buttons should be added
     */
    protected void addSplashButtons(final LinearLayout buttons) {
        addControlButtons(buttons);
    }

    /**
     * Open the game menu
     */
    protected void showGameMenu() {
        openOptionsMenu();
    }

    /**
     * Continues the game start that the controls help interrupted
     *
     * @param data object passed to the game engine
     */
    protected void continueGameStart(final Object data) {
        startGame(data);
    }

    /**
     * Enable or disable input from the sensors
     *
     * @param enable true to pass sensor input to the engine
     */
    protected void setInputEnabled(final boolean enable) {
        if (null != this.engine) {
            this.engine.setInputEnabled(enable);
        }
    }

    /**
     * Get the screen size of the device
     *
     * @return screen layout size, 0 undefined, 1 small, 2 normal, 3 large, 4 xlarge
     */
    protected int getScreenSize() {
        return getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Get the preferences of the game
     *
     * @return preferences
     */
    public SharedPreferences getGamePreferences() {
        return getPrefs();
    }

    /**
     * Get the chosen layout of the on-screen buttons
     *
     * @return button layout, by default the one for the device's input mode
     */
    public int getButtonLayout() {
        return getPrefs().getInt("ButtonsType", detectInputMode());
    }

    /**
     * Can be overridden by subclasses to set the visibility of the in-game overlay
     *
     * @param visibility overlay visibility
     */
    protected void setOverlayVisibility(int visibility) {
        this.overlayVisibility = visibility;
    }

    /**
     * Gets the text to display when prompting the user to really exit.
     *
     * @return exit message
     */
    protected String getExitMessage() {
        return this.getStringRes("msg_reallyExit");
    }

    /**
     * Adds buttons for controlling the game to the provided linear layout
     *
     * @param linearLayout layout to which the buttons should be added
     */
    protected void addControlButtons(LinearLayout linearLayout) {
        final ImageButton startButton = new ImageButton(this);

        startButton.setImageResource(getResourceId("icon_play", "drawable"));
        startButton.setOnClickListener(new GameActionClickListener(this));
        linearLayout.addView(startButton);

        final ImageButton helpButton = new ImageButton(this);

        helpButton.setImageResource(getResourceId("icon_help", "drawable"));
        helpButton.setOnClickListener(new MoreAppsClickListener(this));
        linearLayout.addView(helpButton);

        final ImageButton settingsButton = new ImageButton(this);

        settingsButton.setImageResource(getResourceId("icon_settings", "drawable"));
        settingsButton.setOnClickListener(new GameMenuClickListener(this));
        linearLayout.addView(settingsButton);
    }

    /**
     * Starts the actual game.
     *
     * @param  data an arbitrary object passed to the game engine
     */
    protected void startGame(final Object data) {
        // A running engine is stopped before a new game is set up.
        if (this.isGameRunning()) {
            // make sure we stop the current game - just to be safe
            this.stopEngine();
        }

        // show controls message box only when the user hasn't seen it yet
        final SharedPreferences prefs = this.getPrefs();

        // show the controls on the first game start
        if (prefs != null && prefs.getInt("ControlsExplained2", 0) < currentVersion) {
            // The current version is stored before the dialog shows, so the controls help appears
            // once per currentVersion. The game is not started on this path; data goes to the
            // dismiss listener.
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("ControlsExplained2", currentVersion);
            editor.commit();

            final Dialog dialog = MessageDialogs.showMessage(this, this.getStringRes("title_controls"), buildControlsHelp());

            dialog.setOnDismissListener(
                    new DismissListener(this, data));
        } else {
            // do we have to be online? if yes, make sure we have the network connectivity
            if (this.requiresInternet() && !this.isOnline()) {
                MessageDialogs.showMessage(this, this.getStringRes("title_error"), this.getStringRes("msg_noInternetConnection"));
            } else {
                try {
                    // we don't have to create the main screen again if it has been
                    // already created before
                    if (null != this.contentView) {
                        // A content view inflated earlier is reused, so the game view and controls
                        // are not added twice.
                        this.setContentView(this.contentView);
                    // if the game container is still part of the view hierarchy
                    // then we don't have to create it again
                    } else if (this.findViewById(this.getContainerId()) == null) {
                        // Inflation only happens when the container is not found, so an existing
                        // hierarchy keeps its views.
                        this.contentView = View.inflate(this, this.getLayoutId(), null);
                        this.setContentView(this.contentView);

                        // hide the ads container when we have no ads
                        if (!this.isAdSupported()) {
                            final View fallbackView = findViewById(this.getFallbackViewId());

                            if (fallbackView != null) {
                                fallbackView.setVisibility(View.GONE);
                            }
                        }

                        // add the game screen and the control elements to the container

                        final FrameLayout container = (FrameLayout) this.findViewById(this.getContainerId());

                        // The game view is added first. FrameLayout draws later children on top,
                        // so the controls overlay it.
                        container.addView(this.createGameView());

                        // add the view of the input controls only if needed
                        if (this.getEngine().getControls() instanceof View) {
                            // Only controls that are Views are added, filling the whole container.
                            container.addView((View) this.getEngine().getControls(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                        }

                        this.onViewsAttached();
                    }

                    // show or hide the in-game buttons according to the overlay visibility
                    if (this.getEngine().getControls() instanceof View) {
                        ((View) this.getEngine().getControls()).setVisibility(this.getOverlayVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }

                    // Must be set before onGameReady(), which is where subclasses start the
                    // engine. The in-game controls above are shown only when the overlay is not
                    // visible.
                    this.pendingData = data;

                    this.onGameReady();
                } catch (Throwable e) {
                    // Catches Throwable, so layout or engine errors end up in handleError rather
                    // than crashing the activity.
                    this.handleError(e);
                }
            }
        }
    }

    /**
     * Get the current overlay visibility
     * @return overlay visibility
     */
    public int getOverlayVisibility() {
        return this.overlayVisibility;
    }

    /**
     * Show the application's about dialog
     */
    @Override
    public void showAboutDialog() {
        String version;

        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            // An empty version is used if the package info cannot be read.
            version = "";
        }

        // The ad-supported text, with the full-version URL filled in, appears only when ads are
        // supported. Otherwise #ADSUPPORTED# becomes empty.
        final String link = isAdSupported() ? this.getStringRes("msg_adSupported").replaceFirst("#URL_FULL_VERSION#", this.getUrlFullVersion()) : "";

        MessageDialogs.showMessage(
                this,
                this.getStringRes("title_about"),
                this.getStringRes("msg_about").replaceFirst("#VERSION#", version).replaceFirst("#ADSUPPORTED#", link));
    }

    /**
     * Returns the game engine.
     * The engine is created only on the first call.
     *
     * @return game engine
     */
    public GameLoop getEngine() {
        // Synchronized so concurrent callers create the engine only once.
        synchronized (this) {
            if (null == this.engine) {
                try {
                    this.engine = createEngine();
                } catch (Throwable ex) {
                    // If createEngine() fails, engine stays null and the method returns null. The
                    // next call tries again.
                    this.handleError(ex);
                }

                // load any custom button assignments
                try {
                    // Stored assignments are loaded only if the first button name has a stored
                    // key.
                    if (this.getPrefs().contains("Key_" + this.getButtonNames()[0])) {
                        final Hashtable buttonAssignments = new Hashtable();

                        for (int i = 0; i < this.getButtonNames().length; ++i) {
                            // Key code maps to button name, the same direction as the dialog
                            // result. Missing keys read as -1, so several missing names collide on
                            // -1 and only the last is kept.
                            buttonAssignments.put(this.getPrefs().getInt("Key_" + this.getButtonNames()[i], -1), this.getButtonNames()[i]);
                        }

                        this.loadButtonAssignments(buttonAssignments);
                    }
                } catch (Exception e) {
                }
            }

            return this.engine;
        }
    }

    /**
     * Loads button assignments from a hashtable after having changed them.
     *
     * @param buttonAssignments assignments from key codes to action codes
     */
    protected abstract void loadButtonAssignments(Map buttonAssignments);

    /**
     * Selects the preferred input mode for the game
     *
     * @return input mode
     */
    protected int detectInputMode() {
        final int result;

        // the device supports multi-touch
        if (FeatureDetector.hasMultitouch(this) || FeatureDetector.hasDistinctMultitouch(this)) {
            // Multi-touch takes precedence over any keyboard the device has.
            result = 2;
        // the device has neither a QWERTY nor a 12-key keyboard
        } else if (this.configuration.keyboard != Configuration.KEYBOARD_QWERTY && this.configuration.keyboard != Configuration.KEYBOARD_12KEY) {
            result = 5;
        // the device has a hardware keyboard
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * Specifies if the game needs access to the internet
     * @return      {@code true} if there must be an internet connection, {@code false} otherwise
     */
    protected boolean requiresInternet() {
        return false;
    }

    /**
     * Shows the current highscore
     */
    protected void showHighscore() {
        MessageDialogs.showMessage(this, this.getStringRes("title_highscore"), Integer.toString(this.getPrefs().getInt("highscore", 0)));
    }

    /**
     * Called when a sensor value has changed
     *
     * @param event sensor event
     * @see SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
     */
    public void onSensorChanged(SensorEvent event) {
        // pass orientation changes to the engine while the game is running and accepts input
        if (this.isGameRunning() && this.getEngine().isInputEnabled() && event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // Orientation events reach the engine only while the game runs and input is enabled.
            this.getEngine().onSensorChanged(event);
        }
    }

    /**
     * Not used
     *
     * @see SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Called with the result of some activity call
     *
     * @param requestCode ID of the activity that was called
     * @param resultCode result of the activity call
     * @param data result data
     * @see Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The result of ButtonAssignmentDialog, started with request code 6.
                case 6:
                    // get the button assignments from the dialog after the user has finished
                    final Hashtable buttonAssignments = new Hashtable((Map) data.getSerializableExtra(ButtonAssignmentDialog.class.getPackage().getName() + ".buttonAssignments"));

                    // The assignments are applied first, then saved under "Key_<button name>" so
                    // getEngine() can restore them.
                    // Without an engine yet, getEngine() loads the stored keys when it creates one.
                    if (null != this.engine) {
                        this.loadButtonAssignments(buttonAssignments);
                    }

                    // store the assignments in the preferences
                    final SharedPreferences.Editor editor = this.getPrefs().edit();

                    for (Enumeration enu = buttonAssignments.keys(); enu.hasMoreElements();) {
                        final Integer key = (Integer) enu.nextElement();

                        // Buttons that were skipped in the dialog are not written, so their
                        // previously stored keys remain.
                        editor.putInt("Key_" + buttonAssignments.get(key).toString(), key.intValue());
                    }

                    editor.commit();
                    break;
                case 5:
                    // Compares the saved full screen setting with the value read in onCreate().
                    boolean newFullScreen = this.getPrefs().getBoolean("FullScreenMode", this.isFullScreenByDefault());

                    // if full screen mode has changed, restart the activity
                    if (fullScreen != newFullScreen) {
                        if (this.shouldRestartOnFullScreenChange()) {
                            // restart this activity to implement changes in full screen mode
                            fullScreen = newFullScreen;

                            // Restarts with the same intent, so the extras the activity was
                            // started with are kept.
                            final Intent restartIntent = this.getIntent();

                            this.setRestartPending(false);
                            this.startActivity(restartIntent);
                        } else {
                            // only display a notification
                            this.runOnUiThread(new RestartNotifier(this));
                        }
                    }
                    break;
            }
        }
    }

    protected boolean isFullScreenByDefault() {
        return false;
    }

    protected Integer[] getRequestedFeatures() {
        return new Integer[]{Window.FEATURE_LEFT_ICON};
    }

    protected boolean shouldRestartOnFullScreenChange() {
        return false;
    }

    /**
     * Check if the engine is running
     *
     * @return running state
     */
    protected boolean isGameRunning() {
        return null != this.engine && this.engine.isRunning();
    }

    /**
     * Check if the engine is paused
     *
     * @return paused state
     */
    protected boolean isGamePaused() {
        return null != this.engine && this.engine.isPaused();
    }

    /**
     * Resumes the engine
     */
    protected void resumeEngine() {
        if (null != this.engine) {
            // Only ever resumes. Pausing goes through suspendEngine().
            this.engine.resume();
        }
    }

    /**
     * Pauses the engine but does not finish the surface
     */
    protected void suspendEngine() {
        if (null != this.engine) {
            this.engine.pause();
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="general activity methods">

    /**
     * Called when the activity is started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // version unknown, the messages are not shown
        }

        this.fullScreen = this.getPrefs().getBoolean("FullScreenMode", this.isFullScreenByDefault());

        // make the application use full screen if the user allows for it
        if (this.fullScreen) {
            // Window flags and features must be requested before any setContentView(), which
            // happens in createSplashView() below.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            // Without full screen, every feature from getRequestedFeatures() is requested. The
            // left icon is then set further down.
            for (Integer feature : this.getRequestedFeatures()) {
                this.requestWindowFeature(feature.intValue());
            }
        }

        try {
            this.createSplashView();
        } catch (Throwable e) {
            this.handleError(e);
        }

        try {
            this.sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        } catch (Exception e) {
            // sensor manager not available
        }

        // if we use the left icon feature, set an icon for the game
        if (!this.fullScreen && Arrays.asList(this.getRequestedFeatures()).contains(Integer.valueOf(Window.FEATURE_LEFT_ICON))) {
            this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, this.getIconResource());
        }

        // find out the configuration of the input methods of the device
        this.configuration = this.getResources().getConfiguration();

        // allow volume controls to influence the game's audio only
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Creates the splash view
     */
    protected void createSplashView() {
        try {
            if (null == this.splashView) {
                // The splash view is created once and reused on later calls.
                this.splashView = new SplashView(this, this);
            }
            setContentView(splashView);
        } catch (Throwable e) {
            this.handleError(e);
        }
    }

    /**
     * Create the options menu for the game
     *
     * @param menu menu that will be displayed
     * @return true if the menu was created, false otherwise
     * @see Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final boolean result = super.onCreateOptionsMenu(menu);

        // These item ids are the ones onPrepareOptionsMenu and onOptionsItemSelected switch on.
        // The second number sets the display order.
        menu.add(Menu.NONE, 1, 1, this.getStringRes("menu_start")).setIcon(getResourceId("menu_play", "drawable"));
        menu.add(Menu.NONE, 3, 50, this.getStringRes("menu_pause")).setIcon(getResourceId("menu_pause", "drawable"));
        menu.add(Menu.NONE, 4, 51, this.getStringRes("menu_resume")).setIcon(getResourceId("menu_resume", "drawable"));
        // Uses the add() overload that takes a string resource id as the title.
        menu.add(Menu.NONE, 6, 53, this.getResourceId("menu_assignKeys", "string")).setIcon(getResourceId("menu_keyboard", "drawable"));
        menu.add(Menu.NONE, 5, 55, this.getStringRes("menu_settings")).setIcon(getResourceId("menu_settings", "drawable"));

        return result;
    }

    /**
     * Called when the options menu is about to be displayed
     *
     * @param menu options menu
     * @see Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // stop the engine so that its thread won't hinder the UI thread
        suspendEngine();

        // Running and paused state are read after suspendEngine(), so they reflect the engine as
        // suspended.
        final boolean result = super.onPrepareOptionsMenu(menu);
        final boolean isRunning = this.isGameRunning();
        final boolean isPaused = this.isGamePaused();

        // Start shows only when there is no running or paused game, and settings only when the
        // game is not running. The assign-keys item is never hidden.
        menu.findItem(1).setVisible(!isRunning && !isPaused);
        menu.findItem(5).setVisible(!isRunning);
        menu.findItem(3).setVisible(isRunning && !isPaused);
        menu.findItem(4).setVisible(isPaused);

        return result;
    }

    /**
     * Handle options menu selections
     *
     * @param item item that has been selected
     * @return true if the selection has been handled, false otherwise
     * @see Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Ids 1, 4, 5 and 6 trigger an action here. Ids 2 and 3 are consumed without action,
            // and unknown ids go to the superclass.
            case 1:
                // instruct engine to start the game
                startGame(null);
                result = true;
                break;
            case 2:
                result = true;
                break;
            case 3:
                result = true;
                break;
            case 4:
                // game is running, but the engine is stopped -> resume it
                this.resumeEngine();
                result = true;
                break;
            case 6:
                this.startButtonAssignment();
                result = true;
                break;
            case 5:
                this.showSettings();
                result = true;
                break;
            default:
                result = false;
                break;
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Called when the activity is pausing
     */
    @Override
    public void onPause() {
        // Captured before suspendEngine(), so it records whether the game was already paused
        // before the activity paused.
        wasPaused = this.isGamePaused();

        this.suspendEngine();

        // stop listening to sensor events
        if (sensorManager != null) {
            try {
                sensorManager.unregisterListener(this);
            } catch (Exception e) {
                // ignore errors when unregistering
            }
        }

        // pause rendering of the display
        if (null != this.engine) {
            this.engine.getDisplay().pauseRendering();
        }

        // stop the game data object if it supports this
        try {
            // Calls a public no-argument stop() on the engine's data object if one exists. A null
            // engine or data is caught as well.
            final Object data = this.engine.getData();

            data.getClass().getMethod("stop").invoke(data);
        } catch (Throwable e) {
            // ignore error
        }

        super.onPause();
    }

    /**
     * Called when resuming the activity
     */
    @Override
    public void onResume() {
        // start listening to orientation sensor events
        if (sensorManager != null) {
            final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

            if (sensor != null) {
                // A null handler delivers sensor events on the main thread.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME, null);
            }
        }

        // resume rendering of the display
        if (null != this.engine) {
            this.engine.getDisplay().resumeRendering();
        }

        // 0 stands for "never started", which also triggers the welcome message.
        int version = 0;

        // get the version at which the messages were last shown
        try {
            version = this.getPrefs().getInt("FirstStart2", 0);
        } catch (Exception e) {
            // shared prefs not accessible
        }

        // show the messages only once per version
        if (version < currentVersion) {
            try {
                // don't show these messages next time
                final SharedPreferences.Editor editor = this.getPrefs().edit();

                // The version is stored before the messages show, so they appear only once per
                // currentVersion even if showing them fails.
                editor.putInt("FirstStart2", currentVersion);
                editor.commit();
                // show what's new in this version, if available
                if (null != this.getStringRes("msg_newInVersion") && !"".equals(this.getStringRes("msg_newInVersion"))) {
                    MessageDialogs.showMessage(this, this.getStringRes("title_newInVersion"), this.getStringRes("msg_newInVersion"));
                }

                // welcome message only on the very first start
                if (version == 0 && null != this.getStringRes("msg_welcomeAll") && !"".equals(this.getStringRes("msg_welcomeAll"))) {
                    // The welcome messages appear only on the very first start. msg_welcomeAll
                    // takes precedence over the ad-supported msg_welcome.
                    MessageDialogs.showMessage(this, this.getStringRes("title_welcome"), this.getStringRes("msg_welcomeAll"));
                } else if (version == 0 && this.isAdSupported()) {
                    MessageDialogs.showMessage(this, this.getStringRes("title_welcome"), this.getStringRes("msg_welcome"));
                }
            } catch (Exception e) {
            }
        }

        super.onResume();
    }

    /**
     * Activity is finishing (command from system, not necessarily to be
     * destroyed) or is destroyed.
     */
    @Override
    public void onDestroy() {
        // The engine is stopped before the activity is torn down. It is destroyed and cleared
        // afterwards, so isGameRunning() then returns false.
        this.stopEngine();

        super.onDestroy();

        // destroy the engine
        if (null != this.engine) {
            this.engine.destroy();
            this.engine = null;
        }
    }
    // </editor-fold>
}
