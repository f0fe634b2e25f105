/*
 * Shows a premium-subscription store: a banner image above a panel that holds a title and four
 * purchase buttons in a two-by-two grid. A button click goes to OnClick, which matches the
 * button's hash to an item ID and hands it to buy, which posts the purchase call onto the
 * activity's handler. Each click also sets a shared ten-second timeout, and Completed reads it to
 * disable all four buttons until it passes, so taps in that window are ignored. Back returns to
 * the online dashboard.
 */
package com.lanlelin.ui.screens.online;

import com.lanlelin.main.R;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.Panel;
import com.lanlelin.ui.controls.images.statics.ImgPremiumShop;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephView;

import javax.microedition.khronos.opengles.GL10;

public class PremiumShop extends Screen implements ClickListener
{
	protected static Screen instance=null;

	/**
	 * Static, so the deadline is shared by every instance; it holds the wall-clock millisecond
	 * after which the buttons are enabled again.
	 */
	private static long timeout=0;
	private BasicButton btn1Mes;
	private BasicButton btn3Meses;
	private BasicButton btn6Meses;
	private BasicButton btn10dias;
	
	
	public PremiumShop(GL10 gl)
	{
		super(gl,"PremiumShop",false);

		ImgPremiumShop			img 		= new ImgPremiumShop(gl,950,950);
		addChild(img);img.set(25,25);
		
		Panel pnlShop	= new Panel(950,600,Color.GrayDD(),Color.Gray());
		pnlShop.set(25, 1000);
		addChild(pnlShop);
		
		TextField	title=new TextField();
		title.setBorder(Color.Black());
		title.init(gl,res(R.string.HAZTEPREMIUM),Color.GrayL(),80);
		title.centerPivot();
		title.set(475,62);
		pnlShop.addChild(title);
		
		 // Cells are 437 wide at x 25 and 488, leaving a 26-pixel gap between columns and a
		 // 25-pixel margin on each side of the 950-wide panel.
		 btn10dias 	= new BasicButton(gl,437,212,R.drawable.subscription10d,380,190,this); btn10dias.set(25,125); pnlShop.addChild(btn10dias); 
		btn1Mes 	= new BasicButton(gl,437,212,R.drawable.subscription1m,380,190,this);btn1Mes.set(488,125); pnlShop.addChild(btn1Mes);
		
		 btn3Meses 	= new BasicButton(gl,437,212,R.drawable.subscription3m,380,190,this); btn3Meses.set(25,362); pnlShop.addChild(btn3Meses); 
		btn6Meses 	= new BasicButton(gl,437,212,R.drawable.subscription6m,380,190,this);btn6Meses.set(488,362); pnlShop.addChild(btn6Meses);
		
	}
	
	@Override
	public boolean OnBackButton()
	{
		Root.setScreen(OnlineDashboard.getSingleton(),false);
		return true;
	}

	@Override
	public void OnClick(int code)
	{
		// SE ALAMCENA EL TIMEOUT PARA DESACTIVAR LOS BOTONES (prevenir dobles llamadas)
		timeout=System.currentTimeMillis()+(10*1000);
		// Any click starts the timeout, even one whose code matches no button hash.
		if(code==btn10dias.getHash())
			buy("premium01");
		else
		if(code==btn1Mes.getHash())
			buy("premium02");
		else
		if(code==btn3Meses.getHash())
			buy("premium03");
		else
		if(code==btn6Meses.getHash())
			buy("premium04");
	}

	private void buy(String item)
	{
	    // init copies the item into the Runnable's own field and returns the same object, so it
	    // can be passed to post in one expression; buyItem then runs on the thread that the
	    // activity's handler serves.
	    VubephView.activity.mHandler.post(new Runnable() {
	    	String item;
			@Override public void run() {
				VubephView.activity.buyItem(item);
				
			}
			public Runnable init(String item){this.item=item;return this;}
		}.init(item));
	}
	
    
	public static Screen getSingleton(GL10 gl)
	{
		if(instance==null)
			instance=new PremiumShop(gl);

		return instance;
	}

	/**
	 * Returns null until the GL overload has created the instance.
	 */
	public static Screen getSingleton()
	{
		return instance;
	}

	@Override
	public void Completed(GL10 gl)
	{
		if(timeout>System.currentTimeMillis())
		{
			btn1Mes.enabled=false;
			btn3Meses.enabled=false;
			btn6Meses.enabled=false;
			btn10dias.enabled=false;
		}
		else
		{
			btn1Mes.enabled=true;
			btn3Meses.enabled=true;
			btn6Meses.enabled=true;
			btn10dias.enabled=true;
		}
		
		super.Completed(gl);
	}


}
