/*
 * Builds a filled shape with all four corners stepped into curves and a two-tone gradient, stored
 * as one Mesh2D. Constructors set width, height and the base color before init reads them, then
 * call sizeUpdated. The short constructor uses alpha 1.0 and a mix weight of 0.9. Vertices on the
 * y=0 half of the outline take the base color mixed with white, and those on the y=height half
 * take it mixed with black. DropShadow stacks several of these as faint layers.
 */
package com.lanlelin.ui.controls.primitives;

import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class BoxFull extends VubephDrawable2D {
	private Mesh2D mesh;
	private Color baseColor;
	
	public BoxFull(float width, float height, int color) {
		super("Box");
		this.width = width;
		this.height = height;
		this.baseColor = Color.FromInt(color);
		mesh = new Mesh2D();
		init(1.0f, 0.9f);
		sizeUpdated();
	}
	
	public BoxFull(float width, float height, int color, float alpha, float coefmult) {
		super("Box");
		this.width = width;
		this.height = height;
		this.baseColor = Color.FromInt(color);
		mesh = new Mesh2D();
		init(alpha, coefmult);
		sizeUpdated();
	}
	
	private void init(float alpha, float coefmult) {
		// Sixteen vertices, four per corner, go around the outline, and each corner steps through
		// offsets 25, 10, 5 and 0 from its edges. Width and height need to be at least 50, or the
		// corner points cross and the fan from vertex 0 stops covering a convex outline. For
		// example, width 40 puts vertex 4 at x=15, left of vertex 3 at x=25.
		float[] vertices = {
                0.0f, 25.0f, 0.0f,
                5.0f, 10.0f, 0.0f,
                10.0f, 5.0f, 0.0f,
                25.0f, 0.0f, 0.0f,
                            
                width - 25.0f, 0.0f, 0.0f,
                width - 10.0f, 5.0f, 0.0f,
                width - 5.0f, 10.0f, 0.0f,
                width, 25.0f, 0.0f,
                            
                width, height - 25.0f, 0.0f,
                width - 5.0f, height - 10.0f, 0.0f,
                width - 10.0f, height - 5.0f, 0.0f,
                width - 25.0f, height, 0.0f,
                            
                25.0f, height, 0.0f,
                10.0f, height - 5.0f, 0.0f,
                5.0f, height - 10.0f, 0.0f,
                0.0f, height - 25.0f, 0.0f
        };
		
		Color topColor = Color.Mix(baseColor, Color.White(), coefmult);
		Color bottomColor = Color.Mix(baseColor, Color.Black(), coefmult);
		
		// Sixteen RGBA entries in vertex order: 0–7 (from the corner at the origin through
		// (width,25)) use topColor and 8–15 use bottomColor. Alpha is shared, so the low alpha
		// that DropShadow passes makes the whole shape faint.
		float[] colors = {
				topColor.r,
				topColor.g,
				topColor.b,
				alpha,

				topColor.r,
				topColor.g,
				topColor.b,
				alpha,
				
				topColor.r,
				topColor.g,
				topColor.b,
				alpha,
				
				topColor.r,
				topColor.g,
				topColor.b,
				alpha,
				
				topColor.r,
				topColor.g,
				topColor.b,
				alpha,

				topColor.r,
				topColor.g,
				topColor.b,
				alpha,
				
				topColor.r,
				topColor.g,
				topColor.b,
				alpha,
				
				topColor.r,
				topColor.g,
				topColor.b,
				alpha,
				
				bottomColor.r,
				bottomColor.g,
				bottomColor.b,
				alpha,

				bottomColor.r,
				bottomColor.g,
				bottomColor.b,
				alpha,
				
				bottomColor.r,
				bottomColor.g,
				bottomColor.b,
				alpha,
				
				bottomColor.r,
				bottomColor.g,
				bottomColor.b,
				alpha,

				bottomColor.r,
				bottomColor.g,
				bottomColor.b,
				alpha,
				
				bottomColor.r,
				bottomColor.g,
				bottomColor.b,
				alpha,
				
				bottomColor.r,
				bottomColor.g,
				bottomColor.b,
				alpha,
				
				bottomColor.r,
				bottomColor.g,
				bottomColor.b,
				alpha
		};
		
	    // The indices list all sixteen vertices in outline order, which is the order
	    // GL_TRIANGLE_FAN needs.
	    short[] indexArray = {
	    		0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                10, 11, 12, 13, 14, 15
	    };
	    mesh.init(vertices, indexArray, GL10.GL_TRIANGLE_FAN);
	    mesh.setColors(colors);
	}

	@Override
	public void Draw(GL10 gl) {
		super.Draw(gl);
		mesh.Draw(gl);
	}
}
