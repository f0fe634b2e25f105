/*
 * One game card in the online dashboard. setup stores a game's id, seat count, turn time and team
 * mode and flags a rebuild. Update then draws a player entry or join button per seat, a subtitle
 * saying how many seats are missing, the turn time and a mode icon. An id of -2 means no game: the
 * empty flag makes Update clear the children and draw a blank frame. Dragging a card whose id is 0
 * or more and releasing it far enough left forgets that game; the static drop and droptime track
 * the drag across all cards. A seat click joins the game, or for a negative id asks a public or
 * private question before creating one.
 */
package com.lanlelin.ui.controls.online;

import com.lanlelin.main.R;
import com.lanlelin.net.CommonManager;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.ConfirmListener;
import com.lanlelin.ui.controls.ConfirmQuery;
import com.lanlelin.ui.controls.GameMode;
import com.lanlelin.ui.controls.UserInfo;
import com.lanlelin.ui.controls.ongame.Board;
import com.lanlelin.ui.controls.ongame.UserData;
import com.lanlelin.ui.controls.primitives.Box;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.online.OnlineDashboard;
import com.lanlelin.ui.screens.online.PremiumShop;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.SoundManager;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class GameInfo extends VubephDrawable2D implements ClickListener,ConfirmListener
{
	/**
	 * Request code passed to the confirm dialog; OnConfirmResponse does not check it.
	 */
	private static final int TIPO_DE_PARTIDA = 0;

	public GameInfo() 
	{
		super("GameInfo");
		// Every seat starts with an empty-string id, which updateInfo treats as a free seat.
		for(int i = 0;i < 4;i++)
		{
			slot[i] = new UserData();
			slot[i].id = "";
		}
		joiners = new VubephDrawable2D("joiners");
		selected = false;
		selectedframe = new Box(285.0f,280.0f,0xFFFFFF,0.5f,1);
		scale = 1.0f;
		create = false;
	}

	/**
	 * A num of 0 becomes 4 and a time of 0 becomes 30. Clearing empty keeps the next Update from
	 * wiping the card before updateInfo runs.
	 */
	public void setup(int id, int num, int time, boolean team)
	{
		this.id = id;
		this.num = num;
		this.time = time;
		this.team = team;
		update = true;
		if(this.num == 0) this.num = 4;
		if(this.time == 0) this.time = 30;
		empty = false;
	}
	
	/**
	 * Only raises the flag; the actual clearing happens in the next Update.
	 */
	public void Empty() { empty = true; }
	
	/**
	 * -2 means the card holds no game.
	 */
	public int id = -2;
	public int num;
	public boolean team;
	public int time;
	public UserData[] slot = new UserData[4];
	
	public VubephDrawable2D joiners;
	public boolean selected;
	private Box selectedframe;
	
	private boolean update = false,empty = true,create;
	private int slotselected;
	private float x0;
	
	public boolean notDropable = false;
	
	@Override
	public void release(GL10 gl)
	{
		joiners.release(gl);
		super.release(gl);
	}

	/**
	 * Id of the card being dragged, shared by all cards; -3 means no drag. droptime records when
	 * the drag began.
	 */
	static int drop = -3;
	static long droptime = 0;
	private float scale;

	@Override
	public boolean Update(GL10 gl) 
	{
		// Resets drag state through raiseUp(0, 0), deselects, removes all children, draws a black
		// frame and marks the card as holding no game.
		if(empty)
		{
			empty = false;
			raiseUp(0, 0);
			selected = false;
			removeCascade(gl);
			Box bframe = new Box(285.0f,280.0f,0);
			addChild(bframe);
			id = -2;
		}

		// While id stays -2 this raises the flag again, so the blank card is rebuilt on every
		// Update.
		if(id == -2)
		{
			Empty();
		}

		if(update)
		{
			update = false;

			updateInfo(gl);
		}

		if(create)
		{
			create = false;
			// Created here rather than in OnClick because the dialog needs gl.
			ConfirmQuery.Create(gl, res(R.string.TipoDePartida), res(R.string.Publica), res(R.string.Privada), this, true, TIPO_DE_PARTIDA);
		}

		return false;
	}

	@Override
	public boolean raiseClick(float cx, float cy) 
	{
		// Ignored while any card is being dragged.
		if(drop == -3)
		{

			if(id != -2) //tiene partida
			{
				SoundManager.playSound(SoundManager.CLICK2);
				// Deselects every card in both dashboard lists so only this one pulses, then shows
				// its players.
				for(GameInfo gi:OnlineDashboard.getSingleton().gameList)	gi.selected = false;
				for(GameInfo gi:OnlineDashboard.getSingleton().invList)		gi.selected = false;
				selected = true;
				OnlineDashboard.getSingleton().setJoiners(joiners);
			}
			
			// Only a real game (id 0 or more) not marked notDropable can be dragged away.
			if(id >= 0 && !notDropable)
			{
				drop = id;
				droptime = System.currentTimeMillis();
			}
			
			// Resting x, used to snap the card back in raiseUp.
			x0 = x;

		}
		return true;
	}

	@Override
	public boolean raiseMove(float cx, float cy) 
	{		
		if(drop == id)
		{
			x += cx;
			if(pivot_x == 0) pivot_x = cx;
			// The offset x - pivot_x is clamped between 85 and x0, and below 240 the card shrinks;
			// an offset of 120 gives scale 0.5.
			if(x - pivot_x > x0) x = x0 + pivot_x;
			if(x - pivot_x < 85) x = 85 + pivot_x;
			if(x - pivot_x < 240)
			{
				scale = (x - pivot_x) / 240;
			}
		}

		if(drop >= 0)
		{
			// While another card is dragged, the card with id -1 saves its x and, after 100 ms,
			// moves to -500; raiseUp restores it from x0.
			if(id == -1)
			{
				long elapsed = System.currentTimeMillis() - droptime;
				if(x != -500) x0 = x;
				if(elapsed > 100) x = -500;
			}
		}

		return false;
	}

	@Override
	public boolean raiseUp(float cx, float cy) 
	{
		scale = 1.0f;
		if(id == -1 && x0 != 0) x = x0;
		if(drop == id)
		{
			// Releasing with an offset under 150 forgets the game; a tap (no move, pivot_x still
			// 0) never does, though card 0 sits at 20.
			if (pivot_x != 0 && x - pivot_x < 150)
			{
				Empty();
				CommonManager.forgetGame(id);
			}
			
			drop = -3;
			x = x0;
			pivot_x = 0;
		}
		return false;
	}

	private void updateInfo(GL10 gl)
	{
		// Frees the previous player entries before new ones are added.
		release(gl);
		scale = 1.0f;
		
		if(num == 0) return;
		UserInfo[] joiner = new UserInfo[num];
		int i;
		for(i = 0;i < num;i++)
		{
			joiner[i] = new UserInfo(gl);
			// A free seat gets a join button whose click code is the seat index. With 2 seats, the
			// second colour comes from index i+2.
			if(slot[i].id == "")joiner[i].initAsJoiner(gl,Board.colors[i],(num==2?Board.colors[i+2]:Board.colors[i]),this,i,res(R.string.Jugar));
			else joiner[i].init(gl,slot[i].id,slot[i].nombre,slot[i].puntos,slot[i].karma,Board.colors[i],(num==2?Board.colors[i+2]:Board.colors[i]),false,1);

			// With 2 seats both sit at y 85 and the second moves to x 465. With 4 they form a
			// grid: seat 0 at (0,0), 1 at (0,170), 2 at (465,170), 3 at (465,0).
			if(num == 2)
			{
				joiner[i].setY(85);
				if(i == 1) joiner[i].setX(465);
			}
			else
			{
				if(i == 1) joiner[i].setY(170);
				else if(i == 2) joiner[i].set(465,170);
				else if(i == 3) joiner[i].setX(465);
			}

			joiners.addChild(joiner[i]);
		}

		joiners.set(18,505);
		int count = 0;
		for(i = 0;i < num;i++) if(slot[i].id != "") count++;
		// A full game raises empty, so the next Update clears the card.
		if(count==num) empty = true;

		int outColor = 0;
		
		TextField txtSubtitle = new TextField();
				
		// No players clears the card. One missing seat shows FALTA1; two missing shows FALTAN2;
		// more shows FALTAN3, each with a darker border.
		if(count==0) Empty();
		else if(count==num-1) 
		{
			txtSubtitle.setBorder(Color.GrayL());
			txtSubtitle.init(gl, res(R.string.FALTA1), Color.White(), 50, 270);
		}
		else
		{
			if(num-count==2) txtSubtitle.setBorder(Color.Gray());
			else txtSubtitle.setBorder(Color.GrayD());
		
			if(num-count==2) txtSubtitle.init(gl, res(R.string.FALTAN2), Color.White(), 50, 270);
			else txtSubtitle.init(gl, res(R.string.FALTAN3), Color.White(), 50, 270);
		}
		txtSubtitle.centerPivot();
		txtSubtitle.set(142.5f, 244f);
		
		Box bframe = new Box(285.0f,280.0f,0x888888);
		// A 281x276 box inset 2 inside the grey frame leaves a 2-unit border; the light inner box
		// holds the time and the mode icon.
		Box bout = new Box(281,276,outColor);
		Box bin = new Box(255,200,Color.GrayL().toInt());
		bout.set(2,2);
		bin.set(15,15);
		addChild(bframe);
		addChild(bout);
		addChild(bin);

		TextField txtTime = new TextField();
		txtTime.init(gl,time+" seg.",Color.Black(),40,270);
		addChild(txtTime);
		txtTime.centerPivot();
		txtTime.set(150f,165f);

		addChild(txtSubtitle);
		
		GameMode aux;
		if(num == 2)
		{
			// Each occupied seat passes 1 and each free seat passes 0.
			aux = new GameMode(gl,GameMode.Mode.P2,(slot[0].id != "")?1:0,(slot[1].id != "")?1:0,(slot[0].id != "")?1:0,(slot[1].id != "")?1:0,false);
		}
		else
		{
			if(team)aux = new GameMode(gl,GameMode.Mode.P4Teams,(slot[0].id != "")?1:0,(slot[1].id != "")?1:0,(slot[2].id != "")?1:0,(slot[3].id != "")?1:0,false);
			else aux = new GameMode(gl,GameMode.Mode.P4Singles,(slot[0].id != "")?1:0,(slot[1].id != "")?1:0,(slot[2].id != "")?1:0,(slot[3].id != "")?1:0,false);
		}

		addChild(aux);
		aux.centerPivot();
		aux.set(142.5f,65);
	}
	
	@Override
	public void Draw(GL10 gl)
	{
		super.Draw(gl);
		gl.glScalef(scale, scale, 1);
	    long val = System.currentTimeMillis()%1000;
	    if(selected)
	    {
	    	gl.glPushMatrix();
	    	// Pulses between 1.0 and 1.07 once per second; at val 250 the sine is 1, giving 1.07.
	    	// The push and pop keep this scale from reaching later drawing.
	    	float tscale = 1.0f + (((float)Math.sin(Math.PI*val/500.0f)+1.0f)*0.035f);
	    	gl.glScalef(tscale, tscale, 1);
	    	selectedframe.width = 285.0f*tscale;
	    	selectedframe.height = 280.0f*tscale;
	    	selectedframe.centerPivot();
	    	selectedframe.set(142,140);
	    	selectedframe.Draw(gl);
	    	gl.glPopMatrix();
	    }
	}

	@Override
	public void OnClick(int code) 
	{
		// With no games left and no premium time, the premium shop opens instead.
		if(ServerLink.partidasDisponibles <= 0 && ServerLink.premiumTime <= 0)
		{
			Root.setScreen(PremiumShop.getSingleton(),true);
		}
		else
		{
			if(id >= 0) CommonManager.joinRequest(id,code);
			else
			{
				// The click code is the seat index from the join button, kept until the dialog
				// answers.
				slotselected = code;
				create = true;
			}
		}
	}

	@Override
	public void OnConfirmResponse(int code, boolean result) 
	{	
		// A true result sends 1 and a false one sends 2; no team sends 1 and team sends 2. The
		// dashboard is shown afterwards.
		CommonManager.create(result?1:2,!team?1:2, num, time, slotselected);
		Root.setScreen(OnlineDashboard.getSingleton(),true);
	}
}
