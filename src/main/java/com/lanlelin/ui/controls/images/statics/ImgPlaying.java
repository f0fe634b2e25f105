/*
 * Draws a quad of the given width and height, textured with the playing drawable. Each Draw runs
 * textureCheck and then draws the mesh. The class-wide texture and scontextId let every instance
 * share one load of the drawable for each renderer context. An instance whose own contextId lags
 * behind clones the shared index instead of loading again.
 */
package com.lanlelin.ui.controls.images.statics;

import com.lanlelin.main.R;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class ImgPlaying extends VubephDrawable2D
{
    /**
     * Holds -1 until an instance loads the drawable, and returns to -1 whenever the renderer's
     * context id changes.
     */
    public static int texture = -1;
    public static int scontextId = -1;
    public int contextId = -1;
    private Mesh2D mesh = new Mesh2D();

    public ImgPlaying(GL10 gl, float w, float h) {
        super("ImgPlaying");

        this.width = w;
        this.height = h;
        sizeUpdated();

        // Corner order (0,0), (w,0), (w,h), (0,h) matches the texture coordinates below, so the
        // image is not flipped or rotated.
        float coords[] = {0.0f,     0.0f,   0.0f,
                          width,   0.0f,   0.0f,
                          width,   height, 0.0f,
                          0.0f,     height, 0.0f};

        mesh.init(coords, new short[] {0, 1, 2, 3}, GL10.GL_TRIANGLE_FAN);
        mesh.enableAlpha();
    }

    private void textureCheck(GL10 gl) {
        // Checked before the per-instance test, so a stale index from an earlier context is never
        // cloned.
        if (scontextId != VubephRenderer.contextId) {
            scontextId = VubephRenderer.contextId;
            texture = -1;
        }

        if (contextId != scontextId) {
            contextId = scontextId;

            float textureCoordinates[] = {0.0f, 0.0f,
                                          1.0f, 0.0f,
                                          1.0f, 1.0f,
                                          0.0f, 1.0f};

            // The first instance drawn in a context takes this branch; any other instance reaching
            // the block clones the index.
            if (texture < 0) {
                mesh.setTex(gl, textureCoordinates, R.drawable.playing);
                texture = mesh.getTextureIndex();
            } else {
                mesh.cloneTex(textureCoordinates, texture);
            }
        }
    }

    @Override
    public void Draw(GL10 gl) {
        super.Draw(gl);
        textureCheck(gl);
        mesh.Draw(gl);
    }
}
