/*
 * Adds an inner box whose colour is the fill mixed 35% toward white, inset by 6 units and 14 units
 * smaller than the panel each way. Update shows this box for the first 400 ms of every 800 ms.
 */
package com.lanlelin.ui.controls;

import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.vubeph.Color;

import javax.microedition.khronos.opengles.GL10;

public class PanelFlashing extends Panel {

	private RectBox flashing;

	public PanelFlashing(float w, float h, Color color, Color frame_color) {
		super(w, h, color, frame_color);
		flashing= new RectBox(w-14, h-14, Color.Mix(Color.White(), color, 0.35f).toInt()); 
		flashing.set(6, 6);
		addChild(flashing);
		sizeUpdated();

	}

	@Override
	public boolean Update(GL10 gl){

		flashing.visible=(System.currentTimeMillis()%800<400);
		return false;
	}


}
