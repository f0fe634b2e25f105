package com.lanlelin.ui.controls;

import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * Filled circle of radius 20 with an outline, centred on the node's origin and built as the
 * pieces in Ficha are: a 16-point fan for the fill and a line loop on the same points.
 */
public class Circulo extends VubephDrawable2D {

	public float scale;

	private Mesh2D colormesh;
	private Mesh2D linemesh;

	public Circulo(GL10 gl, Color color, Color border) {
		super("Circulo");
		scale = 1;
		colormesh = new Mesh2D();
		linemesh = new Mesh2D();

		int i;
		short iIdx;
		int iRes = 16;

		float vCoords[] = new float[3*iRes];
		float vColors[] = new float[4*iRes];
		float vLColors[] = new float[4*iRes];
		short vIndices[] = new short[iRes];

		for (i = 0; i < iRes; i++) {
			iIdx = (short)(3*i);
			vCoords[iIdx++] = (float)(20*Math.sin(i*2*Math.PI/iRes));
			vCoords[iIdx++] = (float)(-20*Math.cos(i*2*Math.PI/iRes));
			vCoords[iIdx] = 0;

			iIdx = (short)(4*i);
			vColors[iIdx++] = color.r;
			vColors[iIdx++] = color.g;
			vColors[iIdx++] = color.b;
			vColors[iIdx] = 1;

			iIdx = (short)(4*i);
			vLColors[iIdx++] = border.r;
			vLColors[iIdx++] = border.g;
			vLColors[iIdx++] = border.b;
			vLColors[iIdx] = 1;

			vIndices[i] = (short)i;
		}

		colormesh.init(vCoords, vIndices, GL10.GL_TRIANGLE_FAN);
		colormesh.setColors(vColors);
		linemesh.init(vCoords, vIndices, GL10.GL_LINE_LOOP);
		linemesh.setColors(vLColors);
	}

	@Override
	public void Draw(GL10 gl) {
		super.Draw(gl);

		gl.glScalef(scale, scale, 1);

		colormesh.Draw(gl);
		linemesh.Draw(gl);
	}
}
