/*
 * Draws a game's frames with OpenGL ES 1 or 2, whichever the view uses. The game thread calls
 * drawBitmap, drawRect and drawText, which only record DrawState entries in the back list.
 * swapBuffers exchanges back and front under the canvas lock, and render replays front on the GL
 * thread. Bitmaps become textures lazily in getRegion: small ones are packed into shared pages,
 * large ones get a texture of their own. setOrtho2D must run on the GL thread before render, since
 * it sets the projection, the scale and the shader program.
 */
package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Graphics implementation for OpenGL ES.
 * The game thread records the draw calls of a frame, swapBuffers() hands them to the GL thread,
 * which replays them in render() with the bitmaps packed into textures.
 */
class GlCanvas implements Graphics {

    private static final String TAG = "GlCanvas";
    /**
     * Edge length of the texture pages that small bitmaps are packed into
     */
    private static final int PAGE_SIZE = 512;
    /**
     * When a further page would be needed beyond this number, all textures are dropped and packed again
     */
    private static final int MAX_PAGES = 8;
    /**
     * Number of text bitmaps that are kept for reuse
     */
    private static final int MAX_TEXTS = 64;
    /**
     * Quad of size 1x1 as a triangle fan, scaled to the size of a rectangle
     */
    private static final float[] UNIT_QUAD = {0, 0, 0, 1, 1, 1, 1, 0};
    /**
     * The vertex shader multiplies each corner by projMatrix, which fillRect sets to the
     * projection combined with the rectangle's offset and size. The fragment shader multiplies the
     * texture by color when use_tex is 1 and outputs color alone otherwise.
     */
    private static final String VERTEX_SHADER = "uniform mat4 projMatrix; attribute vec4 vPosition; attribute vec2 tex_coords; varying vec2 v_tex;"
            + " void main() { gl_Position = projMatrix * vPosition; v_tex = tex_coords; }";
    private static final String FRAGMENT_SHADER = "precision mediump float; uniform sampler2D tex_id; uniform int use_tex; uniform vec4 color; varying vec2 v_tex;"
            + " void main() { if (use_tex == 1) { gl_FragColor = texture2D(tex_id, v_tex) * color; } else { gl_FragColor = color; } }";
    static final float[] identityValues = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    final GLSurfaceViewExt surfaceView;
    /**
     * Scale and offset from drawing coordinates to surface coordinates
     */
    float scaleX = 1, scaleY = 1, transX = 0, transY = 0;
    /**
     * Id of the texture bound last, -1 if none
     */
    int boundTextureId = -1;
    /**
     * Receives the results of glGen and glGet calls, so those calls need no new array each time.
     */
    final int[] scratchInts = new int[4];
    /**
     * Direct buffers in native byte order (4 bytes per float, see createFloatBuffer), which GL can
     * read vertex data from; 8 floats hold the four 2D corners of a quad.
     */
    final FloatBuffer vertexBuffer = createFloatBuffer(8);
    final FloatBuffer texCoordBuffer = createFloatBuffer(8);
    /**
     * projectionMatrix keeps the projection from setOrtho2D. glMatrixValues is a working copy that
     * fillRect changes for each rectangle.
     */
    final float[] projectionMatrix = new float[16];
    final float[] glMatrixValues = new float[16];
    final float[] matrixValues = new float[9];
    /**
     * GLES 2.0 program that draws textured and coloured quads
     */
    int shaderProgram = 0;
    /**
     * Must the textures have power of two sizes?
     */
    private boolean powerOfTwo = false;
    /**
     * Surface size in pixels from setOrtho2D; getWidth and getHeight turn it into drawing units.
     */
    private int width = 0, height = 0;
    /**
     * Set by flush() and clearCaches(); render() then drops all textures
     */
    private volatile boolean dropPending = false;
    /**
     * The frame being recorded (back) and the last complete frame (front), with their lengths
     */
    private ArrayList<DrawState> back = new ArrayList<DrawState>(), front = new ArrayList<DrawState>();
    /**
     * Only the first backCount and frontCount entries are valid. The lists keep their DrawState
     * objects between frames, so recording overwrites them instead of allocating new ones.
     */
    private int backCount = 0, frontCount = 0;
    // used on the GL thread only
    private final Map<Bitmap, TextureRegion> regions = new HashMap<Bitmap, TextureRegion>();
    /**
     * Maps each bitmap passed to createTexture to its GL texture id; dropTextures deletes every id
     * listed here.
     */
    private final Map<Bitmap, Integer> textureIds = new HashMap<Bitmap, Integer>();
    /**
     * Pages in creation order; only the last one is tried when packing.
     */
    private final ArrayList<TexturePage> pages = new ArrayList<TexturePage>();
    // used on the game thread only
    private final Map<String, Bitmap> texts = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        // Access order plus this override make texts an LRU cache: the put that makes 65 entries
        // evicts the text drawn least recently.
        @Override
        protected boolean removeEldestEntry(final Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_TEXTS;
        }
    };

    /**
     * @param surfaceView the view whose GL thread renders this canvas
     */
    GlCanvas(final GLSurfaceViewExt surfaceView) {
        this.surfaceView = surfaceView;
    }

    private static FloatBuffer createFloatBuffer(final int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    void logError(final String msg) {
        Log.e(TAG, msg);
    }

    void logDebug(final String msg) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Must texture pages have power of two sizes? The view passes true when non-power of two
     * textures are not supported.
     */
    void setPowerOfTwo(final boolean powerOfTwo) {
        this.powerOfTwo = powerOfTwo;
    }

    /**
     * Uploads the bitmap as a texture, reusing the texture id of an earlier upload of the same bitmap.
     */
    GlTexture createTexture(final GL10 gl, final Bitmap bitmap) {
        // One path serves both GL versions: GLES 1 uses the passed GL10, GLES 2 the static GLES20
        // calls, with the same numeric constants.
        final boolean gles2 = this.surfaceView.usesGLES20;
        Integer id = this.textureIds.get(bitmap);

        // The first upload of a bitmap generates a texture name. Later uploads of the same bitmap
        // rebind and overwrite that texture, so re-uploads don't use up new ids.
        if (id == null) {
            if (gles2) {
                GLES20.glGenTextures(1, this.scratchInts, 0);
            } else {
                gl.glGenTextures(1, this.scratchInts, 0);
            }
            id = this.scratchInts[0];
            this.textureIds.put(bitmap, id);
        }
        // Name and value pairs, applied two at a time by the loop below: nearest filtering and
        // clamp-to-edge wrapping on both axes.
        final int[] params = {GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST,
            GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE};
        if (gles2) {
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, id);
        } else {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
        }
        this.boundTextureId = id;
        for (int i = 0; i < params.length; i += 2) {
            if (gles2) {
                GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, params[i], params[i + 1]);
            } else {
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, params[i], params[i + 1]);
            }
        }
        // texImage2D fills whichever texture is bound, so it must come after the bind above; it
        // uploads mip level 0 at the bitmap's own size.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        return new GlTexture(this, id, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Sets an orthographic projection and takes the scale and offset from the view's transformation.
     */
    void setOrtho2D(final GL10 gl, final int left, final int right, final int bottom, final int top) {
        // The view's buffer matrix supplies the mapping from drawing to surface coordinates. For
        // example, scaleX 2 and transX 10 put drawing x 5 at surface x 20.
        final Matrix transform = this.surfaceView.getBufferMatrix();
        this.scaleX = MatrixUtil.getMatrixValue(transform, Matrix.MSCALE_X);
        this.scaleY = MatrixUtil.getMatrixValue(transform, Matrix.MSCALE_Y);
        this.transX = MatrixUtil.getMatrixValue(transform, Matrix.MTRANS_X);
        this.transY = MatrixUtil.getMatrixValue(transform, Matrix.MTRANS_Y);
        // abs gives a positive size whichever bound is larger, e.g. setOrtho2D(gl, 0, 800, 480, 0)
        // yields width 800 and height 480.
        this.width = Math.abs(right - left);
        this.height = Math.abs(bottom - top);

        if (this.surfaceView.usesGLES20) {
            android.opengl.Matrix.orthoM(this.projectionMatrix, 0, left, right, bottom, top, -1, 1);
            // a new GL context has lost the program
            if (!GLES20.glIsProgram(this.shaderProgram)) {
                this.shaderProgram = GLES20.glCreateProgram();
                GLES20.glAttachShader(this.shaderProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
                GLES20.glAttachShader(this.shaderProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
                GLES20.glLinkProgram(this.shaderProgram);
                GLES20.glGetProgramiv(this.shaderProgram, GLES20.GL_LINK_STATUS, this.scratchInts, 0);
                if (this.scratchInts[0] == 0) {
                    logError("ortho2D: " + GLES20.glGetProgramInfoLog(this.shaderProgram));
                }
            }
            // The program stays in use for all later GLES 2 draws; render and fillRect look up its
            // uniforms by name.
            GLES20.glUseProgram(this.shaderProgram);
        } else {
            // GLES 1 puts the projection on the projection stack and leaves an identity modelview,
            // which fillRect pushes and pops around each rectangle.
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            gl.glOrthof(left, right, bottom, top, -1, 1);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
        }
    }

    private static int loadShader(final int type, final String source) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Makes the frame recorded last the one that render() draws (game thread).
     */
    void swapBuffers() {
        // This is the same lock that render holds, so the lists never change places in the middle
        // of a replay. The old front list becomes the new back list, whose entries record then
        // overwrites. If the game records frames faster than render draws them, only the newest
        // complete frame is ever drawn.
        synchronized (this) {
            final ArrayList<DrawState> recorded = this.back;
            this.back = this.front;
            this.front = recorded;
            this.frontCount = this.backCount;
            this.backCount = 0;
        }
    }

    /**
     * Draws the last complete frame (GL thread).
     */
    void render(final GL10 gl) {
        // Textures are deleted here, on the GL thread that owns the context, rather than in flush
        // or clearCaches.
        if (this.dropPending) {
            dropTextures(gl);
        }
        if (this.surfaceView.usesGLES20) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
        // Holding the lock for the whole replay keeps swapBuffers waiting until the frame is
        // drawn. Meanwhile the game thread can still record into back, which is a different list.
        synchronized (this) {
            for (int i = 0; i < this.frontCount; ++i) {
                final DrawState state = this.front.get(i);

                // params[0] holds the bitmap; null marks a rectangle from drawRect.
                if (state.params[0] != null) {
                    // This may pack the bitmap now, and when all pages are full it drops every
                    // texture before packing, even in the middle of a frame.
                    final TextureRegion region = getRegion(gl, (Bitmap) state.params[0]);
                    // textures are modulated with the paint's alpha, recorded as color
                    if (this.surfaceView.usesGLES20) {
                        // For bitmaps, color holds only the alpha from 0 to 255, so 128 draws at
                        // about 0.5 opacity. drawText passes a null paint, so text is recorded
                        // with 255 and drawn opaque.
                        GLES20.glUniform4f(GLES20.glGetUniformLocation(this.shaderProgram, "color"), 1f, 1f, 1f, state.color / 255f);
                    } else {
                        gl.glColor4f(1f, 1f, 1f, state.color / 255f);
                    }
                    region.page.uploadTexture(gl).drawAt(gl, region, state.x, state.y);
                } else {
                    fillRect(gl, state);
                }
            }
        }
    }

    /**
     * Finds the texture region of a bitmap, packing it into a page the first time.
     */
    private TextureRegion getRegion(final GL10 gl, final Bitmap bitmap) {
        TextureRegion region = this.regions.get(bitmap);

        if (region == null) {
            final int w = bitmap.getWidth(), h = bitmap.getHeight();
            // Bitmaps over 256 wide or 128 high (half and a quarter of a page) are not packed.
            // Under powerOfTwo, highestOneBit(n * 2 - 1) rounds the page up to a power of two: w
            // 300 gives highestOneBit(599) = 512, and w 256 stays 256.
            if (w > PAGE_SIZE / 2 || h > PAGE_SIZE / 4) {
                // large bitmaps get a texture of their own
                region = this.powerOfTwo ? new TexturePage(this, Integer.highestOneBit(w * 2 - 1), Integer.highestOneBit(h * 2 - 1)).packBitmap(bitmap) : new TextureRegion(this, bitmap);
            } else {
                // Only the newest page is tried; older pages are never revisited even if they
                // still have room.
                region = this.pages.isEmpty() ? null : this.pages.get(this.pages.size() - 1).packBitmap(bitmap);
                if (region == null) {
                    // With 8 pages full, every texture, region and page is dropped, so the new
                    // page becomes the first. Bitmaps drawn earlier in this frame are packed again
                    // when they are next met.
                    if (this.pages.size() >= MAX_PAGES) {
                        dropTextures(gl);
                    }
                    this.pages.add(new TexturePage(this, PAGE_SIZE, PAGE_SIZE));
                    region = this.pages.get(this.pages.size() - 1).packBitmap(bitmap);
                }
            }
            // Large bitmaps are cached here too, so each bitmap is packed once until the next
            // drop.
            this.regions.put(bitmap, region);
        }
        return region;
    }

    /**
     * Draws an untextured rectangle in the recorded colour.
     */
    private void fillRect(final GL10 gl, final DrawState state) {
        // Splits the ARGB colour into channels: 0x80FF0000 gives r 1, g 0, b 0 and a about 0.5.
        final float r = Color.red(state.color) / 255f, g = Color.green(state.color) / 255f, b = Color.blue(state.color) / 255f, a = Color.alpha(state.color) / 255f;
        // Rectangles are mapped by the view's scale and offset here: x 10 with scaleX 2 and transX
        // 5 gives 25.
        final float x = state.x * this.scaleX + this.transX, y = state.y * this.scaleY + this.transY;

        // The shared vertex buffer is filled and drawn from under its own lock.
        synchronized (this.vertexBuffer) {
            this.vertexBuffer.rewind();
            // The position is reset to 0 after the put, so GL reads from the first corner.
            this.vertexBuffer.put(UNIT_QUAD).position(0);
            if (this.surfaceView.usesGLES20) {
                // Starting each rectangle from a fresh copy of the projection keeps one
                // rectangle's offset and size from adding up in the next.
                System.arraycopy(this.projectionMatrix, 0, this.glMatrixValues, 0, this.projectionMatrix.length);
                android.opengl.Matrix.translateM(this.glMatrixValues, 0, x, y, 0f);
                // The unit quad is stretched to the rectangle: width 100 with scaleX 2 covers 200
                // units from x.
                android.opengl.Matrix.scaleM(this.glMatrixValues, 0, state.width * this.scaleX, state.height * this.scaleY, 1f);
                GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(this.shaderProgram, "projMatrix"), 1, false, this.glMatrixValues, 0);
                // use_tex 0 makes the fragment shader output the plain colour, ignoring any bound
                // texture.
                GLES20.glUniform1i(GLES20.glGetUniformLocation(this.shaderProgram, "use_tex"), 0);
                GLES20.glUniform4f(GLES20.glGetUniformLocation(this.shaderProgram, "color"), r, g, b, a);
                final int position = GLES20.glGetAttribLocation(this.shaderProgram, "vPosition");
                GLES20.glEnableVertexAttribArray(position);
                GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
                GLES20.glDisableVertexAttribArray(position);
            } else {
                // GLES 1 turns texturing and the texture coordinate array off for the rectangle,
                // and turns the array back on afterwards. Push and pop keep the translate and
                // scale from reaching the next draw.
                gl.glDisable(GL10.GL_TEXTURE_2D);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glColor4f(r, g, b, a);
                gl.glPushMatrix();
                gl.glTranslatef(x, y, 0f);
                gl.glScalef(state.width * this.scaleX, state.height * this.scaleY, 1f);
                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
                gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
                gl.glPopMatrix();
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            }
        }
    }

    /**
     * Deletes all textures and forgets the pages and regions (GL thread).
     */
    private void dropTextures(final GL10 gl) {
        // The flag is cleared before deleting, so a flush requested while the drop runs is kept
        // for the next render.
        this.dropPending = false;
        // The ids are gathered into one array for a single delete call; with no textures the array
        // is empty and nothing is deleted.
        final int[] ids = new int[this.textureIds.size()];
        int i = 0;
        for (Integer id : this.textureIds.values()) {
            ids[i++] = id;
        }
        if (this.surfaceView.usesGLES20) {
            GLES20.glDeleteTextures(ids.length, ids, 0);
        } else {
            gl.glDeleteTextures(ids.length, ids, 0);
        }
        this.textureIds.clear();
        this.regions.clear();
        this.pages.clear();
        this.boundTextureId = -1;
    }

    /**
     * Forgets all textures, e.g. when the GL context may have been lost. They are made again
     * during the next render().
     */
    void clearCaches() {
        // Only the volatile flag is set here; the textures are deleted and made again in render,
        // on the GL thread.
        this.dropPending = true;
    }

    /**
     * Records a draw command in the frame being built (game thread).
     */
    private void record(final Bitmap bitmap, final float x, final float y, final float w, final float h, final int color) {
        // The back list grows only when a frame records more commands than any frame before;
        // otherwise the DrawState at backCount is reused.
        if (this.backCount == this.back.size()) {
            this.back.add(new DrawState());
        }
        final DrawState state = this.back.get(this.backCount);
        this.backCount++;
        state.params[0] = bitmap;
        state.x = x;
        state.y = y;
        state.width = w;
        state.height = h;
        state.color = color;
    }

    @Override
    public void drawBitmap(final Bitmap bitmap, final float x, final float y, final Paint paint) {
        // Only the paint's alpha is kept, 255 for a null paint; width and height are 0 because the
        // bitmap sets the drawn size.
        record(bitmap, x, y, 0, 0, paint == null ? 255 : paint.getAlpha());
    }

    @Override
    public void drawRect(final float left, final float top, final float right, final float bottom, final Paint paint) {
        // Stored as origin and size, so left 10 and right 30 give width 20. The paint must not be
        // null here, since its colour is read directly.
        record(null, left, top, right - left, bottom - top, paint.getColor());
    }

    /**
     * Renders the text into a bitmap, which is kept for the next frames, and draws that.
     */
    @Override
    public void drawText(final String text, final float x, final float y, final Paint paint) {
        final Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // The key joins text, paint identity, colour and size, so the same string in another paint
        // object or colour gets its own bitmap. identityHashCode tells paint objects apart, not
        // their other settings.
        final String key = text + '\n' + System.identityHashCode(paint) + '\n' + paint.getColor() + '\n' + paint.getTextSize();
        Bitmap bitmap = this.texts.get(key);

        if (bitmap == null) {
            // The width is the measured text width rounded up and the height is bottom minus top;
            // both are at least 1 because createBitmap rejects zero sizes, so empty text gives a
            // bitmap 1 pixel wide.
            bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))), Math.max(1, metrics.bottom - metrics.top), Bitmap.Config.ARGB_8888);
            // metrics.top is negative, so drawing at -top puts the baseline that far down with
            // ascenders starting at row 0. Adding top to y below moves the bitmap up by the same
            // amount.
            new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
            this.texts.put(key, bitmap);
        }
        // y is the baseline
        drawBitmap(bitmap, x, y + metrics.top, null);
    }

    @Override
    public int getWidth() {
        // Converts to drawing units: a width of 800 with scaleX 2 yields 400.
        return (int) (this.width / this.scaleX);
    }

    @Override
    public int getHeight() {
        return (int) (this.height / this.scaleY);
    }

    /**
     * Drops the textures, e.g. of the last level's bitmaps.
     */
    @Override
    public void flush() {
        // Uses the same deferred flag as clearCaches; the textures are only deleted on the next
        // render.
        this.dropPending = true;
    }
}
