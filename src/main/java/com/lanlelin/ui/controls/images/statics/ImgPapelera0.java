/*
 * Draws the left half of the papelera drawable on a quad of the given width and height.
 * ImgPapelera1 draws the right half of the same image. When this class loads the drawable, it also
 * writes the resulting index into ImgPapelera1.texture. textureCheck runs inside Draw and loads or
 * clones the texture once per instance for each renderer context id.
 */
package com.lanlelin.ui.controls.images.statics;

import com.lanlelin.main.R;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class ImgPapelera0 extends VubephDrawable2D
{
    /**
     * Public so ImgPapelera1 can store its own loaded index here.
     */
    public static int texture = -1;
    public static int scontextId = -1;
    public int contextId = -1;
    private Mesh2D mesh = new Mesh2D();

    public ImgPapelera0(GL10 gl, float w, float h) {
        super("ImgPapelera0");

        this.width = w;
        this.height = h;
        sizeUpdated();

        // Corners are (0,0), (w,0), (w,h), (0,h). With the texture coordinates below, the quad's
        // full width shows only half of the image.
        float coords[] = {0.0f,     0.0f,   0.0f,
                          width,   0.0f,   0.0f,
                          width,   height, 0.0f,
                          0.0f,     height, 0.0f};

        mesh.init(coords, new short[] {0, 1, 2, 3}, GL10.GL_TRIANGLE_FAN);
        mesh.enableAlpha();
    }

    private void textureCheck(GL10 gl) {
        if (scontextId != VubephRenderer.contextId) {
            scontextId = VubephRenderer.contextId;
            texture = -1;
        }

        if (contextId != scontextId) {
            contextId = scontextId;

            // U runs 0 to 0.5, so only the left half of the image is sampled. For a 256-pixel-wide
            // image that is columns 0 to 128.
            float textureCoordinates[] = {0.0f, 0.0f,
                                          0.5f, 0.0f,
                                          0.5f, 1.0f,
                                          0.0f, 1.0f};

            // The first instance after a context reset loads the image through setTex; later
            // instances skip straight to cloneTex.
            if (texture < 0) {
                mesh.setTex(gl, textureCoordinates, R.drawable.papelera);
                texture = mesh.getTextureIndex();

                // Hands the same index to ImgPapelera1, so both halves point at one loaded image.
                ImgPapelera1.texture = texture;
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
