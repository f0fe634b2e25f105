package com.lanlelin.ui.controls;

import com.lanlelin.net.CommonManager;
import com.lanlelin.ui.controls.images.ImageLoader;
import com.lanlelin.ui.controls.primitives.Box2Color;
import com.lanlelin.ui.controls.primitives.DropShadow;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * One player's card in the karma dialog: avatar, name on the player's colours, and a positive and
 * a negative vote button. The first vote is sent for slot and disables both buttons.
 */
public class KarmaButton extends VubephDrawable2D implements ClickListener {

	private ImageLoader img;
	private TextField txtName;
	private BasicButton btnPositive;
	private BasicButton btnNegative;
	private int slot;

	public KarmaButton(GL10 gl, String id, String name, int colorA, int colorB, int _slot) {
		super("KarmaButton");
		ctrl_name = "KarmaButton@"+name;
		slot = _slot;

		DropShadow shadow = new DropShadow(840, 150, 3);
		this.addChild(shadow);

		Box2Color bgbox = new Box2Color(840, 150, colorA, colorB);
		this.addChild(bgbox);

		img = new ImageLoader(gl, 150, 150);
		img.set(0, 0);
		this.addChild(img);

		txtName = new TextField();
		txtName.setBorder(Color.Black());
		txtName.init(gl, name, Color.White(), 45, 320);
		txtName.centerPivot();
		txtName.set(330, 75);
		this.addChild(txtName);

		// Two 150x130 buttons at the right end, 10 apart from each other and from the edges.
		btnPositive = new BasicButton(gl, 150, 130, "+", 90, this);
		btnPositive.set(520, 10);
		this.addChild(btnPositive);

		btnNegative = new BasicButton(gl, 150, 130, "-", 90, this);
		btnNegative.set(680, 10);
		this.addChild(btnNegative);

		img.Load( ImageLoader.getUrlById(id) );
	}

	public void OnClick(int p) {
		CommonManager.sendKarma(slot, p==btnPositive.getHash());
		btnPositive.enabled = false;
		btnNegative.enabled = false;
	}
}
