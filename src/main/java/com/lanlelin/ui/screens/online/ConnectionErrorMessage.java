/*
 * Shows a message panel after a connection failure and returns to the initial screen once a
 * five-second deadline set in Show has passed.
 */
package com.lanlelin.ui.screens.online;

import com.lanlelin.ui.controls.PanelLabel;
import com.lanlelin.ui.screens.Initial;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class ConnectionErrorMessage extends Screen {
	/**
	 * -1 means the panel is not built yet, 0 means nothing is pending, and a positive value is the
	 * deadline in milliseconds.
	 */
	private long time;
	private String message;
	
	public ConnectionErrorMessage(String msg) {
		super(null, "ConnectionErrorMessage", false);
		message = msg;
		time = -1;
	}

	@Override
	public void Show(GL10 gl){
		time = System.currentTimeMillis() + 5000;
		super.Show(gl);		
	}
	
	@Override
	public boolean Update(GL10 gl){
		if(time == -1){
			// The panel is built here rather than in the constructor because it needs gl, which
			// the constructor passes as null.
			VubephDrawable2D container = new VubephDrawable2D("Connections.Container");
			PanelLabel connecting = new PanelLabel(gl, 900, 300, 
					Color.GrayL(), 
					Color.GrayDD(),
					Color.Gray(),
					message, 70);			
			container.addChild(connecting);
			container.set(500-container.getW()*.5f, 800-container.getH()*.5f);		
			addChild(container);
			time = 0;
		}else if(time > 0){
			if(System.currentTimeMillis()-time > 0){
				Root.setScreen(Initial.getSingleton(gl), false);
				// Resetting to 0 makes the switch happen only once.
				time = 0;
			}
		}
		super.Update(gl);
		return false;
	}
}
