/*
 * Draws a hint that more content lies in one direction: a full-size rectangle shaded black along
 * one edge and transparent at the opposite edge, with a whitish triangle arrow pointing toward the
 * shaded edge. Both meshes are built once in the constructor and drawn after the base drawable.
 */
package com.lanlelin.ui.controls;

import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class SlideForMore extends VubephDrawable2D {

	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 3;
	public static final int RIGHT = 4;

	private Mesh2D colormesh;
	private Mesh2D arrowmesh;
	
	public SlideForMore(float w,float h,int direction) {
		super("SlideForMore");
		width = w;
		height = h;
		colormesh = new Mesh2D();
		arrowmesh = new Mesh2D();
		float[] coords = new float[] {
			0.0f,0.0f,0.0f,
			width,0.0f,0.0f,
			width,height,0.0f,
			0.0f,height,0.0f
		};
		float[] colors = null;
		float[] coords2 = null;
		float x,y;
		// For LEFT and RIGHT, x holds the vertical center and y the horizontal position, as their
		// coordinates swap the two. The arrow sits at 35% of the length on the side it points to,
		// otherwise at 65%; with height 84, UP centers at 29.4 with its tip at 17.4.
		if ((direction==SlideForMore.RIGHT) || (direction==SlideForMore.LEFT)) {
			x = height*0.5f;
			if (direction == SlideForMore.LEFT) y = width*0.35f;
			else y = width*0.65f;
		} else {
			x = width*0.5f;
			if (direction == SlideForMore.UP) y = height*0.35f;
			else y = height*0.65f;
		}
		switch (direction) {
			case UP:
				coords2 = new float[] {
						x,y-12,0.0f,
						x+14,y+12,0.0f,
						x-14,y+12,0.0f
					};
				// Alpha is 1 at the two corners on the y=0 edge and 0 on the y=height edge, so the
				// shade fades away from the side the arrow points to.
				colors = new float[] {
					0,0,0,1,
					0,0,0,1,
					0,0,0,0,
					0,0,0,0
				};
				break;
			case DOWN:
				coords2 = new float[] {
						x,y+12,0.0f,
						x+14,y-12,0.0f,
						x-14,y-12,0.0f
					};
				colors = new float[] {
					0,0,0,0,
					0,0,0,0,
					0,0,0,1,
					0,0,0,1
				};
				break;
			case LEFT:
				coords2 = new float[] {
						y - 12,x,0.0f,
						y + 12,x+14,0.0f,
						y + 12,x - 14,0.0f
					};
				colors = new float[] {
						0,0,0,1,
						0,0,0,0,
						0,0,0,0,
						0,0,0,1
					};
				break;
			case RIGHT:
				coords2 = new float[] {
					y + 12,x,0.0f,
					y - 12,x+14,0.0f,
					y - 12,x - 14,0.0f
				};
				colors = new float[] {
						0,0,0,0,
						0,0,0,1,
						0,0,0,1,
						0,0,0,0
					};
				break;
		}
		short[] trigs = new short[] {
			0,1,2,3
		};
		short[] trigs2 = new short[] {
			0,1,2
		};
		colormesh.init(coords, trigs, GL10.GL_TRIANGLE_FAN);
		colormesh.setColors(colors);
		arrowmesh.init(coords2, trigs2, GL10.GL_TRIANGLE_FAN);
		arrowmesh.setColors(new float[] {
			1,1,1,0.8f,
			1,1,1,0.8f,
			1,1,1,0.8f
		});
	}
	
	@Override
	public void Draw(GL10 gl) {
		super.Draw(gl);
		colormesh.Draw(gl);
		arrowmesh.Draw(gl);
	}
	
}
