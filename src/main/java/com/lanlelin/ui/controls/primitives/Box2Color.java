/*
 * Uses the same stepped two-corner outline and construction order as a single-color box, but
 * blends two base colors across x. The corner near the origin uses color1 and the side at x=width
 * uses color2. Each color is mixed with white on the y=0 edge and with black on the y=height edge,
 * weighted by coefmult. Constructors set size and both colors before init reads them, then call
 * sizeUpdated.
 */
package com.lanlelin.ui.controls.primitives;

import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class Box2Color extends VubephDrawable2D {
	private Mesh2D mesh;
	private Color baseColor;
	private Color baseColor1;
	
	/**
	 * Defaults to alpha 1.0 and a mix weight of 0.99.
	 */
	public Box2Color(float width, float height, int color1, int color2) {
		super("Box");
		this.width = width;
		this.height = height;
		this.baseColor = Color.FromInt(color1);
		this.baseColor1 = Color.FromInt(color2);
		mesh = new Mesh2D();
		init(1.0f, 0.99f);
		sizeUpdated();
	}
	
	public Box2Color(float width, float height, int color1, int color2, float alpha, float coefmult) {
		super("Box");
		this.width = width;
		this.height = height;
		this.baseColor = Color.FromInt(color1);
		this.baseColor1 = Color.FromInt(color2);
		mesh = new Mesh2D();
		init(alpha, coefmult);
		sizeUpdated();
	}
	
	private void init(float alpha, float coefmult) {
		// Vertices 0–3 and 5–8 step the two opposite corners in by up to 5 units. A fan from
		// vertex 0 fills this convex outline.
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

		Color topColor1 = Color.Mix(baseColor1, Color.White(), coefmult);
		Color bottomColor1 = Color.Mix(baseColor1, Color.Black(), coefmult);
		
		// RGBA entries in vertex order: 0–3 (the corner near the origin) use color1 mixed with
		// white, 4 at (width,0) uses color2 with white, 5–8 (the corner near (width,height)) use
		// color2 with black, and 9 at (0,height) uses color1 with black. For example, fan triangle
		// 0–4–5 spans color1-top, color2-top and color2-bottom, so it gets a diagonal blend.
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
				
				topColor1.r,
				topColor1.g,
				topColor1.b,
				alpha,

				bottomColor1.r,
				bottomColor1.g,
				bottomColor1.b,
				alpha,
				
				bottomColor1.r,
				bottomColor1.g,
				bottomColor1.b,
				alpha,
				
				bottomColor1.r,
				bottomColor1.g,
				bottomColor1.b,
				alpha,

				bottomColor1.r,
				bottomColor1.g,
				bottomColor1.b,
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
