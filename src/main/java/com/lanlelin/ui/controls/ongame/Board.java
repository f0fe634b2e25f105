/*
 * Draws a four-player board as a tree of child drawables: colored quadrants, board images, 68
 * numbered cells, the 16 shared tokens, two dice, bonus labels and a timed flash message. Each
 * Update eases scale and rotation toward their targets and turns labels, dice and emblems the
 * opposite way so they stay upright while the board spins. setTurno picks the corner the dice
 * drift to, and a second die and bonus set mirror it through the center when dadodoble is set.
 * Clicks are turned back into board coordinates and sent for the nearest movable token, online or
 * offline.
 */
package com.lanlelin.ui.controls.ongame;

import com.lanlelin.game.aplicarMovimiento;
import com.lanlelin.main.R;
import com.lanlelin.net.CommonManager;
import com.lanlelin.net.OnGameManager;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.images.Image;
import com.lanlelin.ui.controls.images.statics.ImgQBoard;
import com.lanlelin.ui.controls.images.statics.ImgQBoardColor;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.offline.GameOffline;
import com.lanlelin.ui.screens.online.OnlineDashboard;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class Board extends VubephDrawable2D {

	/**
	 * Mutable and static, so changeColors here changes the palette for every user of Board.colors;
	 * token i takes entry i / 4.
	 */
	public static int[] colors = { 0xE04040, 0x50C040, 0xE0E040, 0x30B0F0 };

	/**
	 * Seventeen x,y pairs for the first quarter's cell labels; the constructor rotates them for
	 * the other three quarters.
	 */
	public static final float[] numLoc = { 100, 475, 100, 425, 100, 375, 100,
			325, 100, 275, 100, 225, 100, 175, 100, 130, 130, 100, 175, 100,
			225, 100, 275, 100, 325, 100, 375, 100, 425, 100, 475, 100, 475, 0 };

	public static final float[] fichasLoc = { 100, 475, 100, 425, 100, 375,
			100, 325, 100, 275, 100, 225, 100, 175, 90, 130, 130, 90, 175, 100,
			225, 100, 275, 100, 325, 100, 375, 100, 425, 100, 475, 100, 475,
			50, 475, 0, 475, -50, 475, -100, 425, -100, 375, -100, 325, -100,
			275, -100, 225, -100, 175, -100, 130, -100, 100, -130, 100, -175,
			100, -225, 100, -275, 100, -325, 100, -375, 100, -425, 100, -475,
			50, -475, 0, -475, -50, -475, -100, -475, -100, -425, -100, -375,
			-100, -325, -100, -275, -100, -225, -100, -175, -100, -130, -130,
			-100, -175, -100, -225, -100, -275, -100, -325, -100, -375, -100,
			-425, -100, -475, -100, -475, -50, -475, 0, -475, 50, -475, 100,
			-425, 100, -375, 100, -325, 100, -275, 100, -225, 100, -175, 100,
			-130, 100, -100, 130, -100, 175, -100, 225, -100, 275, -100, 325,
			-100, 375, -100, 425, -100, 475, -50, 475, 0, 475, 50, 475, 200,
			425, 200, 375, 200, 325, 200, 275, 425, -200, 375, -200, 325, -200,
			275, -200, -200, -425, -200, -375, -200, -325, -200, -275, -425,
			200, -375, 200, -325, 200, -275, 200, 0, 75, -45, 75, 45, 75, 0,
			30, 75, 0, 75, 45, 75, -45, 30, 0, 0, -75, 45, -75, -45, -75, 0,
			-30, -75, 0, -75, -45, -75, 45, -30, 0, 0, 450, 0, 425, 0, 375, 0,
			325, 0, 275, 0, 225, 0, 175, 0, 125, 450, 0, 425, 0, 375, 0, 325,
			0, 275, 0, 225, 0, 175, 0, 125, 0, 0, -450, 0, -425, 0, -375, 0,
			-325, 0, -275, 0, -225, 0, -175, 0, -125, -450, 0, -425, 0, -375,
			0, -325, 0, -275, 0, -225, 0, -175, 0, -125, 0 };
	/**
	 * Absolute time in milliseconds until which the flash message stays visible; 0 means no
	 * message.
	 */
	private long flashMessageTimer = 0;
	/**
	 * Text substituted for "_0" and "_1" in the resource string, cleared once the message is
	 * built.
	 */
	private String replacement0 = "";
	private String replacement1 = "";
	private int resourceId = 0;

	private ImgQBoardColor qboardc[] = new ImgQBoardColor[4];
	public VubephDrawable2D emblemas[];
	private ImgQBoard qboard[];
	/**
	 * scale eases toward scaleTarget each frame; starting at .15 makes the board zoom in.
	 */
	private float scaleTarget;
	private float scale;
	private TextField cellNum[];
	public int turno;
	/**
	 * Not added as a child; raiseClick moves it to the last click in board coordinates.
	 */
	public RectBox cursor;

	private Image bstar;
	private TextField bonus10, bonus20;
	private Image bstarb;
	private TextField bonus10b, bonus20b;
	private Dado dado, dado2;
	/**
	 * dx, dy is the corner the dice drift toward, set by setTurno; rotationTarget is in degrees.
	 */
	private float dx, dy, rotationTarget;
	private TextField FlashMessage;
	/**
	 * When true, dado2 and the mirrored bonus set are shown opposite the first die.
	 */
	public boolean dadodoble;

	public Board(GL10 gl) {
		super("Board");

		// Quadrants turn by -i*90 while the board images below turn by +i*90.
		for (int i = 0; i < 4; i++) {
			qboardc[i] = new ImgQBoardColor(gl, Color.FromInt(colors[i]));
			qboardc[i].rotation = -i * 90;
			addChild(qboardc[i]);
		}

		// Placeholders so setEmblema always has a child to swap through replaceChild.
		emblemas = new VubephDrawable2D[4];
		for (int i = 0; i < 4; i++) {
			emblemas[i] = new VubephDrawable2D("emblema");
			addChild(emblemas[i]);
		}

		qboard = new ImgQBoard[4];
		for (int i = 0; i < 4; i++) {
			qboard[i] = new ImgQBoard(gl);
			qboard[i].rotation = i * 90;
			addChild(qboard[i]);
		}

		scaleTarget = .971f;
		scale = .15f;

		// 68 cells are four blocks of 17.
		cellNum = new TextField[68];
		for (int i = 0; i < 68; i++) {
			cellNum[i] = new TextField();
			cellNum[i].init(gl, i + 1 + "", Color.GrayD(), 26);
			cellNum[i].centerPivot();
			cellNum[i].setPivot(cellNum[i].getPX(), cellNum[i].getPY());

			// each block of 17 cells is the first one turned a quarter more
			float lx = numLoc[(i % 17) * 2];
			float ly = numLoc[(i % 17) * 2 + 1];
			int caso = i / 17;
			// Example: i = 17 gives caso 1, so pair (100, 475) becomes (475, -100), the first cell
			// of the second quarter.
			for (int j = 0; j < caso; j++) {
				float aux = lx;
				lx = ly;
				ly = -aux;
			}
			cellNum[i].set(lx, ly);

			addChild(cellNum[i]);
		}

		// Tokens are static and created only once, so a later Board reuses them and keeps their
		// existing colors until changeColors.
		if (Ficha.item == null)
			Ficha.item = new Ficha[16];
		for (int i = 0; i < Ficha.item.length; i++) {
			if (Ficha.item[i] == null)
				Ficha.item[i] = new Ficha(gl, Color.FromInt(colors[i / 4]));
			addChild(Ficha.item[i]);
		}
		cursor = new RectBox(10, 10, 0x00FF00FF);
		cursor.centerPivot();

		bstar = new Image();
		bstar.initFromResources(gl, 128, 128, R.drawable.backgroundstar);
		bstar.centerPivot();
		addChild(bstar);

		bonus10 = new TextField();
		bonus10.setBorder(Color.Black());
		bonus10.init(gl, "+10", Color.White(), 50);
		bonus10.centerPivot();
		bonus10.visible = false;
		addChild(bonus10);

		bonus20 = new TextField();
		bonus20.setBorder(Color.Black());
		bonus20.init(gl, "+20", Color.White(), 50);
		bonus20.centerPivot();
		bonus20.visible = false;
		addChild(bonus20);

		bstarb = new Image();
		bstarb.initFromResources(gl, 128, 128, R.drawable.backgroundstar);
		bstarb.centerPivot();
		addChild(bstarb);

		bonus10b = new TextField();
		bonus10b.setBorder(Color.Black());
		bonus10b.init(gl, "+10", Color.White(), 50);
		bonus10b.centerPivot();
		bonus10b.visible = false;
		addChild(bonus10b);

		bonus20b = new TextField();
		bonus20b.setBorder(Color.Black());
		bonus20b.init(gl, "+20", Color.White(), 50);
		bonus20b.centerPivot();
		bonus20b.visible = false;
		addChild(bonus20b);

		// Dice stay hidden until setDado.
		this.dado = new Dado(gl, 70, 70);
		this.dado.visible = false;
		addChild(dado);
		this.dado2 = new Dado(gl, 70, 70);
		this.dado2.visible = false;
		addChild(dado2);

		FlashMessage = new TextField();
		FlashMessage.setBorder(Color.White());
		FlashMessage.init(gl, " ", Color.White(), 120);
		FlashMessage.centerPivot();
		addChild(FlashMessage);

		dadodoble = false;

		// reset touches the dice and bonus labels, so it must run after they exist.
		reset();
	}

	public void changeColors(int c0, int c1, int c2, int c3) {
		colors[0] = c0;
		colors[1] = c1;
		colors[2] = c2;
		colors[3] = c3;

		for (int i = 0; i < Ficha.item.length; i++) {
			Ficha.item[i].changeColor(Color.FromInt(colors[i / 4]));
		}
		for (int i = 0; i < 4; i++) {
			qboardc[i].changeColor(Color.FromInt(colors[i]));
		}

		// When online, each of the three listed games is forgotten if it has an id and emptied,
		// with a new game query sent once per slot.
		if (ServerLink.connected) {
			for (int i = 0; i < 3; i++) {
				if (OnlineDashboard.getSingleton().gameList[i].id >= 0)
					CommonManager
							.forgetGame(OnlineDashboard.getSingleton().gameList[i].id);
				OnlineDashboard.getSingleton().gameList[i].Empty();
				CommonManager.queryGame();
			}
		}

	}

	/**
	 * Only stores the request; Update builds the text on the next frame and keeps it for five
	 * seconds.
	 */
	public void ShowFlashMessage(String replacement0, String replacement1,
			int resId) {
		this.replacement0 = replacement0;
		this.replacement1 = replacement1;
		this.resourceId = resId;
		flashMessageTimer = System.currentTimeMillis() + 5000;
	}

	public void clearDadoAndBonus() {
		this.dado.visible = false;
		dado2.visible = false;
		this.bonus10.visible = false;
		this.bonus20.visible = false;
	}

	public void setTurno(int t) {
		// Dice and bonus labels are cleared only on a real turn change, so repeating the same turn
		// keeps them.
		if (turno != t)
			clearDadoAndBonus();
		turno = t;
		// Turns 0 to 3 map to corners (200,200), (200,-200), (-200,-200), (-200,200); any other
		// value keeps the previous corner.
		if (t == 0) {
			dx = 200;
			dy = 200;
		} else if (t == 1) {
			dx = 200;
			dy = -200;
		} else if (t == 2) {
			dx = -200;
			dy = -200;
		} else if (t == 3) {
			dx = -200;
			dy = 200;
		}
	}

	public void setBonus10() {
		// The hidden die returns to the center with value 1; Update places the bonus label at the
		// die's position.
		dado.set(0, 0);
		dado.setVal(1);
		this.dado.visible = false;
		this.bonus10.visible = true;
		this.bonus20.visible = false;
	}

	public void setBonus20() {
		dado.set(0, 0);
		dado.setVal(1);
		this.dado.visible = false;
		this.bonus10.visible = false;
		this.bonus20.visible = true;
	}

	public void girarTablero(int turns) {
		// Sets only the target; Update eases toward it, so turns = 2 ends at 180 degrees.
		rotationTarget = turns * 90;
	}

	public void setDado(int val) {
		this.dado.setVal(val);
		this.dado.set(0, 0);
		this.dado.visible = true;
		// Both dice share the same value; Update decides whether dado2 shows.
		dado.rotation = -rotation;

		dado2.setVal(val);
		dado2.set(0, 0);
		dado2.rotation = -rotation;

		this.bonus10.visible = false;
		this.bonus20.visible = false;
	}

	public void reset() {
		this.dado.visible = false;
		dado2.visible = false;
		this.bonus10.visible = false;
		this.bonus20.visible = false;
		for (int i = 0; i < 16; i++) {
			// Each token goes straight to position 76 + i, positions 76 to 91, and cannot be
			// picked.
			Ficha.item[i].directMoveTo(76 + i);
			Ficha.item[i].setMovable(false);
		}
	}

	@Override
	public boolean propagateClick(float x, float y) {
		// Converts to coordinates relative to the board and returns false.
		float nx = x - this.x;
		float ny = y - this.y;
		raiseClick(nx, ny);
		return false;
	}

	@Override
	public boolean Update(GL10 gl) {
		super.Update(gl);
		long now = System.currentTimeMillis();

		// Each frame closes one eighth of the gap, for example scale .15 becomes (1.05 + .971) / 8
		// ≈ .253.
		scale = ((scale * 7) + scaleTarget) / 8;
		rotation = ((rotation * 7) + rotationTarget) / 8;

		for (int i = 0; i < 68; i++) {
			cellNum[i].rotation = -rotation;
		}
		for (int i = 0; i < Ficha.item.length; i++) {
			if (Ficha.item[i] != null)
				Ficha.item[i].boardrot = rotation;
		}

		dado.rotation = -rotation;
		dado2.rotation = dado.rotation;
		bonus10.rotation = -rotation;
		bonus20.rotation = -rotation;

		bonus10b.rotation = -rotation;
		bonus20b.rotation = -rotation;
		bstarb.rotation += 1;
		bstar.rotation += 1;

		FlashMessage.rotation = -rotation;
		FlashMessage.centerPivot();
		// Text is built only on the frame the message turns visible, and its scale then grows from
		// .01 toward 1 by a quarter of the gap per frame.
		if (!FlashMessage.visible && flashMessageTimer > now) {
			String text = res(resourceId);
			text = text.replace("_0", replacement0);
			text = text.replace("_1", replacement1);
			FlashMessage.setText(text);
			FlashMessage.centerPivot();
			FlashMessage.scale = 0.01f;
			replacement0 = "";
			replacement1 = "";
		}
		FlashMessage.visible = flashMessageTimer > now;

		FlashMessage.scale = (FlashMessage.scale * 3 + 1) / 4;

		dado2.visible = dado.visible && dadodoble;
		dado.normal();
		dado2.normal();
		// dado.calc gives the next coordinate from the current one, the corner target and dado.n.
		dado.setX(dado.calc(dado.getX(), dx, dado.n));
		dado.setY(dado.calc(dado.getY(), dy, dado.n));
		bstar.set(dado.getX(), dado.getY());
		bonus10.set(dado.getX(), dado.getY());
		bonus20.set(dado.getX(), dado.getY());

		// The second set sits at the point mirrored through the board center.
		dado2.set(-dado.getX(), -dado.getY());
		bonus10b.set(-dado.getX(), -dado.getY());
		bonus20b.set(-dado.getX(), -dado.getY());
		bstarb.set(-dado.getX(), -dado.getY());

		// The star backs the labels only while a bonus is shown.
		bstar.visible = bonus10.visible || bonus20.visible;
		bonus10b.visible = bonus10.visible && dadodoble;
		bonus20b.visible = bonus20.visible && dadodoble;
		bstarb.visible = bstar.visible && dadodoble;

		for (VubephDrawable2D emb : emblemas) {
			if (emb!=null)
				emb.rotation = -rotation;
		}

		return true;
	}

	public void setEmblema(VubephDrawable2D emb, int t) {
		// Corners follow the same pattern as setTurno: t = 1 gives (325, -325), t = 2 gives (-325,
		// -325).
		float ex = 325, ey = 325;
		if (t == 1) {
			ey = -ey;
		} else if (t == 2) {
			ex = -ex;
			ey = -ey;
		} else if (t == 3) {
			ex = -ex;
		}
		// Only a slot that already holds a child is swapped; t outside 0 to 3 throws.
		if (emblemas[t] != null) {
			replaceChild(emblemas[t], emb);
			emblemas[t] = emb;
			emb.set(ex, ey);
		}
	}

	@Override
	public void Draw(GL10 gl) {
		super.Draw(gl);
		// Applies the eased scale to the GL matrix after super.Draw.
		gl.glScalef(scale, scale, 1);
	}

	@Override
	public void Completed(GL10 gl) {
		// Restores opaque white for whatever is drawn next.
		gl.glColor4f(1, 1, 1, 1);
	}

	@Override
	public boolean raiseClick(float x, float y) {
		// Convirtiendo el click a coordenadas del tablero
		float rad = (float) (rotation * Math.PI / -180);
		float sina = (float) Math.sin(rad);
		float cosa = (float) Math.cos(rad);
		float rx = ((x * cosa) - (y * sina)) / scaleTarget;
		float ry = ((y * cosa) + (x * sina)) / scaleTarget;
		cursor.set(rx, ry);

		int index = -1;
		// The search starts at 100 times the squared range but the match below accepts only within
		// the range itself.
		float d = Ficha.helperRange * Ficha.helperRange * 100;

		for (int i = 0; i < 16; i++)
			if (Ficha.item[i].isMovable()) {
				// dist gives squared distances, so they compare directly with squared ranges.
				float nd = dist(Ficha.item[i].getX() + Ficha.item[i].dx,
						Ficha.item[i].getY() + Ficha.item[i].dy, rx, ry);
				if (nd < d) {
					d = nd;
					index = i;
				}
			}

		if (d < Ficha.helperRange * Ficha.helperRange && index >= 0) {
			if (ServerLink.connected)
				OnGameManager.mueveFicha(index);
			else {
				// Token index splits into player and token, so index 9 is player 2, token 1.
				int t = index / 4;
				int ft = index % 4;

				GameOffline.pinstance.moverTurno = t;
				GameOffline.pinstance.moverFicha = ft;

				// Clears the flag before asking the offline game to update at once.
				aplicarMovimiento.setTimeout = false;
				GameOffline.pinstance.updateNow();
			}
		}
		return true;
	}

	/**
	 * Squared distance, with no square root.
	 */
	public static float dist(float x0, float y0, float x1, float y1) {
		return (x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1);
	}

}
