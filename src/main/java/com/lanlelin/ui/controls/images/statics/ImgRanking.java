/*
 * Draws a quad of the given width and height, textured with the ranking drawable. On each Draw,
 * textureCheck compares the renderer's context id with the class-wide scontextId and clears the
 * shared index when they differ. The first instance drawn then loads the image, and later
 * instances clone its index.
 */
package com.lanlelin.ui.controls.images.statics;

import com.lanlelin.main.R;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class ImgRanking extends VubephDrawable2D
{
    /**
     * Private and static, so one index serves all ImgRanking meshes in a context.
     */
    private static int texture = -1;
    public static int scontextId = -1;
    public int contextId = -1;
    private Mesh2D mesh = new Mesh2D();

    public ImgRanking(GL10 gl, float w, float h) {
        super("ImgRanking");

        this.width = w;
        this.height = h;
        sizeUpdated();

        // For w=200, h=60 the corners are (0,0), (200,0), (200,60), (0,60), two triangles in a
        // fan.
        float coords[] = {0.0f,     0.0f,   0.0f,
                          width,   0.0f,   0.0f,
                          width,   height, 0.0f,
                          0.0f,     height, 0.0f};

        mesh.init(coords, new short[] {0, 1, 2, 3}, GL10.GL_TRIANGLE_FAN);
        mesh.enableAlpha();
    }

    private void textureCheck(GL10 gl) {
        // Detects a new renderer context, so an index from the previous one is never reused.
        if (scontextId != VubephRenderer.contextId) {
            scontextId = VubephRenderer.contextId;
            texture = -1;
        }

        // An instance reaches the setup block only once per context, then draws with what it has.
        if (contextId != scontextId) {
            contextId = scontextId;

            float textureCoordinates[] = {0.0f, 0.0f,
                                          1.0f, 0.0f,
                                          1.0f, 1.0f,
                                          0.0f, 1.0f};

            if (texture < 0) {
                mesh.setTex(gl, textureCoordinates, R.drawable.ranking);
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
