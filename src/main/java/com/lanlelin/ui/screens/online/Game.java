/*
 * The online match screen, kept as one shared instance, with the board, the players' info panel
 * and a friends-invitation panel that slides in while waiting. The static onGame value is the
 * shared control point: the back button and confirmation answers change it, and on the next Update
 * the screen notices the change, slides out any old question and slides in the matching modal
 * query. Answers come back through OnConfirmResponse, keyed by integer codes, and either move the
 * state on or leave for the online dashboard. Pawn skins are applied at once from the gameInfo
 * slots, while emblems are built on the following Update.
 */
package com.lanlelin.ui.screens.online;

import com.lanlelin.main.R;
import com.lanlelin.main.lanlelin;
import com.lanlelin.net.CommonManager;
import com.lanlelin.net.ExtraInfo;
import com.lanlelin.net.OnWaitingManager;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.ConfirmListener;
import com.lanlelin.ui.controls.ConfirmQuery;
import com.lanlelin.ui.controls.KarmaQuery;
import com.lanlelin.ui.controls.Panel;
import com.lanlelin.ui.controls.Ranking;
import com.lanlelin.ui.controls.ongame.Board;
import com.lanlelin.ui.controls.ongame.Emblema;
import com.lanlelin.ui.controls.ongame.Ficha;
import com.lanlelin.ui.controls.ongame.GameInfoOnGame;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.SoundManager;
import com.lanlelin.ui.vubeph.VubephDrawable;
import com.lanlelin.ui.vubeph.VubephRenderer;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class Game extends Screen implements ConfirmListener, ClickListener {
	static protected Game instance = null;
	/**
	 * Set true in Show and false in Hide, so it tracks whether this screen is displayed.
	 */
	static public boolean On = false;
    static public Ranking onlineFriends = new Ranking(1.0f,650.0f);
    /**
     * When set, the next Update clears it and calls onlineFriends.init with that frame's GL
     * handle.
     */
    static public boolean onlineFriendsFlag = false; 
	private Screen questionScreen;
    public Board board; 
    public GameInfoOnGame gameInfo;
    
    /**
     * Target Y that Update eases panelInvitaciones toward: 150 while in EnEspera, otherwise -850.
     */
    private float inv_y = -850;

    
	public enum GameState {
		EnEspera,
		ConfirmarInicio,
	   	EnEsperaDeConfirmaciones,
		EnJuego,
		RendidoOPenalizado,
		Victoria,
		ValorarKarma,
		ConfirmarRendido,
    	SalirEnJuego,
    	SalirEnRendidoOPenalizado,
    	SalirEnEspera,
    };

	/**
	 * Starts null, so the first Update always sees a state change and stamps stateTime, even
	 * though EnEspera opens no question.
	 */
	private static GameState lastState;
	static public GameState onGame;
	/**
	 * Time of the last detected state change; used to hold Victoria for 2000 ms before moving on.
	 */
	private long stateTime = 0;
	
	/**
	 * Only the first call builds the screen; later calls ignore gl and return the existing
	 * instance.
	 */
	static public Game createSingleton(GL10 gl)
	{
		if(instance==null)
			instance = new Game(gl);
		return instance;
	}
	static public Game getSingleton()
	{
		return instance;
	}

	public void Hide(GL10 gl)
	{
    	VubephRenderer.instance.AspectBreakZoom(gl, false);		
    	On = false;
		super.Hide(gl);
	}
	
	public void Show(GL10 gl)
	{
    	VubephRenderer.instance.AspectBreakZoom(gl, true);		
    	On = true;
		super.Show(gl);
	}

	public Game(GL10 gl) {
		super(gl, "Game", false);
		
		showMedallas = true;
		
		removables = new LinkedList<Screen>();
		
        board = new Board(gl);
		board.set(500, VubephRenderer.littleScreen ? 490 : 520);
		addChild(board);

		onlineFriends.inviter = this;
		panelInvitaciones = new Panel(650, 700, Color.GrayDD(), Color.Gray());
		panelInvitaciones.ctrl_name = "panel_amigos";
		panelInvitaciones.setMask();
		// Starts above the visible area; Update slides it down only while waiting for players.
		panelInvitaciones.set(175, -750);
		addChild(panelInvitaciones);
		onlineFriends.set(0, 75);
		panelInvitaciones.addChild(onlineFriends);
		RectBox rblbl1 = new RectBox(650,80,Color.Black().toInt());
		panelInvitaciones.addChild(rblbl1);
		TextField lbl1 = new TextField();
		lbl1.init(gl, res(R.string.AmigosOnline), Color.White(), 50);
		lbl1.centerPivot();
		lbl1.set(325, 38);
		panelInvitaciones.addChild(lbl1);
		
        gameInfo = new GameInfoOnGame();
        gameInfo.set(10,VubephRenderer.littleScreen ? 980 : 1000);
        addChild(gameInfo);
        
        // onGame is static, so building the screen resets the shared state to waiting.
        onGame = GameState.EnEspera;
        
        width = 1650;
        height = 1650;	
        frameRate = 32; 
    }
	
	private boolean setupEmblemas = false;
	/**
	 * Each slot s owns pawns s*4 to s*4+3, and with two players also s*4+8 to s*4+11, so slot 1
	 * gets pawns 4-7 and 12-15. An empty fichas id passes null to setCustom. Otherwise every
	 * ExtraInfo entry whose id matches and whose kind is "F" gives pawn i2 the image
	 * url+"."+i2+".png". If no entry matches, the pawns are left unchanged.
	 */
	public void setupPawns()
	{
		for(int s=0;s<gameInfo.num;++s)
		{
			if(gameInfo.slot[s].fichas.equals(""))
			{
				for(int i=0;i<4;++i)
				{
					Ficha.item[s*4+i].setCustom(null);
					if(gameInfo.num==2)
						Ficha.item[s*4+i+8].setCustom(null);
				}
			}
			else for(int i=0;i<ExtraInfo.list.size();++i)
			{
				ExtraInfo ei = ExtraInfo.list.get(i);
				if(gameInfo.slot[s].fichas.equals(ei.id) && ei.kind.equals("F"))
				{
					String url = ei.url;
					for(int i2=0;i2<4;++i2)
					{
						Ficha.item[s*4+i2].setCustom(url+"."+i2+".png");
						if(gameInfo.num==2)
							Ficha.item[s*4+i2+8].setCustom(url+"."+i2+".png");
					}
				}
			}
		}		
	}
	
	/**
	 * Pawns change now; emblems need a GL handle, so only a flag is set here and Update builds
	 * them.
	 */
	public void SetupEmblemas()
	{
		setupEmblemas = true;
		setupPawns();
	}

	/**
	 * Codes handed to each modal query and returned in OnConfirmResponse to tell the questions
	 * apart.
	 */
	static final private int	confirm_exit = 0;
	static final private int	confirm_start = 1;	
	static final private int	confirm_rend = 2;

	public void exit()
	{
		if(questionScreen!=null)
		{
			removeChild(questionScreen);
			questionScreen = null;
		}			
		SoundManager.stopMusic();
		Root.setScreen(OnlineDashboard.getSingleton(),false);
	}
	
	
	/**
	 * Children are tried from last to first, so the most recently added, drawn on top, get the
	 * click first. Coordinates are made local by subtracting this screen's position, and hidden
	 * children are skipped. Only if no child handles the click does the base class get it, with
	 * the original coordinates.
	 */
	public boolean propagateClick(float x,float y)
    {
    	boolean ret = false;
    	VubephDrawable nextItem;
		float nx = x- this.x;
		float ny = y- this.y;
    	for(int i=numChildren-1;i>=0;--i)
    	{
    		nextItem = children[i];
    		if(nextItem.visible)
    		{
	    		if(nextItem.propagateClick(nx,ny)==true)
	    		{
	    			ret = true;
	    			break;
	    		}
    		}
    		
    	}
    	if(ret==false)
    		ret = super.propagateClick(x,y);
    	return ret;
    }

	/**
	 * Questions that are sliding out; Update removes each one once it reaches y -700.
	 */
	private LinkedList<Screen> removables;
	
	/**
	 * The new question slides from y -700 down to 500, with the path starting at the current time
	 * and 600 as its duration argument.
	 */
	private void initQuestion()
	{
		questionScreen.setPivot(500, 825);
		questionScreen.path.clear();
		questionScreen.path.add(500, -700);
		questionScreen.path.add(500, 500);
		questionScreen.path.set(System.currentTimeMillis(), 600);
		questionScreen.Place();
		addChild(questionScreen);
	}
	
    public boolean Update(GL10 gl)
    {
    	long now = System.currentTimeMillis(); 

        width = 1650;
        height = 1650;	
        
    	
    	if(onGame!=lastState)
    	{
    		stateTime = now;
        	if(questionScreen!=null)
        	{
        		// Slide the old question out; it is removed once it reaches its final position
            	removables.add(questionScreen);
        		questionScreen.path.clear();
        		questionScreen.path.add(500, 500);
        		questionScreen.path.add(500, -700);
        		questionScreen.path.set(System.currentTimeMillis(), 600);
        		questionScreen.Place();
        		questionScreen = null;
        	}
        	// States with no case here (EnEspera, EnEsperaDeConfirmaciones, EnJuego,
        	// RendidoOPenalizado, Victoria) show no question.
        	switch(onGame)
        	{
        	case ConfirmarInicio:
        		questionScreen = ConfirmQuery.CreateModal(gl, res(R.string.ComenzarLaPartida),this,confirm_start);
        		initQuestion();
        		break;
        	case ConfirmarRendido:
        		questionScreen = ConfirmQuery.CreateModal(gl, res(R.string.DeseasRendirte),this,confirm_rend);
        		initQuestion();
        		break;	
        		
        	case SalirEnEspera:
        	case SalirEnJuego:
        	case SalirEnRendidoOPenalizado:
        		questionScreen = ConfirmQuery.CreateModal(gl, res(R.string.AbandonarPartida),this,confirm_exit);
        		initQuestion();
        		break;
        		
        	case ValorarKarma:
	        	// A replay choice is offered only if premium time or available games remain; both
	        	// queries answer with confirm_start.
	        	if(ServerLink.premiumTime>0 || ServerLink.partidasDisponibles>0)
	        		questionScreen = KarmaQuery.CreateModalReplay(gl,this,confirm_start);
	        	else
	        		questionScreen = KarmaQuery.CreateModalExit(gl,this,confirm_start);
        		initQuestion();
        		break;
        	}
    		lastState = onGame;
    	}
    	// stateTime was stamped when Victoria began, so the karma query opens two seconds after
    	// the win.
    	if(onGame==GameState.Victoria && (now-stateTime)>2000)
    	{
    		onGame = GameState.ValorarKarma;
    	}
    	

    	
    	
    	// Moves a quarter of the way to the target each frame: from -750 toward 150 the panel goes
    	// to -525, then about -356, closing in without overshoot.
    	panelInvitaciones.setY((panelInvitaciones.getY()*3+inv_y)*0.25f);
    	
        if(onlineFriendsFlag)
        {
            onlineFriendsFlag = false;
        	onlineFriends.init(gl);
        }
        
        if(setupEmblemas)
        {
    		setupEmblemas = false;
        	board.setEmblema(new Emblema(gl,0,gameInfo.slot[0].emblema,gameInfo.slot[0].emblema_int),0);
        	board.setEmblema(new Emblema(gl,1,gameInfo.slot[1].emblema,gameInfo.slot[1].emblema_int),1);
        	// With two players, emblem positions 0 and 2 both come from slot 0, and 1 and 3 from
        	// slot 1, matching the doubled pawns in setupPawns.
        	if(gameInfo.num==2)
        	{
        		board.setEmblema(new Emblema(gl,2,gameInfo.slot[0].emblema,gameInfo.slot[0].emblema_int),2);
        		board.setEmblema(new Emblema(gl,3,gameInfo.slot[1].emblema,gameInfo.slot[1].emblema_int),3);
        	}
        	else
        	{
        		board.setEmblema(new Emblema(gl,2,gameInfo.slot[2].emblema,gameInfo.slot[2].emblema_int),2);
        		board.setEmblema(new Emblema(gl,3,gameInfo.slot[3].emblema,gameInfo.slot[3].emblema_int),3);
        	}
        }
         
        if(onGame!=GameState.EnEspera)
      		inv_y = -850;
        else
      		inv_y = 150;
        // Runs every frame and turns the board toward the slot holding the local player's id; if
        // several slots match, the last one is applied last.
        for(int i=0;i<gameInfo.num;++i)
        {
        	if(ServerLink.id.equals(gameInfo.slot[i].id))
        		board.girarTablero(i);
        }

        // An exact match with -700 works because the slide-out path ends at that value. The index
        // steps back after a removal so the next entry is not skipped.
        for(int i=0;i<removables.size();++i)
        {
        	Screen s = removables.get(i);
        	if(s.getY()==-700)
        	{
        		removables.remove(s);
        		s.removeCascade(gl);
        		removeChild(s);
        		--i;
     		}
        }
        
        super.Update(gl);
        return false;
    }
   
	
    /**
     * Always reports the press as handled; states not listed, such as Victoria or ValorarKarma,
     * are left as they are.
     */
    public boolean OnBackButton()
    {
        switch(onGame)
        {
        case EnJuego:
        	onGame = GameState.ConfirmarRendido;
        	break;
        case RendidoOPenalizado:
        	onGame = GameState.SalirEnRendidoOPenalizado;
        	break;
		case EnEspera:
        case EnEsperaDeConfirmaciones:
        	onGame = GameState.SalirEnEspera;
        	break;
        }        	
        return true;
    }
    
    public void OnConfirmResponse(int code,boolean confirm)
    {
    	switch(code)
    	{
    	case confirm_exit:
    		if(confirm==true)
    		{
    			CommonManager.exitGame();
        		SoundManager.stopMusic();
        		Root.setScreen(OnlineDashboard.getSingleton(),false);
        		ServerLink.state = ServerLink.States.Dashboard;
        		OnlineDashboard.getSingleton().gameList[1].Empty();
        		OnlineDashboard.getSingleton().gameList[2].Empty();
        		board.reset();
        		gameInfo.clearChat();
        		lanlelin.displayInterstitial();
    		}
        	else
        	{
        		// Cancelling returns to the state the exit question came from; that change closes
        		// the question on the next Update.
        		Root.setScreen(this,true);
        		switch(onGame)
        		{
            	case SalirEnRendidoOPenalizado:
            		onGame = GameState.RendidoOPenalizado;
            		break;
            	case SalirEnEspera:
            		onGame = GameState.EnEspera;
            		break;
            	case SalirEnJuego:
            		onGame = GameState.EnJuego;
            		break;
        		}
        	}
    		break;
    	// Surrendering leaves the game on the server but keeps this screen, now in
    	// RendidoOPenalizado.
    	case confirm_rend:
    		if(confirm==true)
    		{
    			CommonManager.exitGame();
    			onGame = GameState.RendidoOPenalizado;
    		}
        	else
        		onGame = GameState.EnJuego;
    		Root.setScreen(this,true);        		
    		break;
    	// Board and per-slot cards and flags are cleared whether the answer is yes or no, before
    	// the answer is looked at.
    	case confirm_start:
    		board.reset();
    		for(int i=0;i<gameInfo.num;++i)
    		{
    			gameInfo.slot[i].redCards = 0;
    			gameInfo.slot[i].laureles = false;
    			gameInfo.slot[i].penalizado = false;
    			gameInfo.slot[i].rendido = false;
    			gameInfo.slot[i].laureles = false;
    			gameInfo.joiner[i].setRedCard(0);
    			gameInfo.joiner[i].setLaureles(false);
    		}
    		if(confirm==true)
    		{
    			OnWaitingManager.confirmOk();
    			boolean allSeated = true;
    			// An empty slot means the game still waits for players
    			for(int i=0;i<gameInfo.num;++i)
    			{
    				if(gameInfo.slot[i].id.equals(""))
    				{
    					allSeated = false;
    					break;
    				}
    			}
            	// With every slot filled the game waits for the others' confirmations; otherwise
            	// it goes back to waiting for players.
            	onGame = allSeated ? GameState.EnEsperaDeConfirmaciones : GameState.EnEspera;
        		Root.setScreen(this,true);        		
    		}
        	else
        	{
        	// Declining to start, or to replay after the karma query, leaves the game and empties
        	// dashboard lists 1 and 2.
        	CommonManager.exitGame();
    		SoundManager.stopMusic();
    		Root.setScreen(OnlineDashboard.getSingleton(),false);
    		ServerLink.state = ServerLink.States.Dashboard;
    		OnlineDashboard.getSingleton().gameList[1].Empty();
    		OnlineDashboard.getSingleton().gameList[2].Empty();
    		board.reset();
    		gameInfo.clearChat();
        	}
    		break;
    	}
    }
	
    private Panel panelInvitaciones; 
    
    public void OnClick(int code)
    {
    	// The constructor set this screen as onlineFriends.inviter, and the clicked code is passed
    	// straight to its invite.
    	onlineFriends.invite(code);
    }
}
