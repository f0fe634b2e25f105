/*
 * Builds a rankings screen of four panels in a two-by-two grid, each with a black header strip, a
 * centered title and one of four static Ranking lists; the back button returns to the online
 * dashboard. The Ranking objects are static, so they are created once when the class loads and
 * outlive any one Users instance. Each time a Users is built, the constructor calls init(gl) on
 * them and adds them to fresh panels.
 */
package com.lanlelin.ui.screens.online;

import com.lanlelin.main.R;
import com.lanlelin.ui.controls.Panel;
import com.lanlelin.ui.controls.Ranking;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;

import javax.microedition.khronos.opengles.GL10;

public class Users extends Screen {

	/**
	 * These are shared by every Users instance and reachable from other code, so data put in them
	 * persists across screen rebuilds.
	 */
	public static Ranking friends = new Ranking(1f, 460f);
	public static Ranking top10 = new Ranking(1f, 460f);
	public static Ranking tophot = new Ranking(30f, 460f);
	public static Ranking topweek = new Ranking(10f, 460f);

	public Users(GL10 gl) {
		super(gl, "Users", true);
		this.display = res(R.string.Rankings);

		TextField lbl;
		float lblwidth = 460f;
		float lblheight = 80;
		RectBox rblbl;

		// Amigos
		{
			// Panels are 460 wide and 700 tall. The grid puts the columns at x 25 and 515, since
			// 25 + 460 leaves a 30 gap, and the rows at y 175 and 910, since 175 + 700 leaves a 35
			// gap.
			float panelwidth = lblwidth, panelheight = 700;

			Panel pnl = new Panel(panelwidth, panelheight,
					Color.GrayDD(), Color.Gray());
			pnl.ctrl_name="panel_amigos";
			pnl.setMask();
	
			pnl.set(25f, 175f);
			addChild(pnl);

			friends.init(gl);
			// The list is offset 75 down inside its panel, leaving the top of the panel to the
			// header strip and title.
			friends.set(0f, 75f);
			pnl.addChild(friends);

			rblbl = new RectBox(lblwidth, lblheight, Color.Black().toInt());
			pnl.addChild(rblbl);

			lbl = new TextField();
			lbl.init(gl, res(R.string.Amigos), Color.White(), 50f);
			// centerPivot makes the set position the label's center, so x = 460 / 2 = 230 centers
			// the title across the header's width.
			lbl.centerPivot();

			lbl.set(panelwidth / 2, 38f);
			pnl.addChild(lbl);
		}

		// Top10
		{
			float panelwidth = lblwidth, panelheight = 700;

			Panel pnl = new Panel(panelwidth, panelheight,
					Color.GrayDD(), Color.Gray());
			pnl.ctrl_name="panel_top10";
			pnl.setMask();

			pnl.set(515f, 175f);
			addChild(pnl);

			top10.init(gl);

			top10.set(0f, 75f);
			pnl.addChild(top10);

			rblbl = new RectBox(lblwidth, lblheight, Color.Black().toInt());
			pnl.addChild(rblbl);

			lbl = new TextField();
			lbl.init(gl, res(R.string.Top10), Color.White(), 50f);
			lbl.centerPivot();

			lbl.set(panelwidth / 2, 38f);
			pnl.addChild(lbl);
		}

		//tophot
		{
			float panelwidth = lblwidth, panelheight = 700;

			Panel pnl = new Panel(panelwidth, panelheight,
					Color.GrayDD(), Color.Gray());
			pnl.ctrl_name="panel_tophot";
			pnl.setMask();

			pnl.set(25f, 910f);
			addChild(pnl);

			tophot.init(gl);

			tophot.set(0f, 75f);
			pnl.addChild(tophot);

			rblbl = new RectBox(lblwidth, lblheight, Color.Black().toInt());
			pnl.addChild(rblbl);

			lbl = new TextField();
			lbl.init(gl, res(R.string.HotTop), Color.White(), 50f);
			lbl.centerPivot();

			lbl.set(panelwidth / 2, 38f);
			pnl.addChild(lbl);
		}

		// topweek
		{
			float panelwidth = lblwidth, panelheight = 700;

			Panel pnl = new Panel(panelwidth, panelheight,
					Color.GrayDD(), Color.Gray());
			pnl.setMask();

			pnl.set(515f, 910f);
			addChild(pnl);

			topweek.init(gl);

			topweek.set(0f, 75f);
			pnl.addChild(topweek);

			rblbl = new RectBox(lblwidth, lblheight, Color.Black().toInt());
			pnl.addChild(rblbl);

			lbl = new TextField();
			lbl.init(gl, res(R.string.TopSemanal), Color.White(), 50f);
			lbl.centerPivot();

			lbl.set(panelwidth / 2, 38f);
			pnl.addChild(lbl);
		}

		this.frameRate = 32;
	}

	@Override
	public boolean OnBackButton() {
		// Switches back to the dashboard singleton with false as the second flag, then returns
		// true after handling the press.
		Root.setScreen(OnlineDashboard.getSingleton(), false);
		return true;
	}
}
