/*
 * Screen where the user picks two or four players, individual or team play (four players only) and
 * a 5, 10 or 30 second turn. OnClick keeps the button states and GameParams in step, and Show
 * rebuilds GameParams from the selected buttons each time the screen appears. Done either creates
 * an online game through CommonManager when ServerLink is connected, or moves on to the
 * color-selection screen for the chosen player count. Done is enabled only while
 * GameParams.Check() passes.
 */
package com.lanlelin.ui.screens.offline;

import com.lanlelin.game.GameParams;
import com.lanlelin.main.R;
import com.lanlelin.net.CommonManager;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.PanelLabel;
import com.lanlelin.ui.controls.SelectableButton;
import com.lanlelin.ui.controls.images.statics.Img2Players;
import com.lanlelin.ui.controls.images.statics.Img4Players;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.screens.online.OnlineDashboard;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRendererOrientation;

import javax.microedition.khronos.opengles.GL10;

public class GameTypeSelection extends Screen implements ClickListener {

	/**
	 * Static, but assigned in the constructor; getSingleton builds the screen only once.
	 */
	public static SelectableButton btn2P, btn4P, btnInd, btnTeam, btn5s, btn10s, btn30s;
	public static BasicButton btnDone;
	public int hash = ("GameTypeSelection" + Math.random()).hashCode();

	private static GameTypeSelection instance = null;

	private PanelLabel panel;

	public GameTypeSelection(GL10 gl) {
		super(gl, "GameTypeSelection", true);

		VubephDrawable2D grupo = new VubephDrawable2D("grupo");

		Img2Players p2 = new Img2Players(gl, 140, 70);
		Img4Players p4 = new Img4Players(gl, 280, 70);

		btn2P = new SelectableButton(gl, 375, 150, p2, this);
		btn4P = new SelectableButton(gl, 375, 150, p4, this);
		btnInd = new SelectableButton(gl, 375, 150, res(R.string.Individual), 60, this);
		btnTeam = new SelectableButton(gl, 375, 150, res(R.string.Equipos), 60, this);

		btn5s = new SelectableButton(gl, 233, 150, ("5 " + res(R.string.SegundosAbrev)), 60, this);
		btn10s = new SelectableButton(gl, 233, 150, ("10 " + res(R.string.SegundosAbrev)), 60, this);
		btn30s = new SelectableButton(gl, 233, 150, ("30 " + res(R.string.SegundosAbrev)), 60, this);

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

		panel = new PanelLabel(gl, 900, 800, Color.GrayL(), Color.GrayDD(), Color.Gray(), res(R.string.OfflineDashboardTittle),
				70, PanelLabel.Align.Top);
		panel.addChild(grupo);

		addChild(panel);

		btnDone = new BasicButton(gl, 300, 300, res(R.string.Hecho), 70, this);
		addChild(btnDone);

		sizeUpdated();

		// Defaults are two players and 10 seconds, with the team buttons disabled because team
		// play needs four players.
		btn2P.selected = true;
		btn10s.selected = true;
		btnInd.enabled = false;
		btnTeam.enabled = false;
		GameParams.numPlayers = 2;
		GameParams.time = 10;
		btnDone.enabled = GameParams.Check();

		// Portrait layout centers the panel on (500,800) and Done on (500,1450); landscape swaps
		// the axes.
		panel.set(500 - panel.getW() * 0.5f, 800 - panel.getH() * 0.5f);
		btnDone.set(500 - btnDone.getW() * 0.5f, 1450 - btnDone.getH() * 0.5f);

		width = 1650;
		height = 1650;

	}

	public static Screen getSingleton(GL10 gl) {
		if (instance == null)
			instance = new GameTypeSelection(gl);
		return instance;
	}

	public static Screen getSingleton() {
		return instance;
	}

	@Override
	public void propagateOrientation(VubephRendererOrientation orientation) {
		super.propagateOrientation(orientation);

		if (orientation == VubephRendererOrientation.Portrait) {
			panel.set(500 - panel.getW() * 0.5f, 800 - panel.getH() * 0.5f);
			btnDone.set(500 - btnDone.getW() * 0.5f, 1450 - btnDone.getH() * 0.5f);
			sizeUpdated();
		} else {
			// Landscape centers the panel on (800,500) and Done on (1450,500).
			panel.set(800 - panel.getW() * 0.5f, 500 - panel.getH() * 0.5f);
			btnDone.set(1450 - btnDone.getW() * 0.5f, 500 - btnDone.getH() * 0.5f);
			sizeUpdated();
		}
	}

	// ///////////////////////////////////////

	@Override
	public void Show(GL10 gl) {

		// team is 0 for two players, 1 for individual and 2 for teams, e.g. four players with Team
		// unselected gives 1; time falls back to 30 when neither 5 nor 10 is selected.
		GameParams.numPlayers = btn2P.selected ? 2 : 4;
		GameParams.team = btn2P.selected ? 0 : (!btnTeam.selected ? 1 : 2);
		GameParams.time = btn5s.selected ? 5 : ((btn10s.selected) ? 10 : 30);

		super.Show(gl);
	}

	// ///////////////////////////////////////

	@Override
	public void OnClick(int code) {
		if (code == btnDone.getHash()) {

			if (ServerLink.connected) {
				// The team code comes from btnTeam, so a two-player online game sends 1 here, not
				// GameParams.team.
				CommonManager.create(1, btnTeam.selected ? 2 : 1, GameParams.numPlayers,
						GameParams.time, 0);
			} else {
				if (GameParams.numPlayers == 2)
					Root.setScreen(ColorSelection2P.getSingleton(), true);
				else
					Root.setScreen(ColorSelection4P.getSingleton(), true);
			}

		}

		if (code == btn2P.getHash()) {
			btn2P.selected = true;
			btn4P.selected = false;
			GameParams.numPlayers = 2;
			GameParams.team = 0;
			btnInd.enabled = false;
			btnTeam.enabled = false;
			btnInd.selected = false;
			btnTeam.selected = false;
		} else if (code == btn4P.getHash()) {
			btn2P.selected = false;
			btn4P.selected = true;
			GameParams.numPlayers = 4;
			// Clicking 2P always resets team to 0, so moving to four players preselects
			// Individual; clicking 4P again while already at four players keeps the team choice.
			if (GameParams.team == 0) {
				btnInd.selected = true;
				btnTeam.selected = false;
				GameParams.team = 1;
			}
			btnInd.enabled = true;
			btnTeam.enabled = true;
		} else if (code == btnInd.getHash()) {
			btnInd.selected = true;
			btnTeam.selected = false;
			GameParams.team = 1;
		} else if (code == btnTeam.getHash()) {
			btnInd.selected = false;
			btnTeam.selected = true;
			GameParams.team = 2;
		} else if (code == btn5s.getHash()) {
			btn5s.selected = true;
			btn10s.selected = false;
			btn30s.selected = false;
			GameParams.time = 5;
		} else if (code == btn10s.getHash()) {
			btn5s.selected = false;
			btn10s.selected = true;
			btn30s.selected = false;
			GameParams.time = 10;
		} else if (code == btn30s.getHash()) {
			btn5s.selected = false;
			btn10s.selected = false;
			btn30s.selected = true;
			GameParams.time = 30;
		}

		// Checked again after every click, including Done.
		btnDone.enabled = GameParams.Check();
	}

	@Override
	public void propagateBackButton() {
		// Back returns to the online dashboard while connected, otherwise to the offline one.
		if (ServerLink.connected)
			Root.setScreen(OnlineDashboard.getSingleton(), false);
		else
			Root.setScreen(OfflineDashboard.getSingleton(), false);
	}

}
