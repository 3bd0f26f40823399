package de.peldatec.common.game.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEvent;
import android.os.Build;
import android.view.KeyEvent;

import de.peldatec.common.game.android.controls.Control;
import de.peldatec.common.game.android.controls.ControlButton;
import de.peldatec.common.game.android.controls.ControlsContainer;
import de.peldatec.common.game.android.controls.ControlsManager;
import de.peldatec.common.game.listener.GameEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a general implementation for a game loop.
 *
 */
public abstract class GameLoop implements ContextHolder, Runnable {

    /**
     * Handed out through getBitmapCache. Its byte budget is derived from the device memory class
     * in the constructor.
     */
    private final BitmapCache bitmapCache;
    private final static Matrix scratchMatrix = new Matrix();
    /**
     * Shared by every GameLoop instance. loadBitmap touches these buffers only inside a block
     * synchronized on this object.
     */
    private final static DecodeBuffers decodeBuffers = new DecodeBuffers();

    /**
     * Load the bitmap for a given resource name which is scaled according to a matrix
     * 
     * @param holder gives access to the resources
     * @param name   name of the resource to load
     * @param matrix specifies how the bitmap should be scaled 
     * @return
     * @throws IOException 
     */
    public static Bitmap loadBitmap(final ContextHolder holder, final String name, final Matrix matrix) throws IOException {
        Bitmap bitmap = null;
        // we combine the key for the cache from the matrix and the bitmap name
        final Integer key = name.hashCode() ^ matrix.hashCode();
        // The cache may be null. Without one, every call decodes the asset again.
        final BitmapCache cache = holder.getBitmapCache();

        // lookup bitmap in cache
        if (cache != null) {
            bitmap = (Bitmap) cache.get(key);
        }

        // bitmap not found in cache?
        if (bitmap == null || bitmap.isRecycled()) {
            // Reached on a cache miss and also when the cached bitmap was recycled; both cases
            // decode the asset again.
            final boolean wasRecycled = bitmap != null;
            // Assets are opened by path, so the name "ship.png" is read from
            // assets/drawable/ship.png.
            final String resName = "drawable/" + name;
            final InputStream in = holder.getAppContext().getAssets().open(resName);
            
            // An identity matrix needs no sampling and no transform, so the asset is decoded at
            // full size.
            if (matrix.isIdentity()) {
                // the stream is closed even when decoding throws, e.g. out of memory
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } else {
                // synchronized block uses static decoding buffers
                synchronized(decodeBuffers) {
                    // get the buffers we need
                    final float[] values = decodeBuffers.matrixValues;
                    final Matrix m = decodeBuffers.matrix;
                    final BitmapFactory.Options opts = decodeBuffers.options;

                    // load the bitmap matching the requested size
                    matrix.getValues(values);
                    // This equals 1/max(scaleX, scaleY). A scale of 0.3 on both axes gives about
                    // 3.33, and a scale above 1 gives less than 1.
                    final float downScale = Math.min(1 / values[Matrix.MSCALE_X], 1 / values[Matrix.MSCALE_Y]);
                    // Only sample sizes 1, 2 and 4 are used. For example, 3.33 selects 2, so the
                    // decoder halves each side.
                    opts.inSampleSize = downScale >= 4 ? 4 : downScale >= 2 ? 2 : 1;
                    // Turning off density scaling means only the matrix decides the final size.
                    opts.inScaled = false;
                    final Bitmap decodedBitmap;
                    try {
                        decodedBitmap = BitmapFactory.decodeStream(in, null, opts);
                    } finally {
                        in.close();
                    }
                    
                    // adjust the matrix to the new, down-scaled bitmap
                    values[Matrix.MSCALE_X] *= opts.inSampleSize;
                    values[Matrix.MSCALE_Y] *= opts.inSampleSize;
                    // This compensates for the sampling. With scale 0.3 and sample size 2, the
                    // matrix scale becomes 0.6, so the result is still 0.3 of the asset's size.
                    m.setValues(values);

                    // apply scaling
                    bitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), m, true);

                    // free the unscaled bitmap on devices before Honeycomb
                    if (bitmap != decodedBitmap && !wasRecycled && Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB) {
                        // Before Honeycomb, pixel memory is released only by recycle. createBitmap
                        // can return its source unchanged, hence the identity check.
                        decodedBitmap.recycle();
                    }
                }
                    
                // cache newly created bitmap if a cache is available
                if (cache != null) {
                    cache.put(key, bitmap);
                }
            }
        }

        return bitmap;
    }

    /**
     * Load a drawable from a given resource.
     * 
     * This method may be called from different threads. Synchronisation is needed if decoding buffers are accessed.
     * 
     * @param holder   holder of drawables and information about density
     * @param name     name of drawable to load
     * @param matrix   matrix specifying the drawable's size in the current density
     * @param antialiasing set to true to apply antialiasing, false for no antialiasing
     * @return drawable instance
     * @throws IOException
     */
    public static BitmapDrawable loadDrawable(final ContextHolder holder, final String name, final Matrix matrix, final boolean antialiasing) throws IOException {
        // Drawables built from the same cached bitmap share its pixels.
        final Bitmap bitmap = loadBitmap(holder, name, matrix);

        // create a drawable from bitmap according to antialiasing setting
        final BitmapDrawable drawable = new BitmapDrawable(holder.getAppContext().getResources(), bitmap);
        drawable.setAntiAlias(antialiasing);

        return drawable;
    }
    
    /** the game activity */
    public final GameActivity activity;
    /** manages the game controls */
    protected final ControlsContainer controls;
    private final SoundManager audio;
    /**
     * run() sets running and stop() clears it. runLoop exits once it reads false. Volatile, as
     * stop() and pause() are called from other threads than the loop's.
     */
    private volatile boolean running, paused;
    private GameView display;
    /**
     * Listeners are notified in insertion order. A listener added twice is notified twice.
     */
    private final List<GameEventListener> listeners = new ArrayList<GameEventListener>();
    /**
     * Entries are only ever added, never evicted.
     */
    private final Map<String, String> stringCache = new HashMap<String, String>();
    /**
     * actionKeys and actions are parallel lists: index i in one belongs to index i in the other.
     * mapKey and clearActions keep them in step.
     */
    private List<Integer> actionKeys = new ArrayList<Integer>();
    private List<ControlButton> actions = new ArrayList<ControlButton>();
    // true if input is currently allowed, false else
    private boolean inputEnabled = false;
    // matrix used for scaling loaded bitmaps
    private final Matrix scaleMatrix = new Matrix();
    // the target number of frames per second (fps)
    private int targetFps = 30;
    // the speed at which the game is animated -> a value of 1.0 indicates the normal speed
    private float speed = 1.0f;
    /** number of frames per second (fps) */
    protected int fps = 0;
    /** number of millis the game loop was idle per second */
    protected int idleMillis = 0;
    /** attached Java object */
    protected Object data = null;
    // number of pixels per 1024 pixels of width
    private final int density;

    /**
     * Create a new instance
     * 
     * @param activity game activity
     * @param density number of pixels per 1024 pixels of width
     */
    protected GameLoop(final GameActivity activity, final int density) {
        this.activity = activity;
        // createControls is overridable and runs before the subclass constructor body, so an
        // override must not rely on subclass fields.
        this.controls = this.createControls();
        this.audio = new SoundManager(activity);
        this.density = density;
        // A density of 1024 gives scale 1.0, and 512 halves bitmaps loaded through
        // loadBitmap(String).
        this.scaleMatrix.setScale(this.getScale(), this.getScale());
        final ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // This 16 MB fallback is kept when the memory class can't be queried. Unlike the queried
        // value, it is not divided by 8.
        int memoryInBytes = 16 * 1024 * 1024;
        
        try {
            // query the memory class via reflection, keep the default if unavailable
            memoryInBytes = ((Integer) activityManager.getClass().getMethod("getMemoryClass").invoke(activityManager)).intValue() * 1024 * 1024 / 8;
        } catch (Throwable e) {
        }
        
        // The budget is one eighth of the memory class. A 64 MB class gives 8,388,608 bytes.
        this.bitmapCache = new BitmapCache(memoryInBytes);
        this.initDisplay();
    }

    public final int getResourceId(final String name, final String type /** "drawable", "layout" */) {
        // getIdentifier returns 0 when no resource of that name and type exists in this package.
        final String packageName = this.activity.getPackageName();
        final Resources resources = this.activity.getResources();

        return resources.getIdentifier(name, type, packageName);
    }

    /**
     * Load the bitmap for a given resource name which is scaled according to a matrix
     * 
     * @param name   name of the resource to load
     * @param matrix specifies how the bitmap should be scaled 
     * @return
     * @throws IOException 
     */
    public Bitmap loadBitmap(final String name, final Matrix matrix) throws IOException {
        return loadBitmap(this, name, matrix);
    }

    /**
     * @return the display
     */
    public final GameView getDisplay() {
        return display;
    }

    /**
     * Create a drawing view
     * 
     * @param context context to use
     * @return
     */
    protected abstract GameView createDisplay(final Context context);

    /**
     * Get the game action linked to a given key code
     * 
     * @param keyCode   key code to check
     * @return  linked game action returned on key press or null if none is linked
     */
    public ControlButton getGameAction(final int keyCode) {
        // This is a linear scan. If several entries share a key code, the earliest mapping wins.
        final int n = actionKeys.size();

        for (int i = 0; i < n; ++i) {
            if (actionKeys.get(i).intValue() == keyCode) {
                return actions.get(i);
            }
        }
        return null;
    }
    
    /**
     * Load a string from the string.xml resource
     * 
     * @param key   name of the requested string in the resource
     * @return  loaded string
     */
    public final String getLocalizedString(final String key) {
        // check cache
        String s = stringCache.get(key);
        
        // if cache doesn't contain the string, load it
        if (s == null) {
            // An unknown key yields id 0, for which getString throws Resources.NotFoundException.
            s = this.activity.getResources().getString(getResourceId(key, "string"));
            stringCache.put(key, s);
        }
        
        return s;
    }

    /**
     * This method can be used to slow down or speed up the execution of the game.
     * 
     * @param speed 1.0 is the standard speed, 2.0 makes the game run twice as fast, 0.5 half as fast and so on.
     */
    public void setSpeed(final float speed) {
        this.speed = speed;
    }

    /**
     * Link a game action to a key
     * 
     * @param keyCode key code to receive action for
     * @param action game action to generate
     */
    public void mapKey(final int keyCode, final ControlButton action) {
        if (action == null) {
            throw new IllegalArgumentException("Game action must not be null!");
        }
        // Each action keeps at most one key, because remapping first drops its old entry. A single
        // key may still be mapped to several actions.
        int index = actions.indexOf(action);
        if (index >= 0) {
            actions.remove(index);
            actionKeys.remove(index);
        }
        actions.add(action);
        actionKeys.add(Integer.valueOf(keyCode));
    }

    /**
     * Update the game state
     * 
     * @param elapsedTime   milliseconds elapsed since last update
     */
    protected abstract void update(final long elapsedTime);
    
    /**
     * Receive status changes from sensors
     * 
     * @param event data about status change 
     */
    public void onSensorChanged(final SensorEvent event) {
    }

    /**
     * Render the current status to the given Graphics object
     * 
     * @param g Graphics object to render to
     */
    public abstract void render(Graphics g);

    /**
     * Add a listener for changes in this game loop
     * 
     * @param listener listener to add
     */
    public final void addListener(final GameEventListener listener) {
        listeners.add(listener);
    }
    
    /**
     * Notify all listeners of this game loop
     * 
     * @param data additional data
     */
    public void notifyListeners(final Object data) {
        for (int i = 0, n = listeners.size(); i < n; ++i) {
            listeners.get(i).onNotify(this, data);
        }
    }
    
    /**
     * Enable or disable input
     * 
     * @param enable   set to true to enable input otherwise input events are ignored
     */
    public void setInputEnabled(final boolean enable) {
        this.inputEnabled = enable;
    }
    
    /**
     * Apply a set of actions to the container of all user interface controls
     * 
     * @param actions   set of actions to apply
     * @param handlers  set of handlers to run while applying the actions
     * @param pointers  set of pointers to assign controls to 
     * @param alphas alphas to set, null if unmodified
     */
    protected void applyControls(final Control[] actions, final Runnable[] handlers, final int[] pointers, final float[] alphas) {
        // Existing controls are replaced, not added to.
        controls.clearControls();
        
        for (int i = 0; i < actions.length; ++i) {
            // A negative pointer skips the entry. handlers and alphas, when non-null, must be at
            // least as long as actions and are indexed the same way.
            if (pointers[i] >= 0) {
                if (handlers != null) {
                    handlers[i].run();
                }

                controls.addControl(actions[i], pointers[i]);
                if (alphas != null) {
                    actions[i].setAlpha(alphas[i]);
                }
            }
        }
    }

    /**
     * Record a key pressed event.
     * The key is looked up in the game actions map and if found the corresponding action triggered.
     * 
     * @param keyCode   key code
     * @param event ignored
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Unmapped keys return false so the caller can pass them on.
        boolean handled = false;
        final ControlButton action = getGameAction(keyCode);
        
        if (action != null) {
            handled = true;
            action.press();
        }
        
        return handled;
    }

    /**
     * Load the bitmap for a given resource name
     * @param name   name of the resource to load
     * @return
     * @throws IOException 
     */
    public Bitmap loadBitmap(final String name) throws IOException {
        // Uses the density scale matrix set up in the constructor.
        return loadBitmap(name, this.scaleMatrix);
    }

    /**
     * Create the parts for the drawing pipeline.
     * Calls {@link #createDisplay(Context)} to initialize the graphics object.
     */
    public final void initDisplay() {
        this.display = this.createDisplay(this.activity);
        // The paints are reset on every call, including when the display is recreated.
        this.display.getBlackPaint().setColor(Color.BLACK);
        this.display.getWhitePaint().setColor(Color.WHITE);
        this.display.getWhitePaint().setTypeface(Typeface.create("Dialog", Typeface.NORMAL));
        this.display.getWhitePaint().setTextSize(24);
    }

    /**
     * Play a sound
     * 
     * @param sound number of sound to play
     */
    public void playSound(final int sound) {
        // Calls play(int) on the attached data object by reflection. Any failure, including null
        // data, is swallowed, so without a suitable object nothing plays.
        try {
            getData().getClass().getMethod("play", new Class[]{Integer.TYPE}).invoke(this.getData(), Integer.valueOf(sound));
        } catch (Throwable e) {
        }
    }

    /**
     * Application's tick method is called once each tick
     *
     * @param dt time of one tick
     */
    protected abstract void tick(final long dt);

    /**
     * Set a Java object
     * 
     * @param data object to attach
     */
    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Record a key released event.
     * The key is looked up in the game actions map and if found the corresponding action triggered, if not event is ignored
     * 
     * @param keyCode   key code
     * @param event ignored
     */
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean handled = false;
        final ControlButton action = getGameAction(keyCode);
        
        if (action != null) {
            handled = true;
            action.releaseIfHeld();
        }
        
        return handled;
    }

    /**
     * Gets the audio object.
     * 
     * @return SoundManager
     */
    public final SoundManager getAudio() {
        return this.audio;
    }

    /**
     * Open a raw resource
     * 
     * @param name
     * @return stream for raw resource
     * @throws IOException if the resource does not exist
     */
    public InputStream openRaw(final String name) throws IOException {
        String resName = "raw/" + name;
        // Reads assets/raw/<name> through the asset manager, not a res/raw resource.
        return activity.getAssets().open(resName);
    }

    /**
     * Check if this game loop is still running?
     * 
     * @return status information
     */
    public final boolean isRunning() {
        return running;
    }

    /**
     * Reset the list of actions to map to keys
     */
    public void clearActions() {
        actionKeys.clear();
        actions.clear();
    }

    /**
     * Force unpressing all actions
     */
    public void releaseActions() {
        for (int i = 0, n = this.actions.size(); i < n; ++i) {
            actions.get(i).releaseNow();
        }
    }

    /**
     * Get all key codes that are mapped to game actions
     * 
     * @return list of key codes
     */
    public List<Integer> getActionKeys() {
        // Returns the live list. Changes made by the caller affect key lookup.
        return actionKeys;
    }

    /**
     * Stops the game loop
     */
    public void stop() {
        // paused is cleared too, so runLoop leaves its pause branch and ends after the current
        // iteration.
        paused = false;
        running = false;
        for (int i = 0, n = listeners.size(); i < n; ++i) {
            listeners.get(i).onExit(this);
        }
    }

    /**
     * Check if the loop is paused and not updating the game
     * 
     * @return true if the loop is paused, false else
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Pause the game timing and state. Doesn't do anything if the game timing is not running.
     */
    public void pause() {
        // Pausing has no effect unless the loop is running.
        if (!isPaused() && isRunning()) {
            paused = true;
            for (int i = 0, n = listeners.size(); i < n; ++i) {
                listeners.get(i).onPause(this);
            }
        }
    }

    /**
     * If the game timing was paused, it is now resumed. Otherwise it does nothing.
     */
    public void resume() {
        if (isPaused()) {
            paused = false;
            for (int i = 0, n = listeners.size(); i < n; ++i) {
                listeners.get(i).onResume(this);
            }
        }
    }

    /**
     * Free resources held by the game loop
     */
    public void destroy() {
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
        
        if (display != null) {
            display.recycle();
        }
        
        controls.clearControls();
    }

    /**
     * Determine the screen size
     * 
     * @return true if we got a large screen
     */
    public boolean isLargeScreen() {
        final int screenSize = activity.getScreenSize();

        // Values 2 to 5 from getScreenSize count as large; any other value does not.
        return screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL || screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenSize == 5;
    }

    /**
     * Gets the speed.
     * 
     * @return float
     */
    public float getSpeed() {
        return this.speed;
    }
    
    /**
     * Get the attached Java object
     * 
     * @return attached object, null if no object is attached
     */
    public Object getData() {
        return this.data;
    }
    
    /**
     * Get the scaling factor to scale from 1024 base width to the actual bitmap width used in this game
     *         @return   factor
     */
    public float getScale() {
        // A density of 1024 gives 1.0, and 768 gives 0.75.
        return this.density / 1024f;
    }
    
    
    /**
     * Get the number of pixel at 1024 pixels of bitmap width
     * 
     * @return pixel
     */
    public int getDensity() {
        return density;
    }

    /**
     * This is the Android implementation of a game loop.
     */
    public final void runLoop() {
        // Each iteration earns one frame slot of budget and spends the real time it took.
        long lastLoopTime = System.currentTimeMillis();
        int lastIdleMillis = 0;
        long lastFpsTime = lastLoopTime;
        // time left over from previous frames, a negative value means we are behind schedule
        long timeBudget = 0;
        int drawFrames = 0;
        int yieldCount = 0;
        long currentTime = lastLoopTime;

        while (running) {
            // While paused, the loop redraws about every 300 ms. It also restarts timing so the
            // pause is not counted as elapsed time on resume.
            if (paused) {
                drawFrame();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                lastLoopTime = currentTime = System.currentTimeMillis();
                continue;
            }

            // This covers the whole previous iteration, including its sleep.
            final long elapsedTime = System.currentTimeMillis() - currentTime;

            currentTime += elapsedTime;

            try {
                update(elapsedTime);

                tick(elapsedTime);

                // only draw a frame if we are not behind schedule
                if (timeBudget >= 0) {
                    drawFrame();
                    ++drawFrames;
                    // A drawn frame halves the counter and a skipped one adds 32. From 32, six
                    // drawn frames are needed before sleeping resumes.
                    yieldCount >>= 1;
                } else {
                    yieldCount = (yieldCount >> 1) + 32;
                }
            } catch (Throwable e) {
                // the failed frame is reported and ends the loop, so play does not go on from a
                // broken state
                this.activity.handleError(e);
                stop();
            }

            // At 30 fps this is 33 ms because of integer division. targetFps must not be 0.
            final int skipTicks = 1000 / this.targetFps;

            // Once per second, the frame count and idle time are published to fps and idleMillis.
            if (currentTime - lastFpsTime >= 1000) {
                fps = drawFrames;
                idleMillis = lastIdleMillis;
                drawFrames = 0;
                lastIdleMillis = 0;
                lastFpsTime = currentTime;
            }

            // Example: with a 33 ms slot and an iteration that took 40 ms, the budget drops by 7.
            timeBudget = skipTicks - (currentTime - lastLoopTime) + timeBudget;

            // sleep if we are ahead of schedule
            final int maxSleep = skipTicks >> 1;

            // Sleeps at most half a slot, and only when the budget exceeds an eighth of a slot. At
            // 30 fps that means at most 16 ms and a threshold of 4 ms.
            if (yieldCount == 0 && timeBudget > maxSleep >> 2) {
                final long sleepMillis = Math.min(maxSleep, timeBudget);
                try {
                    Thread.sleep(sleepMillis);
                } catch (InterruptedException e) {
                }
                lastIdleMillis = (int) sleepMillis + lastIdleMillis;
            }
            lastLoopTime = currentTime;
        }
    }

    @Override
    public void run() {
        // The flags are set before onEnter, so listeners already see a running loop.
        running = true;
        paused = false;

        for (int i = 0, n = listeners.size(); i < n; ++i) {
            listeners.get(i).onEnter(this);
        }
 
        // Blocks the calling thread until stop() is called.
        this.runLoop();
    }

    /**
     * Draw the current frame
     */
    protected void drawFrame() {
        // getRenderer may return null while no drawing surface is available. In that case the loop
        // waits 10 ms instead of rendering.
        final Graphics g = this.display.getRenderer();

        if (g != null) {
            this.render(g);
            this.display.draw();
        } else {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Check if input is currently allowed.
     * This status can be influenced by #setInputEnabled(boolean) calls
     * 
     * @return  true if input is currently allowed, false else
     */
    public boolean isInputEnabled() {
        return this.inputEnabled;
    }
    
    /**
     * Returns an instance of the controls manager used by this game
     * 
     * @return   controls manager instance
     */
    protected ControlsContainer createControls() {
        // Called from the constructor. Subclasses override it to supply another container.
        return new ControlsManager();
    }
    
    /**
     * Returns an instance of the controls manager used by this game
     * 
     * @return   controls manager instance
     */
    public ControlsContainer getControls() {
        return this.controls;
    }

    /**
     * Get context to use for accessing the app's resources
     * 
     * @return context instance
     */
    @Override
    public final Context getAppContext() {
        return this.activity;
    }

    /**
     * Get the bitmap cache to use for the activity
     * 
     * @return bitmap cache instance
     */
    @Override
    public final BitmapCache getBitmapCache() {
        return this.bitmapCache;
    }
}
