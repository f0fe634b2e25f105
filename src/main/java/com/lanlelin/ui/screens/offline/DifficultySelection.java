/*
 * Offers four difficulty buttons and starts an offline match when one is pressed. A click resets
 * cheat fields on the match object, records the level in GameParams.difficulty and switches to the
 * GameOffline screen. It then starts the match and turns the board toward the first seat that is
 * not automatic. Back returns to the two- or four-player seat screen, chosen by
 * GameParams.numPlayers.
 */
package com.lanlelin.ui.screens.offline;

import com.lanlelin.game.GameParams;
import com.lanlelin.game.Partida;
import com.lanlelin.main.R;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.PanelLabel;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class DifficultySelection extends Screen implements ClickListener {
	private PanelLabel panel;
	public static BasicButton btnLvl0, btnLvl1, btnLvl2, btnLvl3;
	

	private static DifficultySelection instance = null;
	/**
	 * Builds the screen on the first call only; later calls return the same object and ignore gl.
	 */
	public static Screen getSingleton(GL10 gl) {if (instance == null) instance = new DifficultySelection(gl); return instance;}
	public static Screen getSingleton() {return instance;}
	
	
	public DifficultySelection(GL10 gl) {
		super(gl, "DifficultySelection", true);
		
		panel = new PanelLabel(gl, 900, 1020, 
                Color.GrayL(), Color.GrayDD(), Color.Gray(), 
                res(R.string.DifficultyLevel), 70, PanelLabel.Align.Top);
		addChild(panel);
		panel.set(500-panel.getW()*0.5f, 850-panel.getH()*0.5f);
		
		VubephDrawable2D grupo = new VubephDrawable2D("grupo");
		btnLvl0 = new BasicButton(gl, 550, 150, res(R.string.DifficultyLevel0), 60, this);
		btnLvl1 = new BasicButton(gl, 550, 150, res(R.string.DifficultyLevel1), 60, this);
		btnLvl2 = new BasicButton(gl, 550, 150, res(R.string.DifficultyLevel2), 60, this);
		btnLvl3 = new BasicButton(gl, 550, 150, res(R.string.DifficultyLevel3), 60, this);

		// The 150-high buttons are stacked at y 0, 200, 400 and 600, leaving 50-unit gaps.
		btnLvl1.setY(200);
		btnLvl2.setY(400);
		btnLvl3.setY(600);
		
		grupo.addChild(btnLvl0);
		grupo.addChild(btnLvl1);
		grupo.addChild(btnLvl2);
		grupo.addChild(btnLvl3);
		// Centres the 550-wide column in the 900-wide panel: 175 + 550 + 175 = 900.
		grupo.set(175, 200);
		panel.addChild(grupo);
		
		sizeUpdated();
		width = 500+600+550;
		height = 500+600+550;
	}

	@Override
	public void OnClick(int code) {
		// GameOffline.pinstance must already exist, because it is used here before
		// GameOffline.getSingleton() is reached below.
		GameOffline.pinstance.color[0].cheat = 0;
		GameOffline.pinstance.color[1].cheat = 0;
		GameOffline.pinstance.color[2].cheat = 0;
		GameOffline.pinstance.color[3].cheat = 0;
		GameOffline.pinstance.color[0].cheat_limit[0] = 0;
		GameOffline.pinstance.color[1].cheat_limit[1] = 0;
		// A code that matches no level button leaves the previous difficulty in place, and the
		// match still starts.
		if (code == btnLvl0.getHash()) GameParams.difficulty = 0;
		else if (code == btnLvl1.getHash()) GameParams.difficulty = 1;
		else if (code == btnLvl2.getHash()) GameParams.difficulty = 2;
		else if (code == btnLvl3.getHash()) GameParams.difficulty = 3;
		
		Root.setScreen(GameOffline.getSingleton(), true);
		GameOffline.instance.clearMsgs();
	    GameOffline.pinstance.start();
	    // Runs after start(), and rotates the board to the lowest-index seat not marked
	    // TAUTOMATICO; if every seat is automatic, the board is not rotated.
	    for (int i=0; i<4; i++) {
	    	if (GameOffline.pinstance.turnoAutomatico[i] != Partida.TAUTOMATICO) {
	    		GameOffline.instance.board.girarTablero(i);
	    		break;
	    	}
	    }
	    
	}
	
	@Override
	public void propagateBackButton() {
		// Any player count other than 2 goes back to the four-player screen.
		if (GameParams.numPlayers == 2) Root.setScreen(ColorSelection2P.getSingleton(), false);
		else Root.setScreen(ColorSelection4P.getSingleton(), false);
	}

}
