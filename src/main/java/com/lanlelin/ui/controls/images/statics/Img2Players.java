/*
 * Draws a quad with one quarter of the players sheet. The sheet is uploaded once per GL context
 * and its handle is kept in a static field, which is also written into Img4Players.texture because
 * that class uses the same sheet.
 */
package com.lanlelin.ui.controls.images.statics;

import com.lanlelin.main.R;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class Img2Players extends VubephDrawable2D {
    public static int texture=-1;
    public static int scontextId=-1;
    private Mesh2D mesh = new Mesh2D();


    public Img2Players(GL10 gl, float w, float h) {
        super("ImgPlayerBoy");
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
     * When the renderer's contextId changes, the stored handle is dropped, since textures from an
     * old context cannot be used. The first instance to draw afterwards uploads the sheet, and the
     * others clone the handle.
     */
    private void textureCheck(GL10 gl) {
        if (scontextId!=VubephRenderer.contextId) {
            scontextId=VubephRenderer.contextId;
            texture=-1;
        }
        if (contextId!=scontextId) {
            contextId=scontextId;
            // Covers 0 to 0.5 on both axes, a quarter of the sheet.
            float textureCoordinates[] = {
                    0, 0,
                    0.5f, 0,
                    0.5f, 0.5f,
                    0, 0.5f,

            };
            if (texture<0) {
                mesh.setTex(gl, textureCoordinates, R.drawable.players);
                texture=mesh.getTextureIndex();
                Img4Players.texture=mesh.getTextureIndex();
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
