/*
 * Builds a modal dialog that lists a KarmaButton for every other player in the static slot table,
 * followed by one or two buttons, and reports the choice to a ConfirmListener along with the
 * caller's code. slot and num must be set before construction, and the first num slots are read.
 * Create replaces the single shared instance and shows it through Root, while the CreateModal
 * factories only return a new dialog.
 */
package com.lanlelin.ui.controls;

import com.lanlelin.main.R;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.ongame.Board;
import com.lanlelin.ui.controls.ongame.UserData;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class KarmaQuery extends Screen implements ClickListener {
	private ConfirmListener listener;
	private static KarmaQuery instance=null;
	private PanelLabel panel;
	private BasicButton btnOk;
	private BasicButton btnCancel;
	private int innerCode;
	public static UserData[] slot;
	public static int num;


	public KarmaQuery(GL10 gl, String text,ConfirmListener _listener,String txtres0,String txtres1,int code) {
		super(gl,"ConfirmQuery",false);
		innerCode=code;
		float offset=0;
		listener=_listener;		
		VubephDrawable2D grupo= new VubephDrawable2D("grupo");

		// Each non-local player adds a row 175 units tall. With four players and the local one
		// skipped, offset reaches 525, so the buttons land at y 675 and the panel grows to 925
		// high.
		for (int i=0;i<num;i++){
			if (!slot[i].id.equals(ServerLink.id)){
				// When num is 2, the second colour is taken from the slot two places further on;
				// otherwise both colours are the slot's own.
				KarmaButton btnKarma=new KarmaButton(gl,slot[i].id,slot[i].nombre,Board.colors[i],(num==2)?Board.colors[i+2]:Board.colors[i],i);
				grupo.addChild(btnKarma);
				btnKarma.set(10, offset);
				offset+=175;
			}
		}

		if (txtres0!=null){
			btnOk= new BasicButton(gl,375,150,txtres0,70,this);
			btnCancel= new BasicButton(gl,375,150,txtres1,70,this);

			btnOk.set(25, 150+offset);
			btnCancel.set(450, 150+offset);

			grupo.addChild(btnOk);
			grupo.addChild(btnCancel);

		}
		else{
			btnCancel= new BasicButton(gl,375,150,txtres1,70,this);
			grupo.addChild(btnCancel);

			btnCancel.set(263, 150+offset);
		}
		grupo.set(25,50);

		panel=new PanelLabel(gl,900,400+offset,Color.GrayL(),Color.GrayDD(),Color.Gray(),text,70,offset+75);
		panel.addChild(grupo);
		panel.set(500-panel.getW()*.5f, 825-panel.getH()*.5f);

		this.addChild(panel);
		
		this.width=1650;
		this.height=1650;
		this.sizeUpdated();	

	}

	public static KarmaQuery CreateModalReplay(GL10 gl,ConfirmListener _listener,int code){
		return new KarmaQuery(gl,res(R.string.VolverAJugar),_listener, res(R.string.Si), res(R.string.No),code);
	}
	public static KarmaQuery CreateModalExit(GL10 gl,ConfirmListener _listener,int code){
		return new KarmaQuery(gl,res(R.string.NoQuedanPartidas),_listener, null, res(R.string.Ok),code);
	}
	public static void Create(GL10 gl, String text,String txtres0,String txtres1,ConfirmListener _listener,boolean forward,int code){
		if (instance!=null) instance.release(gl);
		instance=new KarmaQuery(gl,text,_listener,txtres0,txtres1,code);
		Root.setScreen(instance,forward);
	}
	public static KarmaQuery CreateModal(GL10 gl, String text,String txtres0,String txtres1,ConfirmListener _listener,int code){
		return  new KarmaQuery(gl,text,_listener,txtres0,txtres1,code);
	}
	/**
	 * Any click whose hash differs from btnCancel's counts as a positive response.
	 */
	public void OnClick(int p){
		listener.OnConfirmResponse(innerCode,(p!=btnCancel.getHash()));
	}
}
