/*
 * Draws a fixed 512 by 512 quad with one of two textures. qboardm is used when
 * VubephRenderer.Width is under 400, and qboard is used otherwise. Two meshes share the same
 * geometry and texture coordinates. textureCheck loads or clones both textures together once per
 * instance for each renderer context. The choice of mesh is made again on every Draw, so the image
 * follows width changes without rebuilding anything.
 */
package com.lanlelin.ui.controls.images.statics;

import com.lanlelin.main.R;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class ImgQBoard extends VubephDrawable2D
{
    private static int texture = -1;
    /**
     * Index for the qboardm image. It is not reset when the context changes, because the reload
     * branch always reassigns it along with texture.
     */
    private static int texturem = -1;
    public static int scontextId = -1;
    public int contextId = -1;
    private Mesh2D mesh = new Mesh2D();
    private Mesh2D meshm = new Mesh2D();

    public ImgQBoard(GL10 gl) {
        super("ImgQBoard");

        // Size is fixed and no size arguments are taken, so every instance covers 512 by 512
        // units.
        this.width = 512.0f;
        this.height = 512.0f;
        sizeUpdated();

        float coords[] = {0.0f,     0.0f,   0.0f,
                          width,   0.0f,   0.0f,
                          width,   height, 0.0f,
                          0.0f,     height, 0.0f};

        // One index array serves both meshes, since they have the same four corners.
        short indexArray[] = {0, 1, 2, 3};
        mesh.init(coords, indexArray, GL10.GL_TRIANGLE_FAN);
        meshm.init(coords, indexArray, GL10.GL_TRIANGLE_FAN);
        mesh.enableAlpha();
    }

    private void textureCheck(GL10 gl) {
        // Only texture is cleared; a negative texture alone sends both meshes down the reload
        // branch.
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

            // Both images load in the same step, so texture and texturem stay paired for one
            // context.
            if (texture < 0) {
                mesh.setTex(gl, textureCoordinates, R.drawable.qboard);
                meshm.setTex(gl, textureCoordinates, R.drawable.qboardm);
                texture = mesh.getTextureIndex();
                texturem = meshm.getTextureIndex();
            } else {
                mesh.cloneTex(textureCoordinates, texture);
                meshm.cloneTex(textureCoordinates, texturem);
            }
        }
    }

    @Override
    public void Draw(GL10 gl) {
        super.Draw(gl);
        textureCheck(gl);
        // For example, Width 320 selects meshm and Width 480 selects mesh. Exactly 400 selects
        // mesh.
        if (VubephRenderer.Width < 400) {
            meshm.Draw(gl);
        } else {
            mesh.Draw(gl);
        }
    }
}
