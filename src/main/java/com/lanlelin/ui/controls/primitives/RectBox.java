/*
 * Draws a filled rectangle from (0,0) to (width,height) as a four-vertex triangle fan with a
 * two-tone gradient along y. Constructors set size and base color before init reads them, then
 * call sizeUpdated. The given alpha applies to all four corners.
 */
package com.lanlelin.ui.controls.primitives;

import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class RectBox extends VubephDrawable2D {
	private Mesh2D mesh;
	private Color baseColor;
	
	public RectBox(float width, float height, int color) {
		super("RectBox");
		this.width = width;
		this.height = height;
		this.baseColor = Color.FromInt(color);
		mesh = new Mesh2D();
		init(1.0f, 0.9f);
		sizeUpdated();
	}
	
	public RectBox(float width, float height, int color, float alpha, float coefmult) {
		super("RectBox");
		this.width = width;
		this.height = height;
		this.baseColor = Color.FromInt(color);
		mesh = new Mesh2D();
		init(alpha, coefmult);
		sizeUpdated();
	}
	
	private void init(float alpha, float coefmult) {
        float[] vertices = {
                0.0f, 0.0f, 0.0f,
                width, 0.0f, 0.0f,
                width, height, 0.0f,
                0.0f, height, 0.0f
        };
		
		float m = 0.97f;
		
		// Both mixes use weight m. Corners on y=0 get the base color mixed with white, and corners
		// on y=height get it mixed with black.
		Color topColor = Color.Mix(baseColor, Color.White(), m);
		Color bottomColor = Color.Mix(baseColor, Color.Black(), m);
		
		// RGBA per vertex in outline order: (0,0) and (width,0) take topColor, and (width,height)
		// and (0,height) take bottomColor.
		float[] colors = {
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
				alpha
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
