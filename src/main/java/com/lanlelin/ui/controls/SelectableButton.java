/*
 * Adds a toggled selected state to a basic button, shown as a translucent box inside the inherited
 * boxa. A click flips selected. Update copies selected to the box's visibility, returning true on
 * the frame it changes and otherwise deferring to the base update.
 */
package com.lanlelin.ui.controls;

import com.lanlelin.ui.controls.primitives.Box;
import com.lanlelin.ui.controls.primitives.Box2Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class SelectableButton extends BasicButton {

	private VubephDrawable2D selectedBox;
	public boolean selected;
	private int scolor = 0x22dd22;
	
	public SelectableButton(GL10 gl, float width, float height, String text, ClickListener listener) {
		super(gl, width, height, text, listener);
		init();
	}	

	public SelectableButton(GL10 gl, float width, float height, String text, int tsize, ClickListener listener) {
		super(gl, width, height, text, tsize, listener);
		init();
	}	

	public SelectableButton(GL10 gl, float width, float height, int drawable, float imgw, float imgh, ClickListener listener) {
		super(gl, width, height, drawable, imgw, imgh, listener);
		init();
	}	

	public SelectableButton(GL10 gl, float width, float height, int drawable, float imgw, float imgh, float margen, String text, int tsize, ClickListener listener) {
		super(gl, width, height, drawable, imgw, imgh, margen, text, tsize, listener);
		init();
	}	

	public SelectableButton(GL10 gl, float width, float height, VubephDrawable2D innerObj, ClickListener listener) {
		super(gl, width, height, innerObj, listener);
		init();
	}
	
	public SelectableButton(GL10 gl, float width, float height, int drawable, float imgw, float imgh, ClickListener listener, int _color, int _scolor) {
		super(gl, width, height, drawable, imgw, imgh, listener, _color);
		// scolor must be set before init, which creates the overlay in that color; the other
		// constructors keep the default green.
		scolor = _scolor;
		init();
	}
	
	/**
	 * Swaps the one-color overlay for a Box2Color running from scolor to scolor2 and clears the
	 * selection.
	 */
	public void twoColors(int scolor2) {
		boxa.removeChild(selectedBox);
		selectedBox = new Box2Color(width, height, scolor, scolor2);
		boxa.addChild(selectedBox);
		selectedBox.visible = false;
		selected = false;
	}
	
	private void init() {
		selectedBox = new Box(width, height, scolor,0.8f,0.8f);
		boxa.addChild(selectedBox);
		selectedBox.visible = false;
		selected = false;
	}

	@Override
	public boolean Update(GL10 gl) {
		if (selectedBox.visible != selected) {
			selectedBox.visible = selected;
			return true;
		}
		return super.Update(gl);
	}

	//Sobreescribimos el evento click. El boton se queda apretado si se ha clicado en el.
	@Override
	public boolean raiseClick(float cx, float cy) {
		// The toggle happens only when enabled and when the inherited timeout and release fields
		// are both zero; the base click handler runs in every case.
		if (enabled) {
			if ((timeout==0)&&(release==0)) {
				selected=!selected;
			}
		}
		return super.raiseClick(cx, cy);
	}
	
}
