/*
 * Shows a centered quitting panel and ends the app a fixed number of frames later.
 * getSingleton(gl) builds the single instance, and Show sets counter to 30. Each Draw recenters
 * the panel on (500, 800) and counts down, calling lanlelin.Finish when the count reaches zero; a
 * counter of 0 means no countdown.
 */
package com.lanlelin.ui.screens;

import com.lanlelin.main.R;
import com.lanlelin.main.lanlelin;
import com.lanlelin.ui.controls.PanelLabel;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class Exiting extends Screen {
	
	public static Screen instance;
	private VubephDrawable2D container = new VubephDrawable2D("Exiting.Container");
	int counter = 0;

	public Exiting(GL10 gl) {
		super(gl, "Exiting", false);		
		PanelLabel panel = new PanelLabel(gl, 900, 200, Color.GrayL(), Color.GrayDD(), Color.Gray(), res(R.string.Quiting), 70);
		container.addChild(panel);	
		addChild(container);
	}
	
	public static Screen getSingleton(GL10 gl) {
		if(instance == null)
			instance = new Exiting(gl);
		return instance;
	}
	
	public static Screen getSingleton() {
		return instance;
	}
	
	@Override
	public void Draw(GL10 gl) {
		// Half the container's size is subtracted so that its centre, not its corner, sits at
		// (500, 800).
		this.container.set(500 - container.getW()*0.5f, 800 - container.getH()*0.5f);
		if (counter > 0) {
			counter--;
			if (counter <= 0)
				lanlelin.Finish();
		}
	}
	
	@Override
	public void Show(GL10 gl) {
		counter = 30;
		super.Show(gl);
	}
}
