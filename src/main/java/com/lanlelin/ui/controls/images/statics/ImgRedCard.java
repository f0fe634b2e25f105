/*
 * Draws a quad of the given width and height, textured with the redcard drawable. Each Draw runs
 * textureCheck, which drops the class-wide index when the renderer's context id changes. It then
 * loads or clones the texture once for each instance in the new context.
 */
package com.lanlelin.ui.controls.images.statics;

import com.lanlelin.main.R;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class ImgRedCard  extends VubephDrawable2D
{
    /**
     * Public and static; a value of -1 means the image has not been loaded in the current context.
     */
    public static int texture = -1;
    public static int scontextId = -1;
    public int contextId = -1;
    private Mesh2D mesh = new Mesh2D();

    public ImgRedCard(GL10 gl, float w, float h) {
        super("ImgRedCard");

        this.width = w;
        this.height = h;
        sizeUpdated();

        // For w=30, h=45 the corners are (0,0), (30,0), (30,45), (0,45), drawn as a two-triangle
        // fan.
        float coords[] = {0.0f,     0.0f,   0.0f,
                          width,   0.0f,   0.0f,
                          width,   height, 0.0f,
                          0.0f,     height, 0.0f};

        mesh.init(coords, new short[] {0, 1, 2, 3}, GL10.GL_TRIANGLE_FAN);
        mesh.enableAlpha();
    }

    private void textureCheck(GL10 gl) {
        // A new renderer context id makes the cached index unusable, so it is cleared before the
        // per-instance test.
        if (scontextId != VubephRenderer.contextId) {
            scontextId = VubephRenderer.contextId;
            texture = -1;
        }

        // Each instance sets up its mesh once per context; later Draw calls go straight to
        // mesh.Draw.
        if (contextId != scontextId) {
            contextId = scontextId;

            float textureCoordinates[] = {0.0f, 0.0f,
                                          1.0f, 0.0f,
                                          1.0f, 1.0f,
                                          0.0f, 1.0f};

            // Only the first instance in a context loads the image; its index is cached for the
            // cloneTex branch.
            if (texture < 0) {
                mesh.setTex(gl, textureCoordinates, R.drawable.redcard);
                texture = mesh.getTextureIndex();

                Img4Players.texture = mesh.getTextureIndex();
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
