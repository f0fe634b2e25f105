/*
 * Draws a filled four-vertex quad that fades from transparent at its x=0 side to the given alpha
 * at x=width. Across x it blends color1 into color2, and across y it blends a white mix into a
 * black mix. Constructors set size and both colors before init reads them, then call sizeUpdated.
 * The short constructor uses alpha 1.0 and a mix weight of 0.9.
 */
package com.lanlelin.ui.controls.primitives;

import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class RectBox2Color extends VubephDrawable2D {
	private Mesh2D mesh;
	private Color baseColor;
	private Color baseColor1;
	
	public RectBox2Color(float width, float height, int color1, int color2) {
		super("RectBox2Color");
		this.width = width;
		this.height = height;
		this.baseColor = Color.FromInt(color1);
		this.baseColor1 = Color.FromInt(color2);
		mesh = new Mesh2D();
		init(1.0f, 0.9f);
		sizeUpdated();
	}

	public RectBox2Color(float width, float height, int color1, int color2, float alpha, float coefmult) {
		super("RectBox2Color");
		this.width = width;
		this.height = height;
		this.baseColor = Color.FromInt(color1);
		this.baseColor1 = Color.FromInt(color2);
		mesh = new Mesh2D();
		init(alpha, coefmult);
		sizeUpdated();
	}

	private void init(float alpha, float coefmult) {
        // The corner at (0,height) is pulled in to 10% of the width, which makes the shape a
        // trapezoid; for width 200 that corner sits at x=20.
        float[] vertices = {
                0.0f, 0.0f, 0.0f,
                width, 0.0f, 0.0f,
                width, height, 0.0f,
                width * 0.1f, height, 0.0f
        };
		
		Color topColor = Color.Mix(baseColor, Color.White(), coefmult);
		Color bottomColor = Color.Mix(baseColor, Color.Black(), coefmult);

		Color topColor1 = Color.Mix(baseColor1, Color.White(), coefmult);
		Color bottomColor1 = Color.Mix(baseColor1, Color.Black(), coefmult);
		
		// Vertices 0 and 3, on the x=0 side, use color1 with alpha 0. Vertices 1 and 2, at
		// x=width, use color2 with the given alpha, so the fan interpolates a fade-in across the
		// quad.
		float[] colors = {
				topColor.r,
				topColor.g,
				topColor.b,
				0.0f,

				topColor1.r,
				topColor1.g,
				topColor1.b,
				alpha,
				
				bottomColor1.r,
				bottomColor1.g,
				bottomColor1.b,
				alpha,
				
				bottomColor.r,
				bottomColor.g,
				bottomColor.b,
				0.0f
		};
		
	    short[] indexArray = {
	    		0, 1, 2, 3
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
