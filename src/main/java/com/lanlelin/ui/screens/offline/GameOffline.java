/*
 * Runs the offline match screen: the board, an info panel, four timeout cards and a scrolling
 * message log, all driven by the static Partida held in pinstance. Each Update turns strings
 * queued in msgs into log labels and refreshes the timeout cards when updateTimeouts is set. It
 * also ends the match when timeouts decide it, and while the screen is in the foreground it steps
 * pinstance.update() until that returns false. Show reads pinstance, so pinstance must be set
 * before the screen is shown. OnBackButton pauses the match and saves it with setStoredGame, and
 * getStoredGame rebuilds pinstance from that same file. When saving, the current and next states
 * are separated from Partida and each is written as its own Gson line, tagged with the prefix that
 * shares its index in Statelist.
 */
package com.lanlelin.ui.screens.offline;

import android.content.Context;

import com.google.gson.Gson;
import com.lanlelin.game.GameParams;
import com.lanlelin.game.Partida;
import com.lanlelin.game.State;
import com.lanlelin.game.aplicarMovimiento;
import com.lanlelin.game.calcular5;
import com.lanlelin.game.calcular6;
import com.lanlelin.game.calcularGeneral;
import com.lanlelin.game.calcularMovimientos;
import com.lanlelin.game.cheater;
import com.lanlelin.game.comprobarMovimientoUnico;
import com.lanlelin.game.comprobarNuevoTurno;
import com.lanlelin.game.comprobarVictoria;
import com.lanlelin.game.empezarTurno;
import com.lanlelin.game.seleccionarTurno;
import com.lanlelin.game.tripleSeis;
import com.lanlelin.main.R;
import com.lanlelin.ui.controls.Panel;
import com.lanlelin.ui.controls.PanelLabel;
import com.lanlelin.ui.controls.images.statics.ImgPenalizado;
import com.lanlelin.ui.controls.images.statics.ImgRedCard;
import com.lanlelin.ui.controls.ongame.Board;
import com.lanlelin.ui.controls.ongame.GameInfoOffline;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.controls.primitives.RectBox2Color;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable;
import com.lanlelin.ui.vubeph.VubephRenderer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class GameOffline extends Screen {

	public Board board;
	public GameInfoOffline gameInfo;
	/**
	 * Built lazily by createSingleton; getSingleton returns null until that has run.
	 */
	protected static GameOffline instance = null;
	/**
	 * Shared by every method here; getStoredGame replaces it and sets it to null when loading
	 * fails.
	 */
	public static Partida pinstance;
	public RectBox[] redcards;
	public TextField[] redCardTxt;
	/**
	 * Set outside this class to ask for a timeout-card refresh; Update clears it first, so each
	 * request is handled once.
	 */
	public boolean updateTimeouts = false;
	public Panel display;

	/**
	 * Static so game logic can post text without a screen reference; Update drains it on the GL
	 * thread, where labels can be built.
	 */
	public static LinkedList<String> msgs = new LinkedList<String>();
	/**
	 * Six slots, newest at index 0; a seventh message pushes the oldest out.
	 */
	private PanelLabel[] messages;

	/**
	 * True from Show until OnBackButton; game logic in Update runs only while it is true.
	 */
	private boolean foreground = false;

	private ImgPenalizado[] penalizado;

	public GameOffline(GL10 gl) {
		super(gl, "GameOffline", false);

		board = new Board(gl);
		board.set(500, 490);
		addChild(board);

		gameInfo = new GameInfoOffline();
		gameInfo.set(10, 980);
		addChild(gameInfo);

		redcards = new RectBox[4];
		redCardTxt = new TextField[4];
		penalizado = new ImgPenalizado[4]; 
		for (int i=0;i<4;i++) {
			
			// Card i stands for player i: it uses Board.colors[i] and shows timeouts[i].
			redcards[i] = new RectBox(207.5f, 250/2, Board.colors[i]);
			
			ImgRedCard redCardImg = new ImgRedCard(gl, 64, 64);
			redCardImg.centerPivot();
			redCardImg.set(50, 65);
			redcards[i].addChild(redCardImg);
			
			redCardTxt[i] = new TextField();
			redCardTxt[i].setBorder(Color.Black());
			redCardTxt[i].init(gl, "0 / 3", Color.White(), 48);
			redCardTxt[i].centerPivot();
			redCardTxt[i].set(288 / 2, 120 / 2);
			redcards[i].addChild(redCardTxt[i]);
			
			penalizado[i] = new ImgPenalizado(gl, 320/2, 200/2);
			penalizado[i].set(60, 40);
			redcards[i].addChild(penalizado[i]);
			penalizado[i].visible = false;
			
			addChild(redcards[i]);
			
		}

		// Two-by-two grid: cards 0 and 1 share x=560, cards 2 and 3 share x=767.5, and 0/3 sit at
		// y=1002 with 1/2 at y=1127.
		redcards[0].set(1120 / 2, 2004 / 2);
		redcards[1].set(1120 / 2, 2254 / 2);
		redcards[2].set(1535 / 2f, 2254 / 2);
		redcards[3].set(1535 / 2f, 2004 / 2);
		

		display = new Panel(950, 350, 0, 0);
		display.setMask();
		display.set(25, 1275);
		addChild(display);

		messages = new PanelLabel[6];

		width = 1650;
		height = 1650;

	}

	// //////////////////////////////////////////////////

	public void clearMsgs() {
		// Removes every log label from display and empties its slot; strings still waiting in msgs
		// are kept.
		for (int i = 0; i < messages.length; i++) {
			if (messages[i] != null) {
				display.removeChild(messages[i]);
				messages[i] = null;
			}
		}
	}

	private void newMessage(GL10 gl, String msg) {

		// The label in the last slot leaves display before the shift overwrites it, then every
		// label moves down one slot, freeing index 0.
		int msgsize = messages.length - 1;
		if (messages[msgsize] != null)
			display.removeChild(messages[msgsize]);

		for (int i = msgsize; i > 0; i--) {
			messages[i] = messages[i - 1];
		}

		messages[0] = new PanelLabel(gl, 950, 120, Color.Black(), Color.GrayL(), Color.GrayD(), msg, 40);
		// Starts one row (120) above the panel; Update slides it down toward 0.
		messages[0].setY(-120);

		// With two players each player owns colors t and t+2, where t = turno % 2, so turno 3
		// gives t=1 and a strip in colors 1 and 3; otherwise the strip uses the single color of
		// turno.
		if (GameParams.numPlayers == 2) {
			int t = pinstance.turno % 2;
			RectBox fc = new RectBox(40, 120, Board.colors[t]);
			messages[0].addChild(fc);
			RectBox2Color f = new RectBox2Color(40, 120, Board.colors[t], Board.colors[t + 2]);
			messages[0].addChild(f);
		} else {
			RectBox f = new RectBox(40, 120, Board.colors[pinstance.turno]);
			messages[0].addChild(f);
		}

		display.addChild(messages[0]);

	}

	/**
	 * The resource is turned into text now, while the label is only built on the next Update.
	 */
	public static void AddMsg(int text_id) {
		msgs.add(res(text_id));
	}

	// ///////////////////////////////////////////

	public static GameOffline createSingleton(GL10 gl) {
		// Only the first call builds the screen; later calls ignore gl and return the same object.
		if (instance == null)
			instance = new GameOffline(gl);

		return instance;
	}

	public static GameOffline getSingleton() {
		return instance;
	}

	@Override
	public boolean propagateClick(float cx, float cy) {

		// Children use coordinates relative to this screen, so the click is shifted by x and y
		// before it is passed on.
		float nx = cx - x;
		float ny = cy - y;

		boolean handled = false;

		// Last-added visible child first, so the topmost drawn item gets the click; the first
		// child that handles it stops the search.
		for (int i = numChildren - 1; i >= 0; i--) {

			VubephDrawable nextItem = children[i];

			if (nextItem.visible) {
				if (nextItem.propagateClick(nx, ny)) {
					handled = true;
					break;
				}
			}
		}

		if (!handled) {
			// Reached only when no child handled the click; it gets the unshifted coordinates.
			handled = super.propagateClick(cx, cy);
		}

		return handled;
	}

	@Override
	public boolean Update(GL10 gl) {

		while (msgs.size() > 0) {
			newMessage(gl, msgs.poll());
		}

		if (messages[0] != null) {
			// Each frame multiplies y by 0.7, e.g. -120, -84, -58.8, so the label eases toward 0;
			// every older label is kept 120 below the one before it, so the whole stack follows.
			if (messages[0].getY() < 0)
				messages[0].setY(messages[0].getY() * 0.7f);
			for (int i = 1; i < messages.length; i++) {
				if (messages[i] != null) {
					messages[i].setY(messages[i - 1].getY() + 120);
				}
			}
		}

		if (updateTimeouts) {
			updateTimeouts = false;
			
			int total;
			// Limit of timeouts: 5 for 5-second turns, 3 otherwise; a player whose count equals
			// the limit shows the penalty image.
			if (GameParams.time == 5) total = 5; else total = 3;
			
			for (int i = 0; i < 4; i++) {
				redCardTxt[i].setText(gl, pinstance.timeouts[i] + " / " + total);
				redCardTxt[i].centerPivot();
				penalizado[i].visible = (pinstance.timeouts[i] == total);
			}

			Partida dp = pinstance;
			
			// Individual four-player play: once three players are at the limit, any player still
			// under it is declared the winner and pinstance is reset with set(null).
			if (GameParams.numPlayers != 2 && GameParams.team != 2) {

				int penalizados = 0;
				for (int i = 0; i < 4; i++)
					if (dp.timeouts[i] == total) penalizados++;
				
				if (penalizados == 3) {

					for (int i = 0; i < 4; i++) {
						if (dp.timeouts[i] < total) {
							// i gana
							dp.finished = true;
							dp.turnoVictoria1 = i;
							getSingleton().board.ShowFlashMessage(GameParams.colorName(dp.turnoVictoria1), "", R.string.Victoria);
							dp.started = false;
							pinstance.set(null);
						}
					}

				}

			}
			else {
				// Modo Equipos
				for (int ttt=0;ttt<2;ttt++) {
					// Colors ttt and ttt+2 form one side; if both reached the limit, the other
					// side wins, e.g. ttt=0 gives winners 1 and 3. This branch also covers
					// two-player games, where each player has two colors.
					if (dp.timeouts[ttt] == total && dp.timeouts[(ttt+2) % 4] == total) {
						dp.finished = true;
						dp.turnoVictoria1 = (ttt+1) % 2;
						dp.turnoVictoria2 = dp.turnoVictoria1+2;
						getSingleton().board.ShowFlashMessage(GameParams.colorName(dp.turnoVictoria1), 
								"\n" + GameParams.colorName(dp.turnoVictoria2), R.string.Victoria);
						dp.started = false;
						pinstance.set(null);
					}
				}
			}

		}

		// Logica
		if (foreground)
			while (pinstance.update())
				;

		// Children update only after the game-logic steps have run.
		super.Update(gl);

		return false;
	}

	@Override
	public void Hide(GL10 gl) {

		// AspectBreakZoom is switched on by Show and off here.
		VubephRenderer.instance.AspectBreakZoom(gl, false);

		super.Hide(gl);
	}

	@Override
	public void Show(GL10 gl) {

		VubephRenderer.instance.AspectBreakZoom(gl, true);

		foreground = true;

		// Only a match that has not started gets the opening flash message; a resumed started
		// match skips it.
		if (!pinstance.started)
			board.ShowFlashMessage("", "", R.string.Empezamos);

		// dadodoble is on only for two-player games.
		board.dadodoble = GameParams.numPlayers == 2;

		super.Show(gl);

		// Runs one Update at once, so queued messages and the state-machine steps happen before
		// the first frame, then calls setMovimientos.
		Update(gl);
		pinstance.setMovimientos();

	}

	@Override
	public boolean OnBackButton() {

		// Pauses and stops the logic loop before saving, so the file holds the paused match.
		pinstance.pauseSM();
		foreground = false;
		
		setStoredGame();
		Root.setScreen(OfflineDashboard.getSingleton(), false);

		return true;

	}

	// //////////////////////////////////////
	// Save and load the current game
	// //////////////////////////////////////
	
	private static final Class[] Statelist = {
		aplicarMovimiento.class,
		calcular5.class,		
		calcular6.class,
		calcularGeneral.class,		
		calcularMovimientos.class,
		cheater.class,
		comprobarMovimientoUnico.class,
		comprobarNuevoTurno.class,
		comprobarVictoria.class,
		empezarTurno.class,
		seleccionarTurno.class,
		tripleSeis.class
	};

	/**
	 * Matched to Statelist by index. Each prefix is written on its own line before the state JSON
	 * and picks the class when loading. serializeState takes the first isInstance match, so a
	 * subclass must come before its superclass.
	 */
	private static final String[] Stateprefixes = { 		
		"am",
		"c5",		
		"c6",
		"cg",		
		"cm",
		"ch",		
		"mu",		
		"ct",		
		"wn",		
		"nt",		
		"st",		
		"t6"
	};

	/**
	 * Reads in the same order setStoredGame writes: Partida JSON, current (prefix line plus JSON,
	 * or "null"), next in the same form, cpu array, difficulty, numPlayers, team, time.
	 */
	public static void getStoredGame() {
		
		try {
			String FILENAME = "StoredGame";

			FileInputStream fis = VubephRenderer.context.openFileInput(FILENAME);
			InputStreamReader is = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(is);
			String line;
			
			line = br.readLine();
			
			Gson gson = new Gson();
			pinstance = new Partida();
			// The new Partida above is replaced at once by the Gson result.
			pinstance = gson.fromJson(line, Partida.class);
			
			// current
			line = br.readLine();
			// "null" means no JSON line follows; at end of file readLine returns null, this line
			// throws, and the outer catch clears pinstance.
			if (!line.equals("null"))
				pinstance.current = unserializeState(line, br.readLine());

			// next
			line = br.readLine();
			if (!line.equals("null"))
				pinstance.next = unserializeState(line, br.readLine());

			// CPU
			line = br.readLine();
			boolean[] cpu = gson.fromJson(line, boolean[].class);
			// Accepted only with four entries; otherwise GameParams.cpu keeps its value.
			if (cpu != null && cpu.length == 4)
				GameParams.cpu = cpu;

			// Difficulty
			GameParams.difficulty = gson.fromJson(br.readLine(), Integer.class);
			// NumPlayers
			GameParams.numPlayers = gson.fromJson(br.readLine(), Integer.class);
			// CurrentTeam
			GameParams.team = gson.fromJson(br.readLine(), Integer.class);
			// Time
			GameParams.time = gson.fromJson(br.readLine(), Integer.class);
			
			
			// Link current states:
			// State -> Partida
			if (pinstance.current != null)
				pinstance.current.owner = pinstance;
			// Restores the owner links that setStoredGame cut, pointing the states at the loaded
			// Partida.
			if (pinstance.next != null)
				pinstance.next.owner = pinstance;
			
			try {
				br.close();
				is.close();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			// Any failure drops the partial load, so callers find pinstance null.
			e.printStackTrace();
			
			// Discard changes
			pinstance = null;
		}

	}

	/**
	 * Writes the layout getStoredGame reads; MODE_PRIVATE replaces the whole file.
	 */
	public void setStoredGame(){
	
		try {
			
			String FILENAME = "StoredGame";

			FileOutputStream fos = VubephRenderer.context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			OutputStreamWriter os = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(os);

			Gson gson = new Gson();

			// Desconecta la maquina de estados del objeto Partida para poder serialzar
			// los dos objetos por separado
			State currentst = pinstance.current;
			State nextst = pinstance.next;

			// Cuts each state's owner link and clears current on Partida before Partida is written
			// to JSON; currentst and nextst keep the objects for the next two lines.
			if (pinstance.current != null) { pinstance.current.owner = null; pinstance.current = null; }
			if (pinstance.next != null) pinstance.next.owner =null;


			// Objeto Partida
			bw.write(gson.toJson(pinstance) + "\n");

			// current
			bw.write(serializeState(currentst) + "\n");

							// next
							bw.write(serializeState(nextst) + "\n");

							// CPU
							bw.write(gson.toJson(GameParams.cpu) + "\n");

							// Difficulty
							bw.write(gson.toJson(GameParams.difficulty) + "\n");

							// NumPlayers
							bw.write(gson.toJson(GameParams.numPlayers) + "\n");

							// CurrentTeam
							bw.write(gson.toJson(GameParams.team) + "\n");

							// Time
							bw.write(gson.toJson(GameParams.time) + "\n");

							// Closes writer, stream writer and file stream in that order.
							try {
								bw.close();
								os.close();
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
		}
		catch (Exception e) {
				e.printStackTrace();
		}

	}

	////////////////////////

	private String serializeState(State st) {

		// Gives two lines, prefix then JSON, for a listed class; gives "null" for a null state or
		// one that matches no listed class.
		if (st != null) {
			for (int i = 0; i < Statelist.length; i++) {
				String s = checkState(Statelist[i], Stateprefixes[i], st);
				if (s != null)
					return s;
			}
			return "null";
		} else
			return "null";

	}

	private String checkState(@SuppressWarnings("rawtypes") Class c, String prefix, State st) {

		// isInstance also matches subclasses of c.
		if (c.isInstance(st)) {
			// State class
			Gson gson = new Gson();
			return prefix + "\n" + gson.toJson(st);
		} else {
			return null;
		}
	}

	/**
	 * Gson builds the concrete class chosen by the prefix; an unknown prefix gives null, and the
	 * caller sets owner afterward.
	 */
	private static State unserializeState(String stname, String json) {
		// State class
		Gson gson = new Gson();
		for (int i = 0; i < Statelist.length; i++) {
			if (stname.equals(Stateprefixes[i]))
				return (State) gson.fromJson(json, Statelist[i]);
		}
		return null;
	}
	
	

}
