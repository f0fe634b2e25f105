/*
 * Draws a 600 by 600 board image centred on its pivot, tilted 25 degrees back about x and spinning
 * about z by the wall clock, inside a pushed matrix so later draws are unaffected.
 */
package com.lanlelin.ui.controls.images.statics;

import com.lanlelin.main.R;
import com.lanlelin.ui.controls.images.Image;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class ImgRotBoard extends VubephDrawable2D {

	Image board;

	public ImgRotBoard(GL10 gl) {
		super("ImgRotBoard");
		
		board = new Image();
		board.initFromResources(gl, 600.0f, 600.0f, R.drawable.littlefullboard);
		board.centerPivot();
	}

	public void Draw(GL10 gl) {
		super.Draw(gl);

		// This works out to time/100 degrees, or 10 degrees a second; the 360000 ms wrap equals
		// exactly 10 full turns, so the spin never jumps.
		float rot = (System.currentTimeMillis() % 360000)/1500.0f;
		gl.glPushMatrix();
		gl.glRotatef(-25, 1, 0, 0);
		gl.glRotatef(15*rot, 0, 0, 1);
		board.Draw(gl);
		gl.glPopMatrix();
	}
	
}
