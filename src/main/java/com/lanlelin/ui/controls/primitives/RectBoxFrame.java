/*
 * Draws a one-color rectangle outline as a closed GL_LINE_LOOP through the four corners. Both
 * constructors route through init, which stores width and height itself, so sizeUpdated runs only
 * after the size is set.
 */
package com.lanlelin.ui.controls.primitives;

import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class RectBoxFrame extends VubephDrawable2D {
	private Mesh2D fmesh;
	private Color fcolor;

	public RectBoxFrame(float width, float height, int frame_color) {
		super("RectBoxFrame");
		init(width, height, Color.FromInt(frame_color));
		sizeUpdated();
	}

	public RectBoxFrame(float width, float height, Color frame_color) {
		super("RectBoxFrame");
		init(width, height, frame_color);
		sizeUpdated();
	}

	private void init(float width, float height, Color frame_color) {
		this.width = width;
		this.height = height;
		fcolor = frame_color;
		fmesh = new Mesh2D();

		// With border 0 the loop runs exactly along (0,0), (width,0), (width,height) and
		// (0,height). A positive border would inset every corner by that amount.
		float border = 0.0f;
		float[] fcoords = { border, border, 0.0f, width - border, border,
				0.0f, width - border, height - border, 0.0f, border,
				height - border, 0.0f, };
		// The frame is always fully opaque, and only the RGB of the color is used.
		float[] fcolors = { fcolor.r, fcolor.g, fcolor.b, 1.0f, fcolor.r,
				fcolor.g, fcolor.b, 1.0f, fcolor.r, fcolor.g, fcolor.b, 1.0f,
				fcolor.r, fcolor.g, fcolor.b, 1.0f, };

		fmesh.init(fcoords, new short[] { 0, 1, 2, 3 }, GL10.GL_LINE_LOOP);
		fmesh.setColors(fcolors);
	}

	@Override
	public void Draw(GL10 gl) {
		super.Draw(gl);
		fmesh.Draw(gl);
	}
}
