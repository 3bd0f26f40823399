package de.peldatec.common.game.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.peldatec.common.game.android.controls.Controls;

/**
 * Extends SurfaceView
 * 
 */
public abstract class SurfaceViewExt extends SurfaceView implements SurfaceHolder.Callback,GameView {

    /**
     * Fixed at construction, so every surface callback and lock in this class uses the holder this
     * view registered with.
     */
    private final SurfaceHolder holder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; draw() does nothing while it is
     * false, since there is no surface to lock.
     */
    protected boolean surfaceReady = false;
    /**
     * Off-screen bitmap that receives all game drawing; it stays null until the first
     * surfaceChanged call.
     */
    protected Bitmap buffer = null;
    protected GameCanvas renderer = null;
    /**
     * Maps the buffer onto the surface; surfaceChanged doubles its scale each time it halves the
     * buffer, so a reduced buffer still covers the view.
     */
    protected final Matrix matrix = new Matrix();
    /**
     * paint used when drawing the buffer onto the surface
     */
    private Paint bitmapPaint = null;
    /**
     * define painter for quick black rectangles
     */
    private final Paint blackPaint = new Paint();
    /**
     * define painter for quick white rectangles
     */
    private final Paint whitePaint = new Paint();
    /**
     * The scale in X direction used to scale images
     */
    protected float scaleX = 1.0f;
    /**
     * The scale in Y direction used to scale images
     */
    protected float scaleY = 1.0f;
    /**
     * counts the frames drawn onto the surface
     */
    private FpsCounter fpsCounter = new FpsCounter();

    /**
     * Initialize our internal state
     * @param context    context of this view
     */
    public SurfaceViewExt(Context context) {
        // The context must be an Activity, because the constructor casts it to set the window
        // format; any other context throws a ClassCastException here.
        super(context);
        // we need focus to receive events
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        requestFocus();
        // use a transparent window format
        ((Activity) getContext()).getWindow().setFormat(PixelFormat.TRANSPARENT);
        // we want to know about changes of the surface
        holder = getHolder();
        holder.addCallback(this);
        // prepare black and white painters for quick fill rectangles
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor(Color.BLACK);
        whitePaint.setColor(Color.WHITE);
    }

    @Override
    public Paint getBlackPaint() {
        return blackPaint;
    }

    /**
     * Handle a joystick movement, subclasses may overwrite this method
     * 
     * @param		x			joystick x axis value relative to its maximum
     * @param		y			joystick y axis value relative to its maximum
     * @return				true if the event was handled, false else
     */
    protected boolean handleJoystick(float x, float y) {
        // we always allow default event handling
        return false;
    }

    /**
     * Allow default event handling unless a subclass overwrites this method
     *
     * @param e		the touch event
     * @param view	the view that received the event
     * @return				true if the event was handled, false else
     */
    public boolean handleTouch(MotionEvent e, GameView view) {
        return false;
    }

    // ---------------------
    // Painting and Drawing
    // ---------------------
    @Override
    public Paint getWhitePaint() {
        return whitePaint;
    }

    @Override
    public Matrix getBufferMatrix() {
        return matrix;
    }

    @Override
    public de.peldatec.common.game.android.Graphics getRenderer() {
        return renderer;
    }

    /**
     * Draw the buffer on the screen
     */
    @Override
    public void draw() {
        Canvas sfCanvas = null;
        // only draw while the surface exists
        if (surfaceReady) {
            try {
                // retrieve surface canvas and draw buffer
                sfCanvas = holder.lockCanvas();
                // With no buffer yet this throws, and the catch below skips the frame.
                sfCanvas.drawBitmap(buffer, matrix, bitmapPaint);
                // count the drawn frame
                fpsCounter.tick();
            } catch (Exception e) {
                // drawing errors are ignored
            } finally {
                // lockCanvas may return null, so unlock only a canvas we actually got.
                if (sfCanvas != null) {
                    // release surface canvas to make the buffer visible
                    try {
                        holder.unlockCanvasAndPost(sfCanvas);
                    } catch (Exception e2) {
                        // in case something fails here, we just leave
                    }
                }
            }
        }
    }

    @Override
    public abstract Controls getControls();

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    /**
     * Returns the value of the counter of drawn frames
     * @return frame counter value
     */
    @Override
    public int getFps() {
        return fpsCounter.getFps();
    }

    public Bitmap getBuffer() {
        return buffer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        draw();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent e) {
        boolean result = false;
        try {
            // The accessors are called by reflection; a missing method or a null device ends in
            // the catch, and the event is reported as unhandled.
            final int motionSource = (Integer) e.getClass().getMethod("getSource").invoke(e);
            final boolean isJoyStick = (motionSource & InputDevice.SOURCE_CLASS_JOYSTICK) != 0;
            // only joystick move events are handled
            if (!isJoyStick || e.getAction() != MotionEvent.ACTION_MOVE) {
                return false;
            }
            final Object inputDevice = e.getClass().getMethod("getDevice").invoke(e);
            // Motion ranges of the x and y axes, which are passed to handleJoystick as x and y.
            final Object motionRangeObjectX = inputDevice.getClass().getMethod("getMotionRange", int.class).invoke(inputDevice, MotionEvent.AXIS_X);
            final Object motionRangeObjectY = inputDevice.getClass().getMethod("getMotionRange", int.class).invoke(inputDevice, MotionEvent.AXIS_Y);
            // Each axis value is divided by its range maximum, e.g. 64 with a maximum of 128 gives
            // 0.5; a zero maximum yields infinity or NaN rather than an exception.
            result = handleJoystick(((Float) e.getClass().getMethod("getAxisValue", int.class).invoke(e, MotionEvent.AXIS_X)).floatValue() / ((Float) motionRangeObjectX.getClass().getMethod("getMax").invoke(motionRangeObjectX)).floatValue(), ((Float) e.getClass().getMethod("getAxisValue", int.class).invoke(e, MotionEvent.AXIS_Y)).floatValue() / ((Float) motionRangeObjectY.getClass().getMethod("getMax").invoke(motionRangeObjectY)).floatValue());
        } catch (Exception e2) {
            // Ignore all errors
        }
        return result;
    }

    /**
     * Called if any touch event on the surface happens
     * @param e contains touch data
     * @return {@code true} if event was processed, else {@code false}
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // the controls only get the event if our own handler did not process it
        boolean result = handleTouch(e, this) || getControls().handleTouch(e, this);
        // pause briefly after each touch event
        try {
            // 16 ms is about one frame at 60 frames per second.
            Thread.sleep(16);
        } catch (Exception e2) {
        }
        // return true or super value
        return result || super.onTouchEvent(e);
    }

    /**
     * Redraw when the window visibility changes
     *
     * @param visibility   current visibility state of the window
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // draw() returns at once if the surface is already gone.
        draw();
    }

    /**
     * Adjust the size of our drawing buffer and store the new view dimensions in the renderer.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Divisor for the buffer size; it doubles after each failed allocation, so only 1, 2 and 4
        // are tried.
        int factor = 1;

        // first we determine if the activity requested a fixed landscape or portrait orientation
        int orientation;
        if (getContext() instanceof Activity) {
            orientation = ((Activity) getContext()).getRequestedOrientation();
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        // Only exact LANDSCAPE or PORTRAIT count as fixed; every other requested orientation is
        // treated as able to rotate.
        final boolean isFixedOrientation = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Reallocate on the first call, or when a rotatable view outgrows the buffer; a fixed
        // orientation keeps its first buffer, and shrinking never reallocates.
        if (buffer == null || (!isFixedOrientation && (width > buffer.getWidth() || height > buffer.getHeight()))) {
            // we reserve enough space for the larger dimension so in case we switch orientation we still have
            // room
            final int bufW = isFixedOrientation ? width : Math.max(width, height);
            // For example, an unfixed 800x480 view gets an 800x800 buffer.
            final int bufH = isFixedOrientation ? height : Math.max(width, height);

            // create buffer for our painting, try to reduce its size as long as it is too large;
            // the scale starts at 1 again, as the new buffer starts at full size
            matrix.reset();
            while (factor < 8) {
                try {
                    // free memory before allocating the large buffer
                    System.gc();
                    // RGB_565 takes 2 bytes per pixel, so 800x800 needs 1,280,000 bytes at factor
                    // 1 and 320,000 at factor 2.
                    buffer = Bitmap.createBitmap(bufW / factor, bufH / factor, Bitmap.Config.RGB_565);
                    // create a renderer drawing onto the buffer
                    renderer = new GameCanvas(buffer);
                    break;
                } catch (OutOfMemoryError ex) {
                    // we reduce the size of the buffer if there is no memory for it
                    matrix.postScale(2.0f, 2.0f);
                    // Once factor 4 also fails, factor becomes 8 and the loop ends with buffer and
                    // renderer left as they were, which is null on the first call.
                    factor <<= 1;
                }
            }
        }
        // store the dimension of the view within the renderer
        if (renderer != null) {
            // The renderer receives the view size, not the buffer size, even when the buffer was
            // reduced.
            renderer.setWidth(width);
            renderer.setHeight(height);
        }
    }

    /**
     * Called when the surface is created
     * We only note that the surface is now available
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    /**
     * Called when the surface is destroyed
     * We only note that the surface is now no longer available
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
