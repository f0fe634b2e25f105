/*
 * Lets the player choose human or CPU for two pairs of seats: seats 0 and 2 share one toggle, and
 * seats 1 and 3 share the other. The constructor lays out the two framed toggle pairs and a Done
 * button. The static buttons' selected flags are the only state, and both Show and OnClick read
 * them. These methods copy that state into GameParams.cpu, and Done then moves on to
 * DifficultySelection.
 */
package com.lanlelin.ui.screens.offline;

import com.lanlelin.game.GameParams;
import com.lanlelin.main.R;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.PanelLabel;
import com.lanlelin.ui.controls.SelectableButton;
import com.lanlelin.ui.controls.ongame.Board;
import com.lanlelin.ui.controls.primitives.Box;
import com.lanlelin.ui.controls.primitives.Box2Color;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class ColorSelection2P extends Screen implements ClickListener {
	private PanelLabel panel;
	private static BasicButton btnDone;
	
	/**
	 * Static fields, so each construction replaces them; Show and OnClick read whichever set was
	 * built last.
	 */
	public static SelectableButton btn02human, btn02cpu, btn13human, btn13cpu;
	
	
	private static ColorSelection2P instance = null;
	/**
	 * Builds the screen on the first call only; later calls return the same object and ignore gl.
	 */
	public static Screen getSingleton(GL10 gl) {if (instance == null) instance = new ColorSelection2P(gl); return instance;}
	public static Screen getSingleton() {return instance;}
	
	
	public ColorSelection2P(GL10 gl) {	
		super(gl, "ColorSelection", true);		
		panel = new PanelLabel(gl, 900, 500, 
                Color.GrayL(), Color.GrayDD(), Color.Gray(), 
                res(R.string.ColorSelection), 70, PanelLabel.Align.Top);
		addChild(panel);
		panel.set(500-panel.getW()*0.5f, 800-panel.getH()*0.5f);
		
		VubephDrawable2D grupo = new VubephDrawable2D("grupo");
		
		
		
		int noselectcolor = 0x999999;
		{
			btn02human = new SelectableButton(gl, 150, 150, R.drawable.human, 110, 110, this, noselectcolor, Board.colors[0]);
			btn02cpu = new SelectableButton(gl, 150, 150, R.drawable.cpu, 110, 110, this, noselectcolor, Board.colors[0]);
			// Each toggle of this pair also receives seat 2's colour, since it decides for both
			// seat 0 and seat 2.
			btn02human.twoColors(Board.colors[2]);
			btn02cpu.twoColors(Board.colors[2]);
			// Default: seats 0 and 2 start as human and seats 1 and 3 as CPU, so one pair is human
			// from the start.
			btn02human.selected = true;
			// Inside the 375x200 frame, the 150-wide buttons sit at x 25 and x 200 (200+150=350),
			// leaving a 25-unit margin on every side.
			btn02human.set(25, 25);
			btn02cpu.set(200, 25);
			
			Box2Color b02 = new Box2Color(375, 200, Board.colors[0], Board.colors[2]);
			// Inset by 10 on each side (355x180 at offset 10), leaving a 10-unit band of the
			// two-colour box as a frame.
			Box b02inner = new Box(375-20, 200-20, 0);
			b02inner.set(10, 10);
			
			b02.addChild(b02inner);
			b02.addChild(btn02human);
			b02.addChild(btn02cpu);
			
			grupo.addChild(b02);
		}
		
		{
			btn13human = new SelectableButton(gl, 150, 150, R.drawable.human, 110, 110, this, noselectcolor, Board.colors[1]);
			btn13cpu = new SelectableButton(gl, 150, 150, R.drawable.cpu, 110, 110, this, noselectcolor, Board.colors[1]);
			btn13human.twoColors(Board.colors[3]);
			btn13cpu.twoColors(Board.colors[3]);
			btn13cpu.selected = true;
			btn13human.set(25, 25);
			btn13cpu.set(200, 25);
			
			Box2Color b13 = new Box2Color(375, 200, Board.colors[1], Board.colors[3]);
			Box b13inner = new Box(375-20, 200-20, 0);
			b13inner.set(10, 10);
			
			b13.addChild(b13inner);
			b13.set(425, 0);
			b13.addChild(btn13human);
			b13.addChild(btn13cpu);
			
			grupo.addChild(b13);
		}
				
		
		grupo.set(50, 200);
		panel.addChild(grupo);
		
		
		btnDone = new BasicButton(gl, 300, 300, res(R.string.Hecho), 70, this);
		btnDone.set(500 - btnDone.getW()*0.5f, 1400 - btnDone.getH()*0.5f);
		addChild(btnDone);
		
		sizeUpdated();
		width = 500+600+550;
		height = 500+600+550;
	}
	
	@Override
	public void Show(GL10 gl) {
		// Two toggles fill four seats: entries 0 and 2 follow the 0/2 pair, and entries 1 and 3
		// follow the 1/3 pair.
		GameParams.cpu[0] = btn02cpu.selected;
		GameParams.cpu[1] = btn13cpu.selected;
		GameParams.cpu[2] = btn02cpu.selected;
		GameParams.cpu[3] = btn13cpu.selected;
		
		super.Show(gl);
	}
	
	@Override
	public void OnClick(int code) {
		// Picking either button of a pair deselects its partner, which keeps exactly one side of
		// each pair selected.
		if (code == btn02human.getHash()) {
			btn02cpu.selected = false;
			btn02human.selected = true;
		}else if (code == btn02cpu.getHash()) {
			btn02cpu.selected = true;
			btn02human.selected = false;
		}else if (code == btn13human.getHash()) {
			btn13cpu.selected = false;
			btn13human.selected = true;
		}else if (code == btn13cpu.getHash()) {
			btn13cpu.selected = true;
			btn13human.selected = false;
		}else if (code == btnDone.getHash()) {
			// Repeats Show's mapping so that choices changed on this screen reach GameParams
			// before the difficulty is chosen.
			GameParams.cpu[0] = btn02cpu.selected;
			GameParams.cpu[1] = btn13cpu.selected;
			GameParams.cpu[2] = btn02cpu.selected;
			GameParams.cpu[3] = btn13cpu.selected;
			Root.setScreen(DifficultySelection.getSingleton(), true);
		}
		
		// Recomputed after every click, including Done and unmatched codes; with both pairs on
		// CPU, Done is disabled.
		btnDone.enabled = (btn02human.selected) || (btn13human.selected);
	}
	
	@Override
	public void propagateBackButton() {
		// Back leaves GameParams as Show and the clicks last wrote it.
		Root.setScreen(GameTypeSelection.getSingleton(), false);
	}
}
