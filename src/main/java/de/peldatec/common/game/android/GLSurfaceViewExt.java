package de.peldatec.common.game.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements a GLSurfaceView that draws game scenes.
 *
 */
public abstract class GLSurfaceViewExt extends GLSurfaceView implements GLSurfaceView.Renderer, GameView {

    /**
     * transformation matrix
     */
    protected final Matrix transform = new Matrix();
    /**
     * Paint which is used to draw overlay elements.
     */
    private Paint overlayPaint = null;
    // <editor-fold defaultstate="collapsed" desc="members">
    /**
     * Paint that draws black lines
     */
    private final Paint blackPaint = new Paint();
    /**
     * Paint that draws white lines
     */
    private final Paint whitePaint = new Paint();
    /**
     * Current scale factor in the horizontal direction
     */
    protected float scaleX = 1.0f;
    /**
     * Current scale factor in the vertical direction
     */
    protected float scaleY = 1.0f;
    /**
     * true if the device supports GL_DRAW_TEXTURE
     */
    protected boolean supportsDrawTexture = false;
    /**
     * Does the device support non-power of two textures?
     */
    protected boolean hasNonPowerOfTwo = false;
    /**
     * Are we using GLES 2.0 on this device?
     */
    protected boolean usesGLES20 = false;
    /**
     * is the engine paused?
     */
    private boolean paused = false;
    /**
     * Set by draw() and cleared by onDrawFrame(), so only frames requested through draw() are
     * rendered. Other GL redraws leave the screen untouched.
     */
    private boolean redrawRequested = false;
    private FpsCounter fpsCounter = new FpsCounter();
    /**
     * Canvas that we draw on.
     */
    protected final GlCanvas scene;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="constructor methods">

    /**
     * Constructor
     *
     * @param context application context
     */
    public GLSurfaceViewExt(Context context) {
        super(context);

        // The canvas is created before setRenderer(), so the renderer callbacks always find it.
        this.scene = new GlCanvas(this);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);

        this.requestFocus();

        // is GLES 2.0 supported?
        final ConfigurationInfo configurationInfo = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo();

        // GLES 2.0 supported only on API level 11 and higher
        this.usesGLES20 = Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.HONEYCOMB && configurationInfo.reqGlEsVersion >= 0x20000;

        // Must be set before setRenderer(). It picks a GLES 2 or GLES 1 context to match usesGLES20,
        // which also selects the GL call path in the renderer methods.
        this.setEGLContextClientVersion(this.usesGLES20 ? 2 : 1);
        // GLSurfaceView requires setRenderer() before setRenderMode().
        this.setRenderer(this);
        // we call requestRender() explicitly in the draw() method only
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);

        this.blackPaint.setStyle(Paint.Style.FILL);
        this.blackPaint.setColor(Color.BLACK);

        this.whitePaint.setColor(Color.WHITE);
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="interface GameView">

    /**
     * The black paint used for filling areas
     *
     * @return black fill paint
     */
    public Paint getBlackPaint() {
        return blackPaint;
    }

    /**
     * Handle a touch event on the game surface.
     * This implementation does not process any events.
     *
     * @param event the event to process
     * @param source game view which generated the event
     * @return true if the event was processed, false otherwise
     */
    public boolean handleTouch(MotionEvent event, GameView source) {
        return false;
    }

    /**
     * Touch hook for subclasses, called after handleTouch.
     * This implementation does not process any events.
     *
     * @param event the event to process
     * @param source game view which generated the event
     * @return true if the event was processed, false otherwise
     */
    public boolean handleTouchEvent(MotionEvent event, GameView source) {
        return false;
    }

    /**
     * The white paint
     *
     * @return white paint
     */
    public Paint getWhitePaint() {
        return whitePaint;
    }

    /**
     * Gets the Matrix that positions and transforms the next bitmap
     * to be drawn.
     *
     * @return the current transformation matrix
     */
    public Matrix getBufferMatrix() {
        return this.transform;
    }

    /**
     * Get the renderer associated with this view port.
     *
     * @return the renderer
     */
    public Graphics getRenderer() {
        return this.scene;
    }

    /**
     * Draw the current contents of the game view on the display.
     */
    public void draw() {
        // Swaps the buffers before flagging the redraw, so the render thread draws the finished
        // frame.
        this.scene.swapBuffers();

        // trigger a repaint
        this.redrawRequested = true;

        // While paused the flag stays set. The first requested render after resuming then draws
        // the latest frame.
        if (!this.paused) {
            this.requestRender();
        }
    }

    /**
     * Scale factor in x direction
     *
     * @return x direction scale factor
     */
    @Override
    public float getScaleX() {
        return this.scaleX;
    }

    /**
     * Scale factor in y direction
     *
     * @return y direction scale factor
     */
    @Override
    public float getScaleY() {
        return this.scaleY;
    }

    /**
     * Gets the current frame rate of the drawing process.
     *
     * @return current frame rate
     */
    public int getFps() {
        // Returns the frames per second counted by onDrawFrame(). Frames that threw are not
        // counted.
        return this.fpsCounter.getFps();
    }

    /**
     * Starts drawing frames.
     */
    @Override
    public void start() {
        resumeRendering();
    }

    /**
     * Stops drawing frames.
     */
    @Override
    public void stop() {
        pauseRendering();
    }

    /**
     * Releases what drawing holds.
     */
    @Override
    public void recycle() {
        releaseResources();
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="additional methods">

    /**
     * Called when this view is attached to a new window.
     * Provided to resume the rendering process.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Exceptions are swallowed so attaching to a window never fails because of rendering
        // start-up.
        try {
            this.onResume();
        } catch (Exception e) {
            // ignore exceptions when starting rendering in onAttached();
        }
    }

    /**
     * Called when this view is detached from its window
     */
    @Override
    protected void onDetachedFromWindow() {
        // we pause when we're no longer visible
        this.onPause();
        // ends the GL thread and releases its EGL context; attaching again starts a new one
        super.onDetachedFromWindow();
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="interface GLSurfaceView.Renderer">

    /**
     * Draw a frame on OpenGL ES
     *
     * @param gl OpenGL ES instance
     */
    public void onDrawFrame(GL10 gl) {
        // force a repaint
        if (this.redrawRequested) {
            // The flag is cleared before rendering, so a draw() that arrives while rendering sets
            // it again and gets its own frame.
            this.redrawRequested = false;

            // A frame that throws is dropped and does not tick the FPS counter.
            try {
                this.scene.render(gl);
                this.fpsCounter.tick();
            } catch (Exception e) {
                // ignore exceptions while drawing the game
            }
        }
    }

    /**
     * Stops the engine
     */
    @Override
    public void onPause() {
        // Only sets the flag that stops draw() from requesting renders. GLSurfaceView.onPause() is
        // not called here.
        this.paused = true;
    }

    /**
     * Resumes the engine
     */
    @Override
    public void onResume() {
        // Restarts the GL thread, then clears the canvas caches before lifting the pause flag, so
        // the next requested render runs after the clear.
        super.onResume();

        this.invalidate();
        this.scene.clearCaches();
        this.paused = false;
    }

    /**
     * Called if the surface changed its size
     *
     * @param gl OpenGL ES instance
     * @param width requested new width
     * @param height requested new height
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport call must use the API that matches the context version chosen in the
        // constructor.
        if (this.usesGLES20) {
            GLES20.glViewport(0, 0, width, height);
        } else {
            gl.glViewport(0, 0, width, height);
        }

        this.scene.setOrtho2D(gl, 0, width, height, 0);
    }

    /**
     * Called when the surface is created or recreated
     *
     * @param gl OpenGL ES instance
     * @param config EGL configuration
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // does the system support draw texture and non-power of two textures?
        final String extensions = gl.glGetString(GL10.GL_EXTENSIONS);

        // A plain substring test on the space-separated extension list.
        this.supportsDrawTexture = extensions.indexOf("GL_OES_draw_texture") != -1;
        this.hasNonPowerOfTwo = extensions.indexOf("GL_IMG_texture_npot") != -1;
        System.out.println("Non power of 2 supported: " + this.hasNonPowerOfTwo);
        if (this.scene != null) {
            this.scene.setPowerOfTwo(!this.hasNonPowerOfTwo);
        }

        if (this.usesGLES20) {
            // Set the background clear color to black.
            GLES20.glClearColor(0, 0, 0, 0.5f);

            // disable depth testing
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            // Enable alpha blending
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // disable dithering
            GLES20.glDisable(GLES20.GL_DITHER);
        } else {
            gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);

            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

            gl.glShadeModel(GL10.GL_FLAT);

            gl.glDisable(GL10.GL_DEPTH_TEST);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            
            // enable texturing
            gl.glEnable(GL10.GL_TEXTURE_2D);

            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            // disable dithering
            gl.glDisable(GL10.GL_DITHER);

            // disable the lighting because it
            // will make the textures
            // appear too dark
            gl.glDisable(GL10.GL_LIGHTING);
        }

        // indicate that the surface is ready
        this.surfaceReady = true;
    }
    
    /**
     * Set only at the end of onSurfaceCreated(), after all GL state has been configured.
     */
    protected boolean surfaceReady = false;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="View methods">

    /**
     * Handle touch event
     *
     * @param e event that has been generated
     * @return {@code true} if the event has been processed and no further event handling should be done,
     * {@code false} otherwise
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result = false;

        // The view's own handler runs first. The controls only see the event if that handler
        // returns false.
        if (this.handleTouch(e, this) || this.handleTouchEvent(e, this) || this.getControls().handleTouch(e, this)) {
            result = true;
        }

        // ACTION_MASK strips the pointer-index bits, so multi-touch move events are matched too.
        if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            // wait a bit after each "move" event to limit frame rate to a bit below 30 fps
            try {
                // 1000 / 30 = 33 ms in integer math. This sleeps the UI thread on every move
                // event.
                Thread.sleep(1000 / 30);
            } catch (Exception ex) {
            }
        }

        // continue processing the event only if it has not been handled yet
        return result || super.onTouchEvent(e);
    }

    /**
     * Provided to request a redraw of the display when the activity comes
     * back to foreground.
     * @see Activity#onResume() 
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        this.invalidate();
    }
    // </editor-fold>
}
