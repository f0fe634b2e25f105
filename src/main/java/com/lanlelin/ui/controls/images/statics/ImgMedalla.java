/*
 * Draws a quad of the given width and height, textured with the medalla drawable. Each Draw calls
 * textureCheck before the mesh is drawn. The static texture index and scontextId are shared by all
 * instances. After the renderer's context id changes, the first instance drawn loads the drawable
 * once. Every other instance then clones that index into its own mesh.
 */
package com.lanlelin.ui.controls.images.statics;

import com.lanlelin.main.R;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class ImgMedalla extends VubephDrawable2D
{
    private static int texture = -1;
    public static int scontextId = -1;
    public int contextId = -1;
    private Mesh2D mesh = new Mesh2D();

    public ImgMedalla(GL10 gl, float w, float h) {
        super("ImgMedalla");

        this.width = w;
        this.height = h;
        sizeUpdated();

        // Quad corners run counter-clockwise from the origin. For w=40, h=40 they are (0,0),
        // (40,0), (40,40), (0,40), drawn as a two-triangle fan.
        float coords[] = {0.0f,     0.0f,   0.0f,
                          width,   0.0f,   0.0f,
                          width,   height, 0.0f,
                          0.0f,     height, 0.0f};

        mesh.init(coords, new short[] {0, 1, 2, 3}, GL10.GL_TRIANGLE_FAN);
        mesh.enableAlpha();
    }

    private void textureCheck(GL10 gl) {
        // Resetting texture to -1 here is what makes the branch below reload the drawable for the
        // new context.
        if (scontextId != VubephRenderer.contextId) {
            scontextId = VubephRenderer.contextId;
            texture = -1;
        }

        // contextId is per instance, so each mesh is set up once per context however many times
        // Draw runs.
        if (contextId != scontextId) {
            contextId = scontextId;

            float textureCoordinates[] = {0.0f, 0.0f,
                                          1.0f, 0.0f,
                                          1.0f, 1.0f,
                                          0.0f, 1.0f};

            // A negative index means nothing has been loaded since the last reset, so the resource
            // is read; otherwise the existing index is reused.
            if (texture < 0) {
                mesh.setTex(gl, textureCoordinates, R.drawable.medalla);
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
