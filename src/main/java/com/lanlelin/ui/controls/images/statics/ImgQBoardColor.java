/*
 * Draws a single-colour shape of six vertices as a triangle strip inside a 512 by 512 drawable,
 * with no texture. The constructor builds the geometry and fills every vertex with the given
 * colour at full alpha. changeColor rebuilds the colour array in the same way and passes it to the
 * mesh. Draw calls the superclass and then draws the mesh.
 */
package com.lanlelin.ui.controls.images.statics;

import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class ImgQBoardColor extends VubephDrawable2D {

    private Mesh2D colormesh;

    public ImgQBoardColor(GL10 gl, Color c)
    {
        super("ImgQBoardColor");

        this.width = 512.0f;
        this.height = 512.0f;
        sizeUpdated();

        colormesh = new Mesh2D();

        // Six vertices as a strip give four triangles: 0-1-2, 1-2-3, 2-3-4 and 3-4-5. Some x
        // values are negative, so the shape reaches left of the origin.
        float ccoords[] = {500.0f, 150.0f,  0.0f,
                           500.0f, 500.0f, 0.0f,
                           150.0f, 150.0f, 0.0f,
                           -50.0f, 500.0f,  0.0f,
                           0.0f,    0.0f,  0.0f,
                           -100.0f, 100.0f,  0.0f};

        // Four floats per vertex (r, g, b, alpha) for six vertices gives 24 values. Every alpha is
        // 1.0, so the shape is opaque.
        float colors[] = {c.r, c.g, c.b, 1.0f,
                          c.r, c.g, c.b, 1.0f,
                          c.r, c.g, c.b, 1.0f,
                          c.r, c.g, c.b, 1.0f,
                          c.r, c.g, c.b, 1.0f,
                          c.r, c.g, c.b, 1.0f};

        colormesh.init(ccoords, new short[] {0, 1, 2, 3, 4, 5}, GL10.GL_TRIANGLE_STRIP);
        colormesh.setColors(colors);
    }

    /**
     * Replaces only the colours; the geometry set in the constructor stays the same.
     */
    public void changeColor(Color c)
    {
        // The same 24-value layout as the constructor. Any alpha in c is ignored, because 1.0 is
        // always written.
        float colors[] = {c.r, c.g, c.b, 1.0f,
                          c.r, c.g, c.b, 1.0f,
                          c.r, c.g, c.b, 1.0f,
                          c.r, c.g, c.b, 1.0f,
                          c.r, c.g, c.b, 1.0f,
                          c.r, c.g, c.b, 1.0f};

        colormesh.setColors(colors);
    }


    @Override
    public void Draw(GL10 gl) {
        super.Draw(gl);

        colormesh.Draw(gl);
    }
}
