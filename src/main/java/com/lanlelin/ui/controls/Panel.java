/*
 * Draws a rectangular box with an optional drop shadow and a frame, and can clip its children to
 * its own rectangle. Draw paints the shadow and fill and, when masked, turns on a scissor box.
 * Completed turns the scissor off and then draws the frame, so the frame is painted after anything
 * drawn between the two calls.
 */
package com.lanlelin.ui.controls;

import com.lanlelin.ui.controls.primitives.DropShadow;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.controls.primitives.RectBoxFrame;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class Panel extends VubephDrawable2D {
	protected boolean visiblebox=true;	
	protected boolean visibleshadow=true;	
	
	private float initialw;
	private float initialh;
	private DropShadow shadow;
	private RectBox mesh;
	private RectBoxFrame fmesh;
	private Color fcolor;


	private boolean masked;
	private int maskh;
	private int maskw;

	public Panel(float w,float h,int color,int frame_color){
		super("Panel");
		init(w, h, Color.FromInt(color),Color.FromInt(frame_color));
		sizeUpdated();
	}
	public Panel(float w,float h,Color color,Color frame_color){
		super("Panel");
		init(w, h, color,frame_color);
		sizeUpdated();
	}

	public void setMask(){
		masked=true;
	}

	private Color baseColor;
	private void init(float w,float h,Color color,Color frame_color){
		this.width=w;
		this.height=h;
		this.masked=false;
		initialw=width;
		initialh=height;
		baseColor=color;
		fcolor=frame_color;
		shadow= new DropShadow(w, h, 5);
		mesh= new RectBox(width, height, baseColor.toInt());
		fmesh= new RectBoxFrame(width, height, fcolor);

	}

	// Called for frame render
	public void Draw(GL10 gl) {
		super.Draw(gl);

		if (visiblebox){
			if (visibleshadow) shadow.onDrawFrame(gl);

			gl.glPushMatrix();
			mesh.Draw(gl);
			gl.glPopMatrix();
		}

		// Masking resets width and height to their construction values and converts the panel's
		// corners, offset by the parent's position, to screen pixels. Screen y runs the other way,
		// so the mask height is ry minus ry1.
		if (masked){

			width=initialw;
			height=initialh;
			float ox=0;
			float oy=0;
			if (parent2D!=null) {ox=parent2D.getX();oy=parent2D.getY();}
			int rx1=VubephRenderer.instance.getInversedLocX(x+ox+width);
			int ry1=VubephRenderer.instance.getInversedLocY(y+oy+height);


			int rx=VubephRenderer.instance.getInversedLocX(x+ox);
			int ry=VubephRenderer.instance.getInversedLocY(y+oy);

			maskw=rx1-rx;
			maskh=ry-ry1;

			// If the top-left corner falls off screen, the scissor box has zero size and nothing
			// inside is drawn. Otherwise the box is shifted up by navBarOffset.
			if (	rx<VubephRenderer.Width && 
					ry<VubephRenderer.Height && 
					rx>=0 && 
					ry>=0)
				gl.glScissor(rx, ry-maskh +VubephRenderer.navBarOffset, maskw, maskh);
			else
				gl.glScissor(0,0,0,0);

			gl.glEnable(GL10.GL_SCISSOR_TEST);

		}

	}

	public boolean raiseClick(float cx, float cy){
		if (masked){

			int i=0;

			i++;

		}
		return super.raiseClick(cx, cy);
	}


	public void Completed(GL10 gl) {
		super.Completed(gl);
		if (masked){
			gl.glDisable(GL10.GL_SCISSOR_TEST);
		}

		if (visiblebox){
			gl.glPushMatrix();
			fmesh.Draw(gl);
			gl.glPopMatrix();
		}
	}
}
