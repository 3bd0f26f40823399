/*
 * Runs the game in rendering mode 1 with a recording proxy in place of a GL context, and checks
 * what GlCanvas sends to GL. setUp stores the mode before createEngine, starts level 0, and calls
 * the view's surface callbacks with the proxy and a 480 by 320 surface, as the GL thread would.
 * The proxy logs every call as its name followed by its arguments, and glGenTextures hands out the
 * names 1, 2, 3 in turn. calls(name) filters that log, so each test can count and inspect single
 * GL functions.
 */
package de.peldatec.common.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.View;

import de.peldatec.mario.android.MobileMarioGame;
import de.peldatec.mario.android.full.MobileMarioFull;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * OpenGL rendering mode: the game draws on a GlCanvas, which replays the frame on the GL thread.
 * There is no GL context here, so the GL calls go to a GL10 that records them.
 */
@RunWith(RobolectricTestRunner.class)
public class GlCanvasTest {

    /** the GL calls made so far, as name followed by the arguments */
    private final List<List<Object>> calls = new ArrayList<List<Object>>();
    /**
     * The number of texture names handed out so far, which is also the last name given.
     */
    private int textures = 0;
    /**
     * The proxy also implements GL11 and GL11Ext, so it can stand wherever the renderer expects
     * one of those interfaces.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class, GL11.class, GL11Ext.class}, (proxy, m, args) -> {
        final List<Object> call = new ArrayList<Object>(Arrays.asList(args == null ? new Object[0] : args));
        call.add(0, m.getName());
        this.calls.add(call);
        // For glGenTextures(n, names, offset), the next counter value is written at names[offset],
        // one name per call.
        if (m.getName().equals("glGenTextures")) {
            ((int[]) args[1])[(Integer) args[2]] = ++this.textures;
        }
        // glGetString gets a non-null string, int and boolean methods get 0 and false because null
        // cannot be unboxed, and every other method returns null.
        return m.getName().equals("glGetString") ? "" : m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null;
    });
    private MobileMarioGame game;
    private GLSurfaceViewExt view;

    private List<List<Object>> calls(final String name) {
        final List<List<Object>> found = new ArrayList<List<Object>>();
        for (final List<Object> call : this.calls) {
            if (call.get(0).equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    @Before
    public void setUp() throws Exception {
        final GameActivity activity = Robolectric.buildActivity(MobileMarioFull.class).create().get();
        // The mode must be in the preferences before createEngine, because the display made there
        // depends on it.
        activity.getGamePreferences().edit().putInt("RenderingMode", 1).commit();
        this.game = (MobileMarioGame) activity.createEngine();
        this.game.startLevel(0, 3, false);
        // the MarioView the game made for rendering mode 1; the GL thread calls these
        this.view = (GLSurfaceViewExt) this.game.getDisplay();
        this.view.onSurfaceCreated(this.gl, null);
        // These 480 by 320 are the canvas width and height that the first test asserts.
        this.view.onSurfaceChanged(this.gl, 480, 320);
    }

    @Test
    public void gameFrameIsDrawnAsTexturedQuads() throws Exception {
        final Graphics canvas = this.view.getRenderer();
        assertEquals("MarioView", this.view.getClass().getSimpleName());
        assertTrue(canvas instanceof GlCanvas);
        assertEquals(480, canvas.getWidth());
        assertEquals(320, canvas.getHeight());

        // one game frame, as GameLoop.drawFrame() draws it, counting the game's draw calls
        final int[] draws = {0};
        // The wrapper forwards every Graphics call to the GL canvas by reflection, and counts the
        // calls whose name starts with draw.
        this.game.render((Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class}, (proxy, m, args) -> {
            draws[0] += m.getName().startsWith("draw") ? 1 : 0;
            return m.invoke(canvas, args);
        }));
        // draw() hands the recorded frame over before onDrawFrame replays it through the proxy;
        // the third test shows that a replay draws only frames handed over by a swap.
        this.view.draw();
        this.view.onDrawFrame(this.gl);

        // every bitmap, text and rectangle became one quad; the bitmaps are in uploaded textures
        assertTrue(draws[0] > 3);
        // Each game draw call becomes exactly one glDrawArrays, one quad.
        assertEquals(draws[0], calls("glDrawArrays").size());
        assertTrue(this.textures > 0);
        // In the log, index 0 is the name, 1 the target and 2 the texture; the first texture bound
        // is name 1.
        assertEquals(1, calls("glBindTexture").get(0).get(2));
        // the fade-in rectangle is drawn untextured in its paint's colour
        assertFalse(calls("glColor4f").isEmpty());
        // ControlCreator makes the controls half transparent (alpha 128), as the 2D canvas draws them
        assertTrue(calls("glColor4f").contains(Arrays.asList("glColor4f", 1f, 1f, 1f, 128 / 255f)));
    }

    /**
     * Taken off its window, as when the activity finishes, the view ends its GL thread; put on one
     * again, it starts a new one.
     */
    @Test
    public void detachingTheViewEndsItsGlThreadAndAttachingStartsOne() throws Exception {
        final Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        // GLSurfaceView keeps its thread in a private field, so reflection reads it.
        final Field glThread = GLSurfaceView.class.getDeclaredField("mGLThread");
        glThread.setAccessible(true);

        window.setContentView((View) this.view);
        // Attaching the view to a window started this thread.
        final Thread first = (Thread) glThread.get(this.view);
        window.setContentView(new View(window));
        // Replacing the content view detaches the view; join waits up to two seconds for its
        // thread to end.
        first.join(2000);
        assertFalse(first.isAlive());
        window.setContentView((View) this.view);
        // The field is read again after reattaching, because the view made a new thread.
        assertTrue(((Thread) glThread.get(this.view)).isAlive());
    }

    @Test
    public void frontFrameStaysUntilNextSwapAndTexturesAreMadeAgainAfterClearCaches() {
        final GlCanvas canvas = (GlCanvas) this.view.getRenderer();
        final Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(bitmap, 10, 20, null);
        // The swap makes the frame with the bitmap at 10,20 the front frame.
        canvas.swapBuffers();
        // the next frame is being recorded while the GL thread draws the last one
        canvas.drawBitmap(bitmap, 70, 80, null);
        // Both renders replay that front frame: no swap followed the drawing at 70,80, so 70,80
        // never reaches GL.
        canvas.render(this.gl);
        // Clearing caches in between deletes texture 1, so the second render uploads the page
        // again.
        canvas.clearCaches();
        canvas.render(this.gl);

        assertEquals(2, calls("glTranslatef").size());
        for (final List<Object> call : calls("glTranslatef")) {
            assertEquals(Arrays.asList("glTranslatef", 10f, 20f, 0f), call);
        }
        // texture 1 was deleted and the page uploaded again as texture 2
        final List<List<Object>> deleted = calls("glDeleteTextures");
        // In glDeleteTextures(n, names, offset) the names array is argument 2, and the last
        // deletion names texture 1.
        assertEquals(1, ((int[]) deleted.get(deleted.size() - 1).get(2))[0]);
        assertEquals(2, this.textures);
    }
}
