/*
 * Draws the in-game info panel for one table: one player card per seat, a chat bubble, the
 * configured turn time, a game-mode badge and a countdown clock. setup or UpdateInfo only raise a
 * flag, and the next Update call rebuilds the whole panel through updateInfo on the GL thread;
 * Empty likewise defers clearing the panel to Update. Chat arrives through the static chatLine,
 * which queues lines shared by all instances, and Update shows them one at a time when their start
 * time arrives. The clock, chat field and joiner array exist only after the first rebuild, so
 * Update checks for them before use.
 */
package com.lanlelin.ui.controls.ongame;

import com.lanlelin.main.R;
import com.lanlelin.main.lanlelin;
import com.lanlelin.net.ExtraInfo;
import com.lanlelin.net.OnWaitingManager;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.GameMode;
import com.lanlelin.ui.controls.UserInfo;
import com.lanlelin.ui.controls.images.ImageLoader;
import com.lanlelin.ui.controls.images.statics.ImgEditable;
import com.lanlelin.ui.controls.primitives.Box;
import com.lanlelin.ui.controls.primitives.DropShadow;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class GameInfoOnGame extends VubephDrawable2D implements ClickListener {
	public int id = -2;
	public int num;
	public int time;
	public boolean team;
	private boolean update = false;

	private boolean empty = true;

	public UserInfo[] joiner;
	public UserData[] slot = new UserData[4];
	public VubephDrawable2D joiners;
	public boolean selected;

	private int countDown;
	private long tick;

	private TextField clock, chat;
	private BasicButton binChat;
	private Ficha chatFicha;
	
	/**
	 * Static, so queued lines and their pacing survive a rebuild and are shared across instances.
	 */
	private static LinkedList<chatEntry> chatlines = new LinkedList<chatEntry>();
	private static long lastChatLine = 0;
	/**
	 * The line most recently shown; updateInfo puts it back at the head of the queue so a rebuilt
	 * chat field shows it again.
	 */
	private static chatEntry last = null;
	
	public static final class chatEntry {
		public String text;
		public int slot;
		public long start;
	}
	
	/**
	 * Wraps the message, prefixes the sender name and queues it with a start time. An islot below
	 * 4 marks a seat whose colour chip is drawn beside the text.
	 */
	public static void chatLine(String name, String txt, int islot) {
		String line, txt2 = "";
		
		// Wrap the text into lines of at most 23 characters, breaking at a space when possible
		do {
			if (txt.length() > 23) {
				int i = 23;
				// Searches back from index 23 to index 10 for a space. If none is found, the line
				// is cut hard at 23 characters with a hyphen: 30 letters without spaces give 23
				// letters plus "-", then 7 letters. After a split at a space, the next line starts
				// with that space.
				while (i >= 10 && txt.charAt(i) != ' ') {
					i--;
				}
				if (i < 10) {
					line = txt.substring(0, 23) + '-';
					txt = txt.substring(23);
				} else {
					line = txt.substring(0, i);
					txt = txt.substring(i);
				}
			} else {
				line = txt;
				txt = "";
			}
			
			txt2 = txt2 + line + "\n";
		} while (txt.length() > 0);
		
		txt2 = name + ":\n " + txt2;
		if (islot < 4) {
			// Indents seat messages to leave room for the colour chip drawn over the start of the
			// text.
			txt2 = "    " + txt2;
		}
		
		// Space consecutive chat lines at least two seconds apart
		long now = System.currentTimeMillis();
		// Three lines queued at the same moment t start at t, t+2000 and t+4000. A line arriving
		// more than 2 s after the last scheduled start is shown at once.
		if (lastChatLine < now - 2000) {
			lastChatLine = now;
		} else {
			lastChatLine += 2000;
		}
		
		chatEntry entry = new chatEntry();
		entry.start = lastChatLine;
		entry.text = txt2;
		entry.slot = islot;
		chatlines.add(entry);
	}
	
	public GameInfoOnGame() {
		super("GameInfo");
		for (int i = 0; i < 4; i++) {
			slot[i] = new UserData();
			slot[i].id = "";
			slot[i].emblema = "--";
			slot[i].emblema_int = 0;
			slot[i].adorno = "";
		}

		joiners = new VubephDrawable2D("joiners");
		selected = false;
		
		countDown = 0;
		tick = 0;
	}
	
	public void setup(int _id, int _num, int _time, boolean _team) {
		id = _id;
		num = _num;
		time = _time;
		team = _team;
		update = true;
		
		// A zero player count or time falls back to 4 seats and 30 seconds.
		if (num == 0) {
			num = 4;
		}
		if (time == 0) {
			time = 30;
		}
		
		empty = false;
	}
	
	public void Empty() {
		empty = true;
	}
	
	@Override
	public void release(GL10 gl) {
		joiners.release(gl);
		super.release(gl);
	}
	
	public void clearChat() {
		chat.setText("");
		chatFicha.visible = false;
	}
	
	@Override
	public boolean Update(GL10 gl) {
		
		// The chat field exists once updateInfo has built the panel; until then lines wait.
		if (chatlines.size() > 0 && chat != null) {
			long now = System.currentTimeMillis();
			chatEntry entry = chatlines.peek();
			// At most one queued line is shown per frame, and only once its start time has passed;
			// later lines keep waiting in order.
			if (entry.start <= now) {
				last = entry;
				chat.setText(entry.text);
				if (entry.slot < 4) {
					chatFicha.visible = true;
					chatFicha.changeColor(Color.FromInt(Board.colors[entry.slot]));
				} else {
					chatFicha.visible = false;
				}
				chatlines.remove();
			}
		}

		
		if (update) {
			update = false;
			updateInfo(gl);
		}
		// Clearing drops every child and leaves only a blank frame; id -2 marks the panel as
		// having no table.
		if (empty) {
			empty = false;
			raiseUp(0, 0);
			selected = false;
			removeCascade(gl);
			Box bframe = new Box(255 + 30, 250 + 30, 0);
			addChild(bframe);
			id = -2;
		}
		// While no table is set, any child added beyond the frame triggers another clear on the
		// next frame.
		if (id == -2 && numChildren > 1) {
			empty = true;
		}
				
        long now = System.currentTimeMillis();
        if (now - tick > 1000) {
        	// The first pass only records the time. Adding 1000 afterwards keeps a steady
        	// one-second cadence instead of drifting with frame timing.
        	if (tick == 0) {
        		tick = now;
        	} else {
        		tick += 1000;
        	}
        	
        	if (clock != null) {
   				if (countDown > 0) {
     			   clock.setText(gl, countDown + res(R.string.CountDownSecondsAbrev));
     			   clock.centerPivot();
     			   countDown--;
     		   } else if (!clock.texto.equals(" ")) {
     			   clock.setText(gl, " ");
     		   }
        	}
        }
        
        // joiner and clock exist once updateInfo has run.
        if (VubephRenderer.littleScreen && joiner != null) {
	        // Runs every frame on small screens and places the cards in two columns. Seats 0 and 3
	        // sit at y=-12 and seats 1 and 2 at y=131, with seats 2 and 3 at x=455.
	        if (num == 4) {
				for (int i = 0; i < 4; i++) {
					joiner[i].scale = 0.83f;
					joiner[i].setY((i/2 == 0 ? i%2 : (i+1)%2) * 143 - 12);
			        joiner[i].setX((i/2) * 455);
				}
	        } else {
	        	for (int i = 0; i < 2; i++) {
		        	joiner[i].scale = 0.83f;
		        	
					joiner[i].setY(75 + 5);
					joiner[i].setX(i * 455);
	        	}
	        }
			
	        x = -500;
	        clock.set(1000, -485);
	        clock.setBorder(Color.GrayL());
        }
        
		return false;
	}
	
	public void UpdateInfo() {
		update = true;
	}

	private void updateInfo(GL10 gl) {
		// Releases the old children before building, so calling this repeatedly does not stack
		// panels.
		release(gl);
		
		joiner = new UserInfo[num];
		
		VubephDrawable2D pnl = new VubephDrawable2D("panel");
		addChild(pnl);
		
		for (int i = 0; i < num; i++) {
			joiner[i] = new UserInfo(gl);
			joiner[i].scale = 0.8f;
			
			// An unoccupied seat gets a colour-swap card, and its penalty, surrender and red-card
			// state is reset.
			if (slot[i].id == "") {
				// In two-player games seat i also shows colour i+2 as its second colour, so each
				// player holds two colours.
				joiner[i].initAsJoiner(gl, Board.colors[i], num == 2 ? Board.colors[i + 2] : Board.colors[i], this, i, res(R.string.Cambiar));

				slot[i].redCards = 0;
				slot[i].laureles = false;
				slot[i].penalizado = false;
				slot[i].rendido = false;
			} else {
				joiner[i].init(gl, slot[i].id, slot[i].nombre, slot[i].puntos, slot[i].karma, Board.colors[i], num == 2 ? Board.colors[i + 2] : Board.colors[i], false, 1.0f);
				joiner[i].setConectado(slot[i].conectado);
				joiner[i].setLaureles(slot[i].laureles);
			}
			joiner[i].setY(i*145);
			joiners.addChild(joiner[i]);
			if (slot[i].penalizado) {
				joiner[i].setPenalizado();
			}
			if (slot[i].rendido) {
				joiner[i].setRendido();
			}
			if (slot[i].redCards > 0) {
				joiner[i].setRedCard(slot[i].redCards);
			}
			if (!slot[i].adorno.equals("")) {
				// Finds the seat's adornment by id and draws it at three times its listed size and
				// offset; an unknown id draws nothing.
				for (ExtraInfo e : ExtraInfo.list) {
					if (e.id.equals(slot[i].adorno)) {
						ImageLoader adorno = new ImageLoader(gl, e.url, 3.0f);
						adorno.setX(e.x * 3.0f);
						adorno.setY(e.y * 3.0f);
						joiner[i].addChild(adorno);
						break;
					}
				}
			}
			
		}
		
		// In team games the cards are stacked in seat order 0, 2, 1, 3.
		if (team && num == 4) {
			joiner[1].setY(148 * 2);
			joiner[2].setY(148);
		}
		joiners.set(505 + 100, 20 + 2);
		pnl.addChild(joiners);
		
		
		DropShadow shadow = new DropShadow(505, 255 - 5, 3);
		shadow.set(20, 22);
		pnl.addChild(shadow);
		
		
		Box bin = new Box(505, 255 - 5, 0xBBBBBB);
		bin.set(20, 22);
		pnl.addChild(bin);
		
		
		binChat = new BasicButton(gl, 505, 295 - 5, "", this);
		binChat.set(20, 290);
		pnl.addChild(binChat);
		
		ImgEditable pencil = new ImgEditable(gl, 50, 50);
		pencil.set(505 - 65, 295 - 65);
		binChat.addChild(pencil);
		
		chat = new TextField();
		chat.set(14+2, 14+2);
		binChat.addChild(chat);
		chat.init(gl, "", Color.Black(), 32+2, 500 - 25);

		TextField txtTime = new TextField();
		txtTime.init(gl, time + " " + res(R.string.SegundosAbrev), Color.Black(), 40, 275 - 5);
		bin.addChild(txtTime);
		txtTime.centerPivot();
		txtTime.set(215 - 65, 230 - 65);
		
		chatFicha = new Ficha(gl, Color.White());
		chatFicha.path.add(22, 18);
		chatFicha.scale = 0.7f;
		chatFicha.visible = false;
		chat.addChild(chatFicha);
   		
		
		clock = new TextField();
		if (VubephRenderer.littleScreen) {
			clock.init(gl, "", Color.White(), 120, 270);
		} else {
			clock.init(gl, "", Color.Black(), 120, 270);
		}
		addChild(clock);
		clock.centerPivot();
		clock.set(410, 127 + 15);

		GameMode aux = null;
		if (num == 2) {
			// Each flag is 1 for an occupied seat and 0 for an empty one.
			aux = new GameMode(gl, GameMode.Mode.P2, slot[0].id != "" ? 1 : 0, slot[1].id != "" ? 1 : 0, slot[0].id != "" ? 1 : 0, slot[1].id != "" ? 1 : 0, false);
		} else if (team) {
			aux = new GameMode(gl, GameMode.Mode.P4Teams, slot[0].id != "" ? 1 : 0, slot[1].id != "" ? 1 : 0, slot[2].id != "" ? 1 : 0, slot[3].id != "" ? 1 : 0, false);
		} else {
			aux = new GameMode(gl, GameMode.Mode.P4Singles, slot[0].id != "" ? 1 : 0, slot[1].id != "" ? 1 : 0, slot[2].id != "" ? 1 : 0, slot[3].id != "" ? 1 : 0, false);
		}
		bin.addChild(aux);
		aux.centerPivot();
		aux.set(142.5f, 65);
		
		if (last != null) {
			chatlines.addFirst(last);
		}
	}

	public void setClock(int seconds) {
		// Resetting tick makes the next Update show the new value immediately and start counting
		// down from there.
		countDown = seconds;
		tick = 0;
	}
	
	@Override
	public void OnClick(int code) {
		if (code == binChat.getHash()) {
			lanlelin.chat(true);
		} else {
			// Any click other than the chat button is passed on as a colour-swap request.
			OnWaitingManager.swapColor(code);
		}
	}
}
