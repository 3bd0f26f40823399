/*
 * Draws a texture, or a region of an atlas page, as one quad through OpenGL ES 1.x or 2.0. Each
 * public draw method fills the renderer's shared matrixValues array in Android Matrix layout and
 * passes it to drawQuad. drawQuad folds in the renderer's scale and offset, binds the texture if
 * needed and builds a crop rectangle in scratchInts. It then draws either with the draw-texture
 * extension or with a textured triangle fan built in the renderer's vertex and texture-coordinate
 * buffers. Those buffers are locked only while they are filled and used.
 */
package de.peldatec.common.game.android;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

class GlTexture {
    /**
     * Supplies screen scale and offset, the scratch arrays and buffers, the shader program, and
     * the surface's GLES version and draw-texture support.
     */
    final GlCanvas renderer;
    public final int textureId;
    /**
     * In pixels; the full-texture crop when a region has no bounds, and then also the divisor that
     * normalises texture coordinates.
     */
    public final int width;
    public final int height;
    
    public GlTexture(GlCanvas renderer, int textureId, int width, int height) {
        this.renderer = renderer;
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }

    /**
     * Changes matrix in place, so callers pass the renderer's scratch array; srcRect, when given,
     * is in pixels relative to the region.
     */
    private void drawQuad(GL10 gl, TextureRegion region, float[] matrix, Rect srcRect) {
        synchronized (this) {
            // apply the renderer's scaling and offset to the transformation matrix
            matrix[Matrix.MTRANS_X] = matrix[Matrix.MTRANS_X] * this.renderer.scaleX + this.renderer.transX;
            // Translation is scaled before the offset is added: x 10 with scaleX 2 and transX 5
            // lands at 25.
            matrix[Matrix.MTRANS_Y] = matrix[Matrix.MTRANS_Y] * this.renderer.scaleY + this.renderer.transY;
            matrix[Matrix.MSCALE_X] *= this.renderer.scaleX;
            matrix[Matrix.MSCALE_Y] *= this.renderer.scaleY;
            final boolean gles2 = this.renderer.surfaceView.usesGLES20;

            // Only the 1.x pipeline needs texturing switched on; the 2.0 path enables it through
            // the use_tex uniform.
            if (!gles2) {
                gl.glEnable(GL10.GL_TEXTURE_2D);
            }
            // Binding is skipped when boundTextureId already names this texture; any code that
            // binds another texture must update that field, or later draws sample the wrong one.
            if (this.renderer.boundTextureId != this.textureId) {
                if (gles2) {
                    GLES20.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
                } else {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
                }
                this.renderer.boundTextureId = this.textureId;
            }
            int width;
            int height;
            float textureWidth;
            float textureHeight;
            Rect bounds = region.bounds;
            // The crop starts at the region's bottom edge with a negative height, so rows are
            // sampled top-down: bounds top 32, height 16 give v1 48, v2 -16.
            if (bounds != null) {
                width = bounds.width();
                height = bounds.height();
                this.renderer.scratchInts[0] = bounds.left; // u1
                this.renderer.scratchInts[1] = bounds.top + height; // v1
                this.renderer.scratchInts[2] = width; // u2
                this.renderer.scratchInts[3] = -height; // v2
                // Coordinates are normalised by the page texture's size, not by this texture's own
                // width and height.
                GlTexture pageTexture = region.page.uploadTexture(gl);
                textureWidth = pageTexture.width;
                textureHeight = pageTexture.height;
            } else {
                width = this.width;
                height = this.height;
                this.renderer.scratchInts[0] = 0; // u1
                this.renderer.scratchInts[1] = height; // v1
                this.renderer.scratchInts[2] = width; // u2
                this.renderer.scratchInts[3] = -height; // v2
                textureWidth = width;
                textureHeight = height;
            }
            float uc = 0.0f, vc = 0.0f, uw = 0.0f, vw = 0.0f;

            // restrict the drawn area to the source rectangle
            if (srcRect != null) {
                // Narrows the crop: region top 32 and height 16 give v1 48, and srcRect top 4,
                // height 8 turns it into 48 - 16 + 4 + 8 = 44, the bottom of rows 36 to 44.
                this.renderer.scratchInts[0] += srcRect.left;
                this.renderer.scratchInts[1] = this.renderer.scratchInts[1] - height + srcRect.top + srcRect.height();
                this.renderer.scratchInts[2] = srcRect.width();
                this.renderer.scratchInts[3] = -srcRect.height();

                // From here width and height are the unscaled quad size; the matrix scale is
                // applied afterwards.
                width = srcRect.width();
                height = srcRect.height();
            }

            final float scaleX = matrix[Matrix.MSCALE_X];
            final float scaleY = matrix[Matrix.MSCALE_Y];
            final float translateX = matrix[Matrix.MTRANS_X];
            final float translateY = matrix[Matrix.MTRANS_Y];

            // The extension takes window coordinates with a bottom-left origin, so y is flipped:
            // surface height 480, y 100 and scaled height 50 give 330.
            if (this.renderer.surfaceView.supportsDrawTexture && 0.0f == matrix[Matrix.MSKEW_X] && 0.0f == matrix[Matrix.MSKEW_Y]) {
                // unskewed images can be drawn directly via the draw texture extension
                int[] cropRect = this.renderer.scratchInts;
                ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);

                ((GL11Ext) gl).glDrawTexfOES(
                        translateX,
                        this.renderer.surfaceView.getHeight() - translateY - scaleY*height,
                        0.0f,
                        scaleX*width, scaleY*height);
            } else {
                // Both buffers live on the renderer and are shared by every texture, so they are
                // locked while filled and drawn.
                synchronized (this.renderer.vertexBuffer) {
                    // Update vertex buffer
                    this.renderer.vertexBuffer.rewind();
                    // Corners (0,0), (0,h), (w,h), (w,0) form the quad as a fan of two triangles;
                    // position and scale come from the matrix.
                    this.renderer.vertexBuffer.put(0.0f);
                    this.renderer.vertexBuffer.put(0.0f);
                    this.renderer.vertexBuffer.put(0.0f);
                    this.renderer.vertexBuffer.put(height);
                    this.renderer.vertexBuffer.put(width);
                    this.renderer.vertexBuffer.put(height);
                    this.renderer.vertexBuffer.put(width);
                    this.renderer.vertexBuffer.put(0.0f);
                    this.renderer.vertexBuffer.position(0);

                    // Update texture buffer
                    uc = this.renderer.scratchInts[0] / textureWidth;
                    // With texture height 64, v1 48 and v2 -16 give vc 0.75 and vw 0.5, so the
                    // quad's top edge samples row 32.
                    vc = this.renderer.scratchInts[1] / textureHeight;
                    uw = (this.renderer.scratchInts[0] + this.renderer.scratchInts[2]) / textureWidth;
                    vw = (this.renderer.scratchInts[1] + this.renderer.scratchInts[3]) / textureHeight;
                    this.renderer.texCoordBuffer.rewind();
                    // Each pair matches the vertex at the same index, so vertex (0,0) gets (uc,
                    // vw), the region's top-left texel.
                    this.renderer.texCoordBuffer.put(uc);
                    this.renderer.texCoordBuffer.put(vw);
                    this.renderer.texCoordBuffer.put(uc);
                    this.renderer.texCoordBuffer.put(vc);
                    this.renderer.texCoordBuffer.put(uw);
                    this.renderer.texCoordBuffer.put(vc);
                    this.renderer.texCoordBuffer.put(uw);
                    this.renderer.texCoordBuffer.put(vw);
                    this.renderer.texCoordBuffer.position(0);
                    // Draw texture
                    if (gles2) {
                        // The current projection is saved into glMatrixValues and copied back
                        // after drawing, so later draws see it unchanged.
                        System.arraycopy(this.renderer.projectionMatrix, 0, this.renderer.glMatrixValues, 0, this.renderer.projectionMatrix.length);
                        android.opengl.Matrix.translateM(this.renderer.projectionMatrix, 0, translateX, translateY, 0f);
                        android.opengl.Matrix.scaleM(this.renderer.projectionMatrix, 0, scaleX, scaleY, 1f);

                        // Locations are looked up on every draw; if projMatrix is missing, only an
                        // error is logged and nothing is drawn.
                        int uniformProjection = GLES20.glGetUniformLocation(this.renderer.shaderProgram, "projMatrix");
                        if (uniformProjection == -1) {
                            this.renderer.logError("ortho2D: Unable to get uniform 'projMatrix'");
                        } else {
                            this.renderer.logDebug("ortho2D: glGetUniformLocation");
                            GLES20.glUniformMatrix4fv(uniformProjection, 1, false, this.renderer.projectionMatrix, 0);

                            int positionLocation = GLES20.glGetAttribLocation(this.renderer.shaderProgram, "vPosition");
                            int texcoordLocation = GLES20.glGetAttribLocation(this.renderer.shaderProgram, "tex_coords");

                            int texIdLocation = GLES20.glGetUniformLocation(this.renderer.shaderProgram, "tex_id");
                            int useTexLocation = GLES20.glGetUniformLocation(this.renderer.shaderProgram, "use_tex");

                            // use_tex 1 turns texturing on in the shader, and tex_id 0 samples
                            // from texture unit 0.
                            GLES20.glUniform1i(useTexLocation, 1);
                            GLES20.glUniform1i(texIdLocation, 0);

                            GLES20.glEnableVertexAttribArray(positionLocation);
                            GLES20.glEnableVertexAttribArray(texcoordLocation);

                            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.renderer.vertexBuffer);
                            GLES20.glVertexAttribPointer(texcoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.renderer.texCoordBuffer);

                            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);

                            GLES20.glDisableVertexAttribArray(positionLocation);
                            GLES20.glDisableVertexAttribArray(texcoordLocation);

                            // restore the previous projection matrix
                            System.arraycopy(this.renderer.glMatrixValues, 0, this.renderer.projectionMatrix, 0, this.renderer.projectionMatrix.length);
                            GLES20.glUniformMatrix4fv(uniformProjection, 1, false, this.renderer.projectionMatrix, 0);
                        }
                    } else {
                        // Push and pop keep this quad's translate and scale out of the model-view
                        // matrix used by later draws.
                        gl.glPushMatrix();
                        gl.glTranslatef(translateX, translateY, 0.0f);
                        gl.glScalef(scaleX, scaleY, 1.0f);

                        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.renderer.vertexBuffer);
                        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.renderer.texCoordBuffer);
                        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

                        gl.glPopMatrix();
                    }
                }
            }
        }
    }

    /**
     * With an identity matrix plus translation the region is drawn at its own pixel size with its
     * top-left at x, y.
     */
    public void drawAt(GL10 gl, TextureRegion region, float x, float y) {
        synchronized(this) {
            float[] matrix = this.renderer.matrixValues;
            System.arraycopy(GlCanvas.identityValues, 0, matrix, 0, GlCanvas.identityValues.length);
            matrix[Matrix.MTRANS_X] = x;
            matrix[Matrix.MTRANS_Y] = y;
            drawQuad(gl, region, matrix, null);
        }
    }

    /**
     * The caller's Matrix is copied into the scratch array, so the in-place changes in drawQuad
     * leave it untouched.
     */
    public void drawWithMatrix(GL10 gl, TextureRegion region, Matrix matrix) {
        synchronized(this) {
            float[] matrixValues = this.renderer.matrixValues;
            matrix.getValues(matrixValues);
            drawQuad(gl, region, matrixValues, null);
        }
    }

    /**
     * Scale is the destination size over the source size: a 16 pixel wide source drawn into a 32
     * pixel wide rectangle gets scaleX 2.
     */
    public void drawScaled(GL10 gl, TextureRegion region, Rect srcRect, Rect dstRect) {
        synchronized(this) {
            float[] matrix = this.renderer.matrixValues;
            System.arraycopy(GlCanvas.identityValues, 0, matrix, 0, GlCanvas.identityValues.length);
            matrix[Matrix.MTRANS_X] = dstRect.left;
            matrix[Matrix.MTRANS_Y] = dstRect.top;
            matrix[Matrix.MSCALE_X] = ((float) dstRect.width()) / srcRect.width();
            matrix[Matrix.MSCALE_Y] = ((float) dstRect.height()) / srcRect.height();
            drawQuad(gl, region, matrix, srcRect);
        }
    }
}
