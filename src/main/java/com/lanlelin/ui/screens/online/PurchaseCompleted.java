/*
 * Shows a purchase message and disconnects from the server, then after five seconds starts the
 * Facebook connection and switches to the Connections screen.
 */
package com.lanlelin.ui.screens.online;

import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.PanelLabel;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class PurchaseCompleted extends Screen
{

	private String message;
	/**
	 * -1 means the label is not built yet, 0 means idle, and a positive value is the millisecond
	 * deadline for leaving.
	 */
	private long time;

	public PurchaseCompleted(String msg)
	{
		super(null,"PurchaseCompleted",false);
		message=msg;
		time=-1;
	}
	
	@Override
	public void Show(GL10 gl)
	{
		ServerLink.getSingleton().Disconnect();
		time=System.currentTimeMillis()+5000;
		super.Show(gl);
	}
	
	@Override
	public boolean Update(GL10 gl)
	{
		if(time==-1)
		{
			VubephDrawable2D	container	= new VubephDrawable2D("PurchaseCompleted.Container");
			
			PanelLabel		connecting 	= new PanelLabel(gl,900,300,Color.GrayL(),Color.GrayDD(),Color.Gray(),message,70);
			container.addChild(connecting);

			// Centres the container on (500, 800); a label 900 wide gives x 50.
			container.set(500-container.getW()*0.5f,800-container.getH()*0.5f);
			addChild(container);
			
			time=0;
		}
		else
		if(time>0)
		{
			if(System.currentTimeMillis()-time>0)
			{
				Connections.getSingleton(gl).FacebookConnect();
				Root.setScreen(Connections.getSingleton(gl),true);
				// Reset to 0 so that the switch happens only once.
				time=0;
			}
		}
		super.Update(gl);
		return false;
	}
}
