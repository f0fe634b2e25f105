/*
 * Shows the offline game's info panel: a grey box with a shadow, the per-turn time limit, a mode
 * graphic marking automatic seats, and a countdown clock. UpdateInfo only raises a flag, and the
 * next Update, which has a GL handle, rebuilds the panel through updateInfo. setClock starts a
 * countdown that Update lowers once a second, then blanks the clock.
 */
package com.lanlelin.ui.controls.ongame;

import com.lanlelin.game.GameParams;
import com.lanlelin.game.Partida;
import com.lanlelin.main.R;
import com.lanlelin.ui.controls.GameMode;
import com.lanlelin.ui.controls.primitives.Box;
import com.lanlelin.ui.controls.primitives.DropShadow;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.offline.GameOffline;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class GameInfoOffline extends VubephDrawable2D
{
	private TextField clock;

	public GameInfoOffline() { super("GameInfo"); }
	
	@Override public void release(GL10 gl) 
	{
		super.release(gl);
	}
	
	/**
	 * Raised by UpdateInfo and consumed by the next Update.
	 */
	private boolean update;
	private int countDown = 0;
	private long tick = 0;
	@Override public boolean Update(GL10 gl)
	{
		if (update) 
		{
			update = false;
			updateInfo(gl);
		}

		long now = System.currentTimeMillis();
		//segundos
		if (now - tick > 1000)
		{
			// The first tick takes the current time and shows the count at once. Later ticks add
			// exactly 1000, so seconds don't drift. setClock(3) shows 3, then 2 and 1, then a
			// blank.
			if (tick==0) tick = now;
			else tick += 1000;

			if (clock!=null)
			{
				if (countDown>0)
				{
					clock.setText(gl,countDown+res(R.string.CountDownSecondsAbrev));
					clock.centerPivot();
					countDown--;
				}
				else if (!clock.texto.equals(" ")) clock.setText(gl," ");
			}
		}

		return false;
	}
	
	public void UpdateInfo()
	{
		update = true;	
	}
	
	private void updateInfo(GL10 gl) 
	{
		release(gl);
			
		VubephDrawable2D pnl =  new VubephDrawable2D("panel");
		addChild(pnl);
		
		DropShadow shadow = new DropShadow(505,505-255,3);
		shadow.set(20,22);
		pnl.addChild(shadow);
		
		Box bin = new Box(505, 255-5, 0xBBBBBB);
		bin.set(20, 22);
		pnl.addChild(bin);
			
		TextField txtTime = new TextField();
		txtTime.init(gl, GameParams.time+" "+res(R.string.SegundosAbrev), Color.Black(), 40, 270);
		bin.addChild(txtTime);
		txtTime.centerPivot();
		txtTime.set(150, 165);
		
		clock = new TextField();
		clock.init(gl, "", Color.Black(), 120, 270);
		addChild(clock);
		clock.centerPivot();
		clock.set(410, 142);
		
		GameMode aux;
		// Two players choose P2, team 2 chooses P4Teams, and anything else chooses P4Singles. Each
		// seat passes 2 when automatic and 1 otherwise.
		if (GameParams.numPlayers==2)
			aux = new GameMode(gl,GameMode.Mode.P2,
				GameOffline.pinstance.turnoAutomatico[0]==Partida.TAUTOMATICO ? 2:1,GameOffline.pinstance.turnoAutomatico[1]==Partida.TAUTOMATICO ? 2:1,
				GameOffline.pinstance.turnoAutomatico[2]==Partida.TAUTOMATICO ? 2:1,GameOffline.pinstance.turnoAutomatico[3]==Partida.TAUTOMATICO ? 2:1,true);
		else if (GameParams.team==2)
			aux = new GameMode(gl,GameMode.Mode.P4Teams,
				GameOffline.pinstance.turnoAutomatico[0]==Partida.TAUTOMATICO ? 2:1,GameOffline.pinstance.turnoAutomatico[1]==Partida.TAUTOMATICO ? 2:1,
				GameOffline.pinstance.turnoAutomatico[2]==Partida.TAUTOMATICO ? 2:1,GameOffline.pinstance.turnoAutomatico[3]==Partida.TAUTOMATICO ? 2:1,true);
		else
			aux = new GameMode(gl,GameMode.Mode.P4Singles,
				GameOffline.pinstance.turnoAutomatico[0]==Partida.TAUTOMATICO ? 2:1,GameOffline.pinstance.turnoAutomatico[1]==Partida.TAUTOMATICO ? 2:1,
				GameOffline.pinstance.turnoAutomatico[2]==Partida.TAUTOMATICO ? 2:1,GameOffline.pinstance.turnoAutomatico[3]==Partida.TAUTOMATICO ? 2:1,true);

		bin.addChild(aux);
		aux.centerPivot();
		aux.set(142.5f,65);	
	}

	/**
	 * Resetting tick to 0 makes the next Update show the new count immediately.
	 */
	public void setClock(int i)
	{
		countDown = i;
		tick = 0;
	}
}
