/*
 * Lets the player pick online search filters (player count, individual or team play, and turn
 * time) and writes each choice into the static SearchCriteria fields. Buttons in the same row act
 * as a radio group: selecting one clears the others, and deselecting one sets its field back to 0.
 * Any click other than Done marks the criteria as changed. On Done or back, a change makes the
 * online dashboard drop its three listed games and query again before it is shown, and its filter
 * button is marked selected when any option is.
 */
package com.lanlelin.ui.screens.online;

import com.lanlelin.main.R;
import com.lanlelin.net.CommonManager;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.PanelLabel;
import com.lanlelin.ui.controls.SelectableButton;
import com.lanlelin.ui.controls.images.statics.Img2Players;
import com.lanlelin.ui.controls.images.statics.Img4Players;
import com.lanlelin.ui.controls.online.SearchCriteria;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRendererOrientation;

import javax.microedition.khronos.opengles.GL10;

public class ChangeCriteria extends Screen implements ClickListener{
	private PanelLabel panel;
	public static SelectableButton btn2P, btn4P, btnInd, btnTeam, btn5s, btn10s, btn30s;
	public static BasicButton btnDone;
	private static ChangeCriteria instance;
	/**
	 * Per-instance value taken from the hash of a string with a random suffix.
	 */
	public int hash = ("ChangeCriteria"+Math.random()).hashCode();

	private boolean changes;
		
	public ChangeCriteria(GL10 gl){
		super(gl, "ChangeCriteria", true);
			VubephDrawable2D grupo = new VubephDrawable2D("grupo");
				Img2Players p2 = new Img2Players(gl, 140, 70);
				Img4Players p4= new Img4Players(gl, 280, 70);
				btn2P = new SelectableButton(gl, 375, 150, p2, this);
				btn4P = new SelectableButton(gl, 375, 150, p4, this);
				btnInd = new SelectableButton(gl, 375, 150, res(R.string.Individual), 60, this);
				btnTeam = new SelectableButton(gl, 375, 150, res(R.string.Equipos), 60, this);
				btn5s = new SelectableButton(gl, 233, 150, "5 "+res(R.string.SegundosAbrev), 60, this);
				btn10s = new SelectableButton(gl, 233, 150, "10 "+res(R.string.SegundosAbrev), 60, this);
				btn30s = new SelectableButton(gl, 233, 150, "30 "+res(R.string.SegundosAbrev), 60, this);

				// The two wide buttons in a row sit at x 0 and 425 (375 wide plus a 50 gap), and
				// the three time buttons sit at 0, 283 and 566, with rows 200 apart. With the
				// group at x 50 in the 900-wide panel, a row spans 50 to 850.
				btn4P.setX(425);
			btnInd.setY(200);
			btnTeam.set(425, 200);
			btn5s.setY(400);
			btn10s.set(283, 400);
			btn30s.set(566, 400);

			grupo.addChild(btn2P);
			grupo.addChild(btn4P);
			grupo.addChild(btnInd);
			grupo.addChild(btnTeam);
			grupo.addChild(btn5s);
			grupo.addChild(btn10s);
			grupo.addChild(btn30s);
			
			grupo.set(50, 200);

			panel = new PanelLabel(gl,900, 800, 
					Color.GrayL(), 
					Color.GrayDD(),
					Color.Gray(),
					res(R.string.CriteriosDeBusqueda), 
					70,
					PanelLabel.Align.Top);
		panel.addChild(grupo);
		
		addChild(panel);
		
		btnDone = new BasicButton(gl, 300, 300, res(R.string.Hecho), 70, this);
		addChild(btnDone);
		sizeUpdated();

		width = 1650.f;
		height = 1650.f;		
		changes=false;
		// Places the panel and the Done button for portrait; this must follow their creation
		// because it reads their sizes.
		propagateOrientation(VubephRendererOrientation.Portrait);
	}

	public static Screen getSingleton(GL10 gl) {
		if(instance == null) instance = new ChangeCriteria(gl);
		return instance;
	}
	
	public static Screen getSingleton() {
		return instance;
	}

	@Override
	public void propagateOrientation(VubephRendererOrientation orientation){
		super.propagateOrientation(orientation);
		if(orientation == VubephRendererOrientation.Portrait){
			// Portrait stacks the panel centred at (500, 800) above Done at (500, 1450); landscape
			// puts them side by side at (800, 500) and (1450, 500).
			panel.set(500-panel.getW()*.5f, 800-panel.getH()*.5f);
			btnDone.set(500-btnDone.getW()*.5f, 1450-btnDone.getH()*.5f);
			sizeUpdated();
		}else{
			panel.set(800-panel.getW()*.5f, 500-panel.getH()*.5f);
			btnDone.set(1450-btnDone.getW()*.5f, 500-btnDone.getH()*.5f);
			sizeUpdated();			
		}
	}
	
	@Override
	public void OnClick(int code) {
		if(code == btnDone.getHash()){
			propagateBackButton();
		}else{
			// Every other click counts as a change, even one that leaves the criteria as they
			// were.
			changes=true;
		}
		if(code == btn2P.getHash()){
			if(btn2P.selected){
				// Two players rules out team play, so team is cleared and both team buttons are
				// disabled and deselected.
				SearchCriteria.numPlayers = 2;
				SearchCriteria.team = 0;
				btnInd.enabled = false;
				btnTeam.enabled = false;
				btn4P.selected = false;
				btnInd.selected = false;
				btnTeam.selected = false;
			}else{
				SearchCriteria.numPlayers = 0;
				btnInd.enabled = true;
				btnTeam.enabled = true;
			}
		}else if(code == btn4P.getHash()){
			if(btn4P.selected){
				// Four players re-enables the team buttons that selecting two players disabled.
				SearchCriteria.numPlayers = 4;
				btnInd.enabled = true;
				btnTeam.enabled = true;
				btn2P.selected = false;
			}else{
				SearchCriteria.numPlayers = 0;
			}
		}else if(code == btnInd.getHash()){
			if(btnInd.selected){
				SearchCriteria.team = 1;
				btnTeam.selected = false;
			}else{
				SearchCriteria.team = 0;
			}
		}else if(code == btnTeam.getHash()){
			if(btnTeam.selected){
				SearchCriteria.team = 2;
				btnInd.selected = false;
			}else{
				SearchCriteria.team = 0;
			}
		}else if(code == btn5s.getHash()){
			if(btn5s.selected){
				SearchCriteria.time = 5;
				btn10s.selected = false;
				btn30s.selected = false;
			}else{
				SearchCriteria.time = 0;
			}
		}else if(code == btn10s.getHash()){
			if(btn10s.selected){
				SearchCriteria.time = 10;
				btn5s.selected = false;
				btn30s.selected = false;
			}else{
				SearchCriteria.time = 0;
			}
		}else if(code == btn30s.getHash()){
			if(btn30s.selected){
				SearchCriteria.time = 30;
				btn5s.selected = false;
				btn10s.selected = false;
			}else{
				SearchCriteria.time = 0;
			}
		}
	}

	@Override
	public void propagateBackButton() {
		OnlineDashboard.getSingleton().btnFilter.selected = btn2P.selected || btn4P.selected || 
				btnInd.selected || btnTeam.selected || btn5s.selected || btn10s.selected || btn30s.selected;

		if(changes){
			// For each of the three slots, a game with a non-negative id is forgotten, the slot is
			// emptied, and queryGame is called, so queryGame runs once per slot.
			for(int i=0; i<3; i++){
				if(OnlineDashboard.getSingleton().gameList[i].id >= 0){
					CommonManager.forgetGame(OnlineDashboard.getSingleton().gameList[i].id);
				}
				OnlineDashboard.getSingleton().gameList[i].Empty();
				CommonManager.queryGame();
			}
			changes = false;
		}
		Root.setScreen(OnlineDashboard.getSingleton(), false);
	}
}
