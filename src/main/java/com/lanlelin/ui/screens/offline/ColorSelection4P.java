/*
 * Lets the player choose human or CPU separately for each of four seats, one toggle pair per seat
 * colour. The constructor lays out the four framed pairs in a two-by-two grid inside a taller
 * panel, and adds a Done button. The static buttons' selected flags hold the choices. Show copies
 * them into GameParams.cpu seat by seat, and Done does the same before opening
 * DifficultySelection. Each pair acts like a radio group, and Done stays usable only while some
 * seat is human.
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
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class ColorSelection4P extends Screen implements ClickListener {
	private PanelLabel panel;
	private static BasicButton btnDone;
	
	
	/**
	 * Static fields, so each construction replaces them; Show and OnClick read whichever set was
	 * built last.
	 */
	public static SelectableButton btn0human, btn0cpu, btn1human, btn1cpu, btn2human, btn2cpu, btn3human, btn3cpu;
	
	
	private static ColorSelection4P instance = null;
	/**
	 * Builds the screen on the first call only; later calls return the same object and ignore gl.
	 */
	public static Screen getSingleton(GL10 gl) {if (instance == null) instance = new ColorSelection4P(gl); return instance;}
	public static Screen getSingleton() {return instance;}
	
	
	public ColorSelection4P(GL10 gl) {	
		super(gl, "ColorSelection", true);		
		// Gets 220 more height than a single row needs, to fit the second row of frames that sits
		// 250 lower.
		panel = new PanelLabel(gl, 900, 500+220, 
                Color.GrayL(), Color.GrayDD(), Color.Gray(), 
                res(R.string.ColorSelection), 70, PanelLabel.Align.Top);
		addChild(panel);
		panel.set(500-panel.getW()*0.5f, 800-panel.getH()*0.5f);
		
		VubephDrawable2D grupo = new VubephDrawable2D("grupo");
		
		
		
		int noselectcolor = 0x999999;
		{
			btn0human = new SelectableButton(gl, 150, 150, R.drawable.human, 110, 110, this, noselectcolor, Board.colors[0]);
			btn0cpu = new SelectableButton(gl, 150, 150, R.drawable.cpu, 110, 110, this, noselectcolor, Board.colors[0]);
			// Default: only seat 0 is human; seats 1, 2 and 3 start as CPU.
			btn0human.selected = true;
			// In a 375-wide frame, buttons at x 25 and x 200 leave 25 units of margin on both
			// sides, and 25 above and below in the 200-high frame.
			btn0human.set(25, 25);
			btn0cpu.set(200, 25);
			
			Box b0 = new Box(375, 200, Board.colors[0]);
			// Inset by 10 on each side (355x180 at offset 10), leaving a 10-unit band of the
			// seat's colour as a frame.
			Box b0inner = new Box(375-20, 200-20, 0);
			b0inner.set(10, 10);
			
			b0.addChild(b0inner);
			b0.addChild(btn0human);
			b0.addChild(btn0cpu);
			
			grupo.addChild(b0);
		}
		
		{
			btn1human = new SelectableButton(gl, 150, 150, R.drawable.human, 110, 110, this, noselectcolor, Board.colors[1]);
			btn1cpu = new SelectableButton(gl, 150, 150, R.drawable.cpu, 110, 110, this, noselectcolor, Board.colors[1]);
			btn1cpu.selected = true;
			btn1human.set(25, 25);
			btn1cpu.set(200, 25);
			
			Box b1 = new Box(375, 200, Board.colors[1]);
			Box b1inner = new Box(375-20, 200-20, 0);
			b1inner.set(10, 10);
			
			b1.addChild(b1inner);
			// The frames form a 2x2 grid with a 425 column and 250 row pitch: seat 0 is top-left,
			// seat 3 top-right, seat 1 bottom-left and seat 2 bottom-right.
			b1.set(0, 250);
			b1.addChild(btn1human);
			b1.addChild(btn1cpu);
			
			grupo.addChild(b1);
		}
		
		{
			btn2human = new SelectableButton(gl, 150, 150, R.drawable.human, 110, 110, this, noselectcolor, Board.colors[2]);
			btn2cpu = new SelectableButton(gl, 150, 150, R.drawable.cpu, 110, 110, this, noselectcolor, Board.colors[2]);
			btn2cpu.selected = true;
			btn2human.set(25, 25);
			btn2cpu.set(200, 25);
			
			Box b2 = new Box(375, 200, Board.colors[2]);
			Box b2inner = new Box(375-20, 200-20, 0);
			b2inner.set(10, 10);
			
			b2.addChild(b2inner);
			b2.set(425, 250);
			b2.addChild(btn2human);
			b2.addChild(btn2cpu);
			
			grupo.addChild(b2);
		}
		
		{
			btn3human = new SelectableButton(gl, 150, 150, R.drawable.human, 110, 110, this, noselectcolor, Board.colors[3]);
			btn3cpu = new SelectableButton(gl, 150, 150, R.drawable.cpu, 110, 110, this, noselectcolor, Board.colors[3]);
			btn3cpu.selected = true;
			btn3human.set(25, 25);
			btn3cpu.set(200, 25);
			
			Box b3 = new Box(375, 200, Board.colors[3]);
			Box b3inner = new Box(375-20, 200-20, 0);
			b3inner.set(10, 10);
			
			b3.addChild(b3inner);
			b3.set(425, 0);
			b3.addChild(btn3human);
			b3.addChild(btn3cpu);
			
			grupo.addChild(b3);	
		}
		
		grupo.set(50, 200);
		panel.addChild(grupo);
		
		
		btnDone = new BasicButton(gl, 300, 300, res(R.string.Hecho), 70, this);
		// Centres Done at (500, 1400), below the panel, which spans roughly 440 to 1160
		// vertically.
		btnDone.set(500 - btnDone.getW()*0.5f, 1400 - btnDone.getH()*0.5f);
		addChild(btnDone);
		
		sizeUpdated();
		width = 500+600+550;
		height = 500+600+550;
	}
	
	@Override
	public void Show(GL10 gl) {
		// Copies each seat's toggle as soon as the screen appears, so GameParams.cpu matches the
		// defaults even before any click.
		GameParams.cpu[0] = btn0cpu.selected;
		GameParams.cpu[1] = btn1cpu.selected;
		GameParams.cpu[2] = btn2cpu.selected;
		GameParams.cpu[3] = btn3cpu.selected;
		
		super.Show(gl);
	}
	
	@Override
	public void OnClick(int code) {
		// Choosing either button for a seat deselects its partner, which keeps exactly one side
		// per seat selected.
		if (code == btn0human.getHash()) {
			btn0cpu.selected = false;
			btn0human.selected = true;
		}else if (code == btn0cpu.getHash()) {
			btn0cpu.selected = true;
			btn0human.selected = false;
		}else if (code == btn1human.getHash()) {
			btn1cpu.selected = false;
			btn1human.selected = true;
		}else if (code == btn1cpu.getHash()) {
			btn1cpu.selected = true;
			btn1human.selected = false;
		}else if (code == btn2human.getHash()) {
			btn2cpu.selected = false;
			btn2human.selected = true;
		}else if (code == btn2cpu.getHash()) {
			btn2cpu.selected = true;
			btn2human.selected = false;
		}else if (code == btn3human.getHash()) {
			btn3cpu.selected = false;
			btn3human.selected = true;
		}else if (code == btn3cpu.getHash()) {
			btn3cpu.selected = true;
			btn3human.selected = false;
		}else if (code == btnDone.getHash()) {
			// Repeats Show's mapping so that changes made here reach GameParams before the
			// difficulty is chosen.
			GameParams.cpu[0] = btn0cpu.selected;
			GameParams.cpu[1] = btn1cpu.selected;
			GameParams.cpu[2] = btn2cpu.selected;
			GameParams.cpu[3] = btn3cpu.selected;
			Root.setScreen(DifficultySelection.getSingleton(), true);
		}
		
		// Recomputed after every click; for example, setting all four seats to CPU disables Done
		// until some seat is made human again.
		btnDone.enabled = (btn0human.selected) || (btn1human.selected) || (btn2human.selected) || (btn3human.selected);
	}
	
	@Override
	public void propagateBackButton() {
		// Back leaves GameParams as Show and the clicks last wrote it.
		Root.setScreen(GameTypeSelection.getSingleton(), false);
	}

}
