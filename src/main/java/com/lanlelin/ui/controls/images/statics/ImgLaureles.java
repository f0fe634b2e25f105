/*
 * Draws a quad textured with the whole laureles drawable. One static texture handle per GL context
 * is shared by all instances, and each instance binds its mesh once per context inside Draw.
 */
package com.lanlelin.ui.controls.images.statics;

import com.lanlelin.main.R;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class ImgLaureles extends VubephDrawable2D {
    public static int texture=-1;
    public static int scontextId=-1;
    public int contextId=-1;
    private Mesh2D mesh = new Mesh2D();


    public ImgLaureles(GL10 gl, float w, float h) {
        super("ImgLaureles");
        width = w;
        height = h;
        sizeUpdated();

        float vertices[] = {
                0, 0, 0,
                width, 0, 0,
                width, height, 0,
                0, height, 0,
        };


        short indices[] = {0, 1, 2, 3};
        mesh.init(vertices, indices, GL10.GL_TRIANGLE_FAN);
        mesh.enableAlpha();
    }


    /**
     * Resets the handle when the renderer context changes. The first instance to draw then uploads
     * the drawable, and the rest clone its handle.
     */
    private void textureCheck(GL10 gl) {
        if (scontextId!=VubephRenderer.contextId) {
            scontextId=VubephRenderer.contextId;
            texture=-1;
        }
        if (contextId!=scontextId) {
            contextId=scontextId;
            float textureCoordinates[] = {
                    0, 0,
                    1, 0,
                    1, 1,
                    0, 1,

            };
            if (texture<0) {
                mesh.setTex(gl, textureCoordinates, R.drawable.laureles);
                texture=mesh.getTextureIndex();
            } else {
                mesh.cloneTex(textureCoordinates,texture);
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
