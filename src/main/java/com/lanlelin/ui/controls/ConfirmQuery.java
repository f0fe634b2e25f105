package com.lanlelin.ui.controls;

import com.lanlelin.main.R;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * Yes/no dialog: the question on a panel with two buttons below it. The listener gets the code
 * given at creation and restores its own screen.
 */
public class ConfirmQuery extends Screen implements ClickListener {
	private ConfirmListener listener;
	private static ConfirmQuery instance=null;
	private PanelLabel panel;
	private BasicButton btnOk;
	private BasicButton btnCancel;
	private int innerCode;


	public ConfirmQuery(GL10 gl, String text,ConfirmListener _listener,String txtres0,String txtres1,int code) {
		super(gl,"ConfirmQuery",false);
		innerCode=code;
		listener=_listener;
		VubephDrawable2D grupo= new VubephDrawable2D("grupo");

		btnOk= new BasicButton(gl,375,150,txtres0,70,this);
		btnCancel= new BasicButton(gl,375,150,txtres1,70,this);

		btnOk.set(25, 150);
		btnCancel.set(450, 150);

		grupo.addChild(btnOk);
		grupo.addChild(btnCancel);
		grupo.set(25,50);

		panel=new PanelLabel(gl,900,400,Color.GrayL(),Color.GrayDD(),Color.Gray(),text,70,75);
		panel.addChild(grupo);
		// This centres the panel on (500, 825).
		panel.set(500-panel.getW()*.5f, 825-panel.getH()*.5f);

		this.addChild(panel);

		this.width=1650;
		this.height=1650;
		this.sizeUpdated();
	}

	public static void Create(GL10 gl, String text,String txtres0,String txtres1,ConfirmListener _listener,boolean forward,int code){
		// Only Create tracks instance, so it releases the previous dialog before replacing it. The
		// CreateModal variant does not.
		if (instance!=null) instance.release(gl);
		instance=new ConfirmQuery(gl,text,_listener,txtres0,txtres1,code);
		Root.setScreen(instance,forward);
	}
	public static void Create(GL10 gl, String text,ConfirmListener _listener,boolean forward,int code){
		Create(gl,text,res(R.string.Si),res(R.string.No),_listener,forward,code);
	}
	public static ConfirmQuery CreateModal(GL10 gl, String text,ConfirmListener _listener,int code){
		return new ConfirmQuery(gl,text,_listener,res(R.string.Si),res(R.string.No),code);
	}
	public void OnClick(int p){
		// Any hash other than btnCancel's counts as a yes.
		listener.OnConfirmResponse(innerCode,(p!=btnCancel.getHash()));
	}
}
