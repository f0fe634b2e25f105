/*
 * Draws a quad with any drawable resource chosen at construction. Textures are shared per resource
 * id through a static table that is emptied whenever the GL context changes. Each drawable is
 * therefore uploaded once per context, however many instances show it.
 */
package com.lanlelin.ui.controls.images.statics;

import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

public class ImgFromResources extends VubephDrawable2D {
    public static int scontextId=-1;
    /**
     * Maps resource id to texture handle for the current context only; textureCheck clears it on a
     * context change.
     */
    private static Hashtable<Integer, Integer> textures = new Hashtable<Integer,Integer>();
    private int resource;
    /**
     * Handle this instance's mesh uses, taken from the table or from its own upload.
     */
    private int texture=-1;
    public int contextId=-1;
    private Mesh2D mesh = new Mesh2D();


    public ImgFromResources(GL10 gl, int resource_,float w, float h) {
        super("ImgFromResources");
        width = w;
        height = h;
        resource=resource_;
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
     * A new renderer context empties the table. On its first Draw in each context, an instance
     * uploads its resource unless another instance has already put it in the table.
     */
    private void textureCheck(GL10 gl) {
        if (scontextId!=VubephRenderer.contextId) {
            scontextId=VubephRenderer.contextId;
            textures.clear();
        }
        if (contextId!=scontextId) {
            contextId=scontextId;
            float textureCoordinates[] = {
                    0, 0,
                    1, 0,
                    1, 1,
                    0, 1,

            };
            if (!textures.containsKey(resource)) {
                mesh.setTex(gl, textureCoordinates, resource);
                texture=mesh.getTextureIndex();
                // Recording the handle lets later instances with the same resource clone it
                // instead of uploading again.
                textures.put(resource,texture);
            } else {
                texture=textures.get(resource);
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
