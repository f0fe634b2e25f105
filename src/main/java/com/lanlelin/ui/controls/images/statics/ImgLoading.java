/*
 * Draws a quad of the given width and height, textured with the loading drawable, and spins it:
 * each Update call adds 3 to rotation. Each Draw first runs textureCheck, so the texture is bound
 * for the renderer's current context. The static texture and scontextId are shared by every
 * instance. Only the first instance drawn after a context change loads the resource, and later
 * instances reuse its index.
 */
package com.lanlelin.ui.controls.images.statics;

import com.lanlelin.main.R;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class ImgLoading extends VubephDrawable2D
{
    private static int texture = -1;
    public static int scontextId = -1;
    public int contextId = -1;
    private Mesh2D mesh = new Mesh2D();

    /**
     * The gl argument is never used here; texture setup waits until Draw calls textureCheck.
     */
    public ImgLoading(GL10 gl, float w, float h) {
        super("ImgLoading");

        this.width = w;
        this.height = h;
        sizeUpdated();

        // Corners are in fan order. For w=64, h=32 they are (0,0), (64,0), (64,32), (0,32), which
        // GL_TRIANGLE_FAN turns into two triangles.
        float coords[] = {0.0f,     0.0f,   0.0f,
                          width,   0.0f,   0.0f,
                          width,   height, 0.0f,
                          0.0f,     height, 0.0f};

        mesh.init(coords, new short[] {0, 1, 2, 3}, GL10.GL_TRIANGLE_FAN);
        mesh.enableAlpha();

        // Called after sizeUpdated and mesh setup, so it sees the final w-by-h size.
        centerPivot();
    }

    private void textureCheck(GL10 gl) {
        // A new VubephRenderer.contextId throws away the shared index, so the next setup loads the
        // drawable instead of cloning an index from the old context.
        if (scontextId != VubephRenderer.contextId) {
            scontextId = VubephRenderer.contextId;
            texture = -1;
        }

        // For example, when the context moves from 1 to 2, the first instance drawn loads the
        // drawable. A second instance, still at 1, then takes the cloneTex branch.
        if (contextId != scontextId) {
            contextId = scontextId;

            float textureCoordinates[] = {0.0f, 0.0f,
                                          1.0f, 0.0f,
                                          1.0f, 1.0f,
                                          0.0f, 1.0f};

            if (texture < 0) {
                mesh.setTex(gl, textureCoordinates, R.drawable.loading);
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

    @Override
    public boolean Update(GL10 gl)
    {
        // Grows by 3 on every call and never wraps; the method always returns true.
        rotation += 3.0f;

        return true;
    }
}
