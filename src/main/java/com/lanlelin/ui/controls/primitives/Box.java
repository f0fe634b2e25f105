/*
 * Builds a filled outline with two rounded corners and a two-tone gradient as one Mesh2D, then
 * draws that mesh on each Draw call. Both constructors set width, height and the base color before
 * calling init, because init reads those fields to build the vertices. They call sizeUpdated only
 * after that. Vertices along the y=0 edge take the base color mixed with white, and vertices along
 * the y=height edge take it mixed with black, with coefmult as the weight.
 */
package com.lanlelin.ui.controls.primitives;

import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class Box extends VubephDrawable2D {
	private Mesh2D mesh;
	private Color baseColor;
	
	/**
	 * Uses alpha 1.0 and a mix weight of 0.99.
	 */
	public Box(float width, float height, int color) {
		super("Box");
		this.width = width;
		this.height = height;
		this.baseColor = Color.FromInt(color);
		mesh = new Mesh2D();
		init(1.0f, 0.99f);
		sizeUpdated();
	}
	
	public Box(float width, float height, int color, float alpha, float coefmult) {
		super("Box");
		this.width = width;
		this.height = height;
		this.baseColor = Color.FromInt(color);
		mesh = new Mesh2D();
		init(alpha, coefmult);
		sizeUpdated();
	}
	
	private void init(float alpha, float coefmult) {
		// Ten vertices go around the outline in order. The corners at (0,0) and (width,height) are
		// stepped in over 5 units, and the other two corners are square. The outline is convex
		// when width and height exceed 5, so a triangle fan from vertex 0 at (0,5) fills it.
		float[] vertices = {
                0.0f, 5.0f, 0.0f,
                1.0f, 2.0f, 0.0f,
                2.0f, 1.0f, 0.0f,
                5.0f, 0.0f, 0.0f,
                            
                width, 0.0f, 0.0f,
                width, height - 5.0f, 0.0f,
                width - 1.0f, height - 2.0f, 0.0f,
                width - 2.0f, height - 1.0f, 0.0f,
                width - 5.0f, height, 0.0f,
                0.0f, height, 0.0f
        };
		
		Color topColor = Color.Mix(baseColor, Color.White(), coefmult);
		Color bottomColor = Color.Mix(baseColor, Color.Black(), coefmult);
		
		// One RGBA entry per vertex, in outline order. Indices 0–4 (the y=0 side, through
		// (width,0)) use topColor and indices 5–9 use bottomColor, so the color changes along y.
		// Alpha is the same for all ten.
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
		
	    short[] indexArray = {
	    		0, 1, 2, 3, 4, 5, 6, 7, 8, 9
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
