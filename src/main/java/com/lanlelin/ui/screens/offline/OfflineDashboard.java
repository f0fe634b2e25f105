/*
 * Shows the offline menu panel with a new-game button and a continue button, and sends their
 * clicks into the offline game screens. The constructor builds the layout once. getSingleton(gl)
 * must run before the no-argument getSingleton, which otherwise returns null. Show reloads any
 * stored game and enables Continue only when that game has started.
 */
package com.lanlelin.ui.screens.offline;

import com.lanlelin.game.Partida;
import com.lanlelin.main.R;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.PanelLabel;
import com.lanlelin.ui.screens.Initial;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class OfflineDashboard extends Screen implements ClickListener{
	private PanelLabel panel;
	private static OfflineDashboard instance;
	public static BasicButton btnNewGame, btnContinue;
	public static int level = 0;

	public OfflineDashboard(GL10 gl) {
		super(gl, "OfflineDashboard", true);
		panel = new PanelLabel(gl,900,
				620, 
				Color.GrayL(), 
				Color.GrayDD(),
				Color.Gray(),
				res(R.string.Trainer), 
				70,
				PanelLabel.Align.Top);
		this.addChild(panel);
		// Centres the panel on (500, 850), so a 900 by 620 panel lands at x 50, y 540.
		panel.set(500-panel.getW()*.5f, 850-panel.getH()*.5f);

		VubephDrawable2D grupo = new VubephDrawable2D("grupo");
		btnNewGame = new BasicButton(gl, 550, 150, res(R.string.NewGame), 60,this);
		btnContinue = new BasicButton(gl, 550, 150, res(R.string.ContinueGame), 60,this);
		btnContinue.enabled = false;
		btnContinue.setY(200);
		grupo.addChild(btnNewGame);
		grupo.addChild(btnContinue);
		grupo.set(175, 200);
		panel.addChild(grupo);
		sizeUpdated();
		
		width = 1650.f;
		height = 1650.f;
	}

	public static Screen getSingleton(GL10 gl) {
		if(instance == null) instance = new OfflineDashboard(gl);
		return instance;
	}
	
	public static Screen getSingleton() {
		return instance;
	}

	@Override
	public void OnClick(int code) {
		if(code == btnNewGame.getHash()){
			// Starts a new match: creates a Partida, switches to game type selection, then resets
			// the stored offline game.
			new Partida();
			Root.setScreen(GameTypeSelection.getSingleton(), true);
			GameOffline.pinstance.reset();
		}else if(code == btnContinue.getHash()){
			// Restores the saved game's state and pieces and copies its die to the board before
			// the game screen is shown, so the screen opens on the saved position.
			GameOffline.pinstance.resumeSM();
			GameOffline.pinstance.setFichasDirect();
			GameOffline.getSingleton().board.setDado(GameOffline.pinstance.dado);
			Root.setScreen(GameOffline.getSingleton(), true);
		}
	}

	@Override
	public void Show(GL10 gl) {
		try{
			GameOffline.getStoredGame();
			if(GameOffline.pinstance != null) btnContinue.enabled = GameOffline.pinstance.started;
			GameOffline.instance.board.changeColors(Color.red, Color.green, Color.yellow, Color.blue);
		}catch(Exception ex){ ex.printStackTrace(); }
		super.Show(gl);
	}

	@Override
	public void propagateBackButton(){ Root.setScreen(Initial.getSingleton(), false); }
}
