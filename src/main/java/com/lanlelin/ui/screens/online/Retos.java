/*
 * Shows the six challenge groups as a vertically scrolling list of panels and lets the player
 * claim pending rewards. The static Level and State arrays, indexed by group, drive the display:
 * setItem reads Level to pick the definition row, draw the progress dots and the locked overlay,
 * and compares Level with State to choose a flashing panel. Update builds all panels on its first
 * call and eases the container toward the drag target new_y. After raiseUp flags a tap on a
 * flashing panel, Update opens a publish screen, advances that group's Level and reports it
 * through CommonManager. raiseClick, raiseMove and raiseUp share the press time and start
 * positions.
 */
package com.lanlelin.ui.screens.online;

import com.lanlelin.main.R;
import com.lanlelin.net.CommonManager;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.Circulo;
import com.lanlelin.ui.controls.Panel;
import com.lanlelin.ui.controls.PanelFlashing;
import com.lanlelin.ui.controls.PanelLabel;
import com.lanlelin.ui.controls.SlideForMore;
import com.lanlelin.ui.controls.images.ImageLoader;
import com.lanlelin.ui.controls.images.statics.ImgMedalla;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class Retos extends Screen {

	/**
	 * Current level per group, one entry per Definition group; a group at 0 is drawn with a
	 * covering box and its prerequisite text.
	 */
	public static int[] Level = new int[] { 1, 1, 1, 1, 0, 0 };
	/**
	 * Compared with Level: while Level[i] < State[i], panel i flashes and a tap on it starts
	 * publishing.
	 */
	public static int[] State = new int[] { 1, 1, 1, 4, 0, 0 };

	/**
	 * Prerequisite text shown over a group whose Level is 0, indexed like Level.
	 */
	public static String[] Prerequisitos = new String[] { "", "", "", "",
			res(R.string.RetosPrerequisitos4),
			res(R.string.RetosPrerequisitos5) };

	// each entry: icon, name, objective, reward, publish text
	public static String[][][] Definition = new String[][][] {
			// --------------------------------------------------------------
			// Puntos
			{
					{ "puntos_0.png", res(R.string.RetosDefinitionName0_0),
							res(R.string.RetosDefinitionObj0_0), "15",
							res(R.string.RetosDefinitionPublish0_0) },
					{ "puntos_1.png", res(R.string.RetosDefinitionName0_1),
							res(R.string.RetosDefinitionObj0_1), "25",
							res(R.string.RetosDefinitionPublish0_1) },
					{ "puntos_2.png", res(R.string.RetosDefinitionName0_2),
							res(R.string.RetosDefinitionObj0_2), "50",
							res(R.string.RetosDefinitionPublish0_2) },
					{ "puntos_3.png", res(R.string.RetosDefinitionName0_3),
							res(R.string.RetosDefinitionObj0_3), "75",
							res(R.string.RetosDefinitionPublish0_3) },
					{ "puntos_4.png", res(R.string.RetosDefinitionName0_4),
							res(R.string.RetosDefinitionObj0_4), "125",
							res(R.string.RetosDefinitionPublish0_4) },
					{ "puntos_5.png", res(R.string.RetosDefinitionName0_5),
							res(R.string.RetosDefinitionObj0_5), "250",
							res(R.string.RetosDefinitionPublish0_5) } },
			// --------------------------------------------------------------
			// Karma
			{
					{ "karma_0.png", res(R.string.RetosDefinitionName1_0),
							res(R.string.RetosDefinitionObj1_0), "15",
							res(R.string.RetosDefinitionPublish1_0) },
					{ "karma_1.png", res(R.string.RetosDefinitionName1_1),
							res(R.string.RetosDefinitionObj1_1), "25",
							res(R.string.RetosDefinitionPublish1_1) },
					{ "karma_2.png", res(R.string.RetosDefinitionName1_2),
							res(R.string.RetosDefinitionObj1_2), "50",
							res(R.string.RetosDefinitionPublish1_2) },
					{ "karma_3.png", res(R.string.RetosDefinitionName1_3),
							res(R.string.RetosDefinitionObj1_3), "75",
							res(R.string.RetosDefinitionPublish1_3) },
					{ "karma_4.png", res(R.string.RetosDefinitionName1_4),
							res(R.string.RetosDefinitionObj1_4), "125",
							res(R.string.RetosDefinitionPublish1_4) },
					{ "karma_5.png", res(R.string.RetosDefinitionName1_5),
							res(R.string.RetosDefinitionObj1_5), "250",
							res(R.string.RetosDefinitionPublish1_5) } },
			// --------------------------------------------------------------
			// Victorias
			{
					{ "victorias_0.png", res(R.string.RetosDefinitionName2_0),
							res(R.string.RetosDefinitionObj2_0), "25",
							res(R.string.RetosDefinitionPublish2_0) },
					{ "victorias_1.png", res(R.string.RetosDefinitionName2_1),
							res(R.string.RetosDefinitionObj2_1), "50",
							res(R.string.RetosDefinitionPublish2_1) },
					{ "victorias_2.png", res(R.string.RetosDefinitionName2_2),
							res(R.string.RetosDefinitionObj2_2), "100",
							res(R.string.RetosDefinitionPublish2_2) },
					{ "victorias_3.png", res(R.string.RetosDefinitionName2_3),
							res(R.string.RetosDefinitionObj2_3), "150",
							res(R.string.RetosDefinitionPublish2_3) } },
			// --------------------------------------------------------------
			// Sheriff
			{
					{ "sheriff_0.png", res(R.string.RetosDefinitionName3_0),
							res(R.string.RetosDefinitionObj3_0), "25",
							res(R.string.RetosDefinitionPublish3_0) },
					{ "sheriff_1.png", res(R.string.RetosDefinitionName3_1),
							res(R.string.RetosDefinitionObj3_1), "75",
							res(R.string.RetosDefinitionPublish3_1) },
					{ "sheriff_2.png", res(R.string.RetosDefinitionName3_2),
							res(R.string.RetosDefinitionObj3_2), "125",
							res(R.string.RetosDefinitionPublish3_2) },
					{ "sheriff_3.png", res(R.string.RetosDefinitionName3_3),
							res(R.string.RetosDefinitionObj3_3), "225",
							res(R.string.RetosDefinitionPublish3_3) } },
			// --------------------------------------------------------------
			// BOT
			{
					{ "bot_0.png", res(R.string.RetosDefinitionName4_0),
							res(R.string.RetosDefinitionObj4_0), "50",
							res(R.string.RetosDefinitionPublish4_0) },
					{ "bot_1.png", res(R.string.RetosDefinitionName4_1),
							res(R.string.RetosDefinitionObj4_1), "125",
							res(R.string.RetosDefinitionPublish4_1) },
					{ "bot_2.png", res(R.string.RetosDefinitionName4_2),
							res(R.string.RetosDefinitionObj4_2), "250",
							res(R.string.RetosDefinitionPublish4_2) } },
			// --------------------------------------------------------------
			// Mojon
			{
					{ "mojon.png", res(R.string.RetosDefinitionName5_0),
							res(R.string.RetosDefinitionObj5_0), "125",
							res(R.string.RetosDefinitionPublish5_0) },
					{ "mojona.png", res(R.string.RetosDefinitionName5_1),
							res(R.string.RetosDefinitionObj5_1), "250",
							res(R.string.RetosDefinitionPublish5_1) },
					{ "mojones.png", res(R.string.RetosDefinitionName5_2),
							res(R.string.RetosDefinitionObj5_2), "500",
							res(R.string.RetosDefinitionPublish5_2) } } };

	/**
	 * Set by OnBackButton so that the next Update that finds the screen hidden releases its
	 * resources once.
	 */
	private boolean notreleased = false;

	private VubephDrawable2D container;
	/**
	 * One panel per group, filled by setItem and hit-tested by raiseUp.
	 */
	private VubephDrawable2D[] reto;
	private SlideForMore slideUp;
	private SlideForMore slideDown;
	/**
	 * Drag target for the container's y, kept in [-850, 0] by raiseMove; the container eases
	 * toward it on each Update.
	 */
	private float new_y;
	/**
	 * Next group for setItem to build; reaching 6 stops the build in Update.
	 */
	private int createIndex = 0;

	public Retos(GL10 gl) {
		super(gl, "Retos", true);

		display = res(R.string.Retos);

		container = new VubephDrawable2D("retos container");
		addChild(container);

		reto = new VubephDrawable2D[6];

		new_y = 0;

		slideUp = new SlideForMore(1000, 150, 1);
		slideDown = new SlideForMore(1000, 150, 2);

		frameRate = 32;

	}

	/**
	 * Set by raiseUp on a tap over a claimable panel and consumed by the next Update, which does
	 * the publish work.
	 */
	private boolean reload = false;

	/**
	 * Builds panel index from Level[index] and State[index] and adds it to the container, loading
	 * its image, texts, medal and progress dots with the given gl.
	 */
	private void setItem(GL10 gl, int index) {

		// Row into Definition[index] is Level - 1 clamped to the valid rows: Level 0 shows row 0,
		// and Level total + 1 shows the last row, e.g. Karma at Level 7 gives 6, clamped to row 5.
		int nivelReto = Level[index] - 1;

		if (nivelReto < 0) {
			nivelReto = 0;
		}

		int total = Definition[index].length;

		if (nivelReto == total)
			nivelReto = total - 1;

		// A flashing panel marks a reward that can be claimed.
		if (Level[index] < State[index]) {
			reto[index] = new PanelFlashing(950, 350, Color.GrayDD(),
					Color.Gray());
		} else {
			reto[index] = new Panel(950, 350, Color.GrayDD(), Color.Gray());
		}
		// Panels stack 375 apart from y 175, so group 5 sits at 2050; with 350-tall panels this
		// leaves 25 between them.
		reto[index].set(25f, 175 + index * 375);

		ImageLoader img = new ImageLoader(gl, 250, 250);
		img.LoadAndCompress("https://"
				+ Connections.ServerWwwAddress
				+ "/retos/"
				+ Definition[index][nivelReto][0]);
		img.set(25, 25f);
		reto[index].addChild(img);

		TextField retoTitulo = new TextField();
		retoTitulo.init(gl, Definition[index][nivelReto][1],
				Color.White(), 55);
		retoTitulo.set(300f, 25f);
		reto[index].addChild(retoTitulo);

		TextField retoDescrip = new TextField();
		retoDescrip.init(gl, Definition[index][nivelReto][2],
				Color.White(), 42);
		retoDescrip.set(300f, 110f);
		reto[index].addChild(retoDescrip);

		TextField retoReward = new TextField();
		retoReward.init(gl, res(R.string.Recompensa) + ": "
				+ Definition[index][nivelReto][3],
				Color.White(), 50);
		retoReward.set(300f, 275f);
		reto[index].addChild(retoReward);

		ImgMedalla medalla = new ImgMedalla(gl, 50f, 50f);
		// The medal sits just right of the reward text, so its x depends on the rendered text
		// width.
		medalla.set(retoReward.getW() + 315f, 278f);
		reto[index].addChild(medalla);

		// One dot per row: rows below Level - 1 are white, row Level - 1 is gray and later rows
		// are black, so at Level 0 every dot is black. Dots are 38 apart starting at 45, e.g. 6
		// rows give a width of 273.
		VubephDrawable2D circulos = new VubephDrawable2D("fichas");
		for (int i = 0; i < total; i++) {
			Circulo circulo;
			if (i == Level[index] - 1) {
				circulo = new Circulo(gl, Color.Gray(), Color.GrayL());
			} else if (i < Level[index] - 1) {
				circulo = new Circulo(gl, Color.White(), Color.GrayL());
			} else {
				circulo = new Circulo(gl, Color.Black(), Color.GrayL());
			}
			circulo.scale = .8f;
			circulo.set(i * 38 + 45, 0);
			circulos.addChild(circulo);
		}
		circulos.width = total * 38 + 45;
		circulos.height = 50;
		circulos.centerPivot();
		circulos.set(145f, 335f);
		reto[index].addChild(circulos);

		// For a locked group, a translucent box covers the panel and a label tilted by -15 shows
		// the prerequisite text.
		if (Level[index] == 0) {

			RectBox box = new RectBox(940f, 340f, 0, .65f, 1.f);
			box.set(5f, 5f);
			reto[index].addChild(box);

			PanelLabel prereq = new PanelLabel(gl, 920f, 70f, Color.Black(),
					Color.GrayL(), Color.Black(), Prerequisitos[index],
					37);
			prereq.centerPivot();
			prereq.rotation = -15;
			prereq.set(475f, 165f);
			reto[index].addChild(prereq);

		}

		container.addChild(reto[index]);
	}

	@Override
	public boolean Update(GL10 gl) {

		// Resources are released here only after OnBackButton has set the flag and the screen is
		// no longer visible.
		if (!visible && notreleased) {
			release(gl);
			notreleased = false;
		}

		// All six panels are built on the first Update in one pass, since the loop advances
		// createIndex to 6; the two slide hints are then pinned to the top and bottom edges.
		if (createIndex < 6) {

			for (int i = 0; i < 6; i++) {
				setItem(gl, createIndex++);
			}

			addChild(slideUp);
			addChild(slideDown);
			slideUp.setY(-VubephRenderer.y0);
			slideDown.setY(VubephRenderer.y1 - slideDown.height);
		}

		// Each hint shows only while more content lies that way: up once scrolled past 10, down
		// until within 10 of the -850 limit.
		slideUp.visible = new_y < -10f;
		slideDown.visible = new_y > -840f;

		// Text and image are read with Level before it is incremented, so they describe the reward
		// being claimed; the publish screen gets a fresh Retos to return to, which is built from
		// the updated Level.
		if (reload) {
			reload = false;

			String parsed_text = Definition[publishEntry][Level[publishEntry] - 1][4];
			// Each _0 placeholder in the publish text becomes the player's username.
			parsed_text = parsed_text.replace("_0", ServerLink.username);
			parsed_text = parsed_text.replace("_0", ServerLink.username);
			parsed_text = parsed_text.replace("_0", ServerLink.username);
			Root.setScreen(new PublishEntry(gl, "retos/" + Definition[publishEntry][Level[publishEntry] - 1][0],
					parsed_text, new Retos(gl)), true);
			Retos.Level[publishEntry]++;
			CommonManager.retoResponse(publishEntry);
		}

		// Moves the container half the remaining distance to new_y per frame, e.g. going from 0
		// toward -100 gives -50, -75, -87.5.
		container.setY((container.getY() + new_y) * .5f);

		super.Update(gl);

		return true;

	}

	/**
	 * Press time from raiseClick; raiseMove ignores the first 50 ms and raiseUp treats a release
	 * under 150 ms as a tap.
	 */
	private long downTime;
	/**
	 * Group chosen by raiseUp for Update to publish.
	 */
	private int publishEntry;

	@Override
	public void Hide(GL10 gl) {
		super.Hide(gl);

		// Resources are released on every hide, not only after the back button.
		release(gl);

	}

	/**
	 * Container y and pointer y at the press; raiseMove measures the drag from these.
	 */
	private float cy0, y0;

	@Override
	public boolean raiseClick(float cx, float cy) {

		y0 = container.getY();
		cy0 = cy;

		downTime = System.currentTimeMillis();

		return super.raiseClick(cx, cy);
	}

	@Override
	public boolean raiseMove(float cx, float cy) {

		long now = System.currentTimeMillis();

		// Movement in the first 50 ms is ignored so that a short tap does not scroll.
		if ((now - downTime) > 50) {

			// The target follows the finger from the press point, e.g. a container at -200 and a
			// finger moved up 100 gives -300, then it is clamped to [-850, 0].
			new_y = y0 + (cy - cy0);

			if (new_y > 0)
				new_y = 0;

			if (new_y < -850)
				new_y = -850;

		}
		return false;
	}

	@Override
	public boolean raiseUp(float cx, float cy) {

		long now = System.currentTimeMillis();

		// Only a quick release counts as a tap; longer presses are treated as drags.
		if ((now - downTime) < 150) {

			for (int i = 0; i < 6; i++) {

				// Subtracting new_y maps the screen point into container space, using the drag
				// target rather than the eased position.
				if (reto[i].hitTest(cx, cy - new_y)) {
					// Only claimable panels react to a tap.
					if (Retos.Level[i] < Retos.State[i]) {
						reload = true;
						publishEntry = i;
					}
				}

			}

		}

		return false;
	}

	@Override
	public boolean OnBackButton() {
		// Returns to the dashboard and flags notreleased so that Update releases resources once
		// the screen is hidden.
		Root.setScreen(OnlineDashboard.getSingleton(), false);
		notreleased = true;
		return true;
	}

}
