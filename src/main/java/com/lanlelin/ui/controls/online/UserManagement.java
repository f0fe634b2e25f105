/*
 * Shows one user panel at a time that slides up from the bottom of the screen. It is either a
 * queued friend request with yes and no buttons, or a panel opened with display() offering add or
 * remove friend and block or unblock. The static state field runs a per-frame state machine in
 * Update: build, slide up, wait 6 seconds, slide down, back to idle. Clicks, the back button, a
 * lost connection and display() all cut into that cycle. The static methods go through instance,
 * so a UserManagement must be constructed before add() or display() is called.
 */
package com.lanlelin.ui.controls.online;

import com.lanlelin.main.R;
import com.lanlelin.net.CommonManager;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.Panel;
import com.lanlelin.ui.controls.images.ImageLoader;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.online.Users;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class UserManagement extends VubephDrawable2D implements ClickListener {

	public static LinkedList<String> blacklist = new LinkedList<String>();

	private LinkedList<String> ids, names;
	/**
	 * 0 idle, 1 request sliding up, 2 request shown, 3 hiding, 4 hiding before a profile, 5
	 * building the profile, 6 profile sliding up, 7 profile shown.
	 */
	private static int state;
	private static UserManagement instance;
	private Panel panel;
	private static String currentId, currentName;
	private static BasicButton btnOk, btnCancel, btnUnblock, btnBlock, btnAdd,
			btnRemove;
	private static long settime = 0;

	public UserManagement() {
		super("FriendRequest");
		instance = this;
		ids = new LinkedList<String>();
		names = new LinkedList<String>();
		panel = new Panel(1010, 600, Color.GrayDD(), Color.Gray());
		panel.set(-5, 2000);
		addChild(panel);
		state = 0;
	}

	public static void add(String name, String id) {
		instance.names.add(name);
		instance.ids.add(id);
	}

	/**
	 * If a friend request is on screen, it goes back to the end of the queue so it is not lost
	 * when the profile replaces it.
	 */
	public static void display(String name, String id) {

		if (state == 1 || state == 2) {
			instance.names.add(currentName);
			instance.ids.add(currentId);
		}

		currentName = name;
		currentId = id;
		state = 4;
	}

	@Override
	public boolean Update(GL10 gl) {

		// A lost connection forces the hide path on every frame.
		if (!ServerLink.connected) {
			state = 3;
		}

		if (state == 0) {
			if (instance.names.size() > 0) {
				panel.removeCascade(gl);
				currentId = instance.ids.poll();
				currentName = instance.names.poll();
				TextField txt = new TextField();
				txt.init(
						gl,
						currentName + res(R.string.FriendRequest),
						Color.White(), 48, 750);
				txt.set(240, 20);
				panel.addChild(txt);
				panel.set(-5, 2000);
				state = 1;
				ImageLoader img = new ImageLoader(gl, 200, 200);
				img.set(25, 15);
				panel.addChild(img);
				img.Load(ImageLoader.getUrlById(currentId));
				btnOk = new BasicButton(gl, 350, 125,
						res(R.string.Si), 65, this);
				btnOk.set(250, 90);
				btnCancel = new BasicButton(gl, 350, 125,
						res(R.string.No), 65, this);
				btnCancel.set(630, 90);
				panel.addChild(btnOk);
				panel.addChild(btnCancel);
			}
		} else if (state == 1) {
			// Each frame halves the distance to 1410. Starting from 2000 it goes 1705, 1557.5 and
			// so on, and snaps after about 9 frames.
			panel.setY((panel.getY() + 1410) * 0.5f);
			if (panel.getY() < 1412) {
				panel.setY(1410);
				state = 2;
				settime = System.currentTimeMillis();
			}
		} else if (state == 3) {
			// This eases toward 1710 but snaps off screen to 2000 once it passes 1700. From 1410
			// that takes 5 frames: 1560, 1635, 1672.5, 1691.25, 1700.6.
			panel.setY((panel.getY() + 1710) * 0.5f);
			if (panel.getY() > 1700) {
				panel.setY(2000);
				state = 0;
				currentId = "";
				currentName = "";
			}
		} else if (state == 4) {
			panel.setY((panel.getY() + 1710) * 0.5f);
			if (panel.getY() > 1700) {
				panel.setY(2000);
				state = 5;
			}
		} else if (state == 5) {
			panel.removeCascade(gl);
			TextField txt = new TextField();
			txt.init(gl, currentName, Color.White(), 48, 600);
			txt.set(240, 20);
			panel.addChild(txt);
			panel.set(-5, 2000);
			state = 6;
			ImageLoader img = new ImageLoader(gl, 200, 200);
			img.set(25, 15);
			panel.addChild(img);
			img.Load(ImageLoader.getUrlById(currentId));

			if (Users.friends.Contains(currentId)) {
				btnRemove = new BasicButton(gl, 350, 125,
						res(R.string.RemoveFriendRequest), 45, this);
				btnRemove.set(250, 90);
				panel.addChild(btnRemove);
			} else {
				btnAdd = new BasicButton(gl, 350, 125,
						res(R.string.AddFriend), 45, this);
				btnAdd.set(250, 90);
				panel.addChild(btnAdd);
			}

			if (blacklist.contains(currentId)) {
				btnUnblock = new BasicButton(gl, 350, 125,
						res(R.string.UnblockUser), 45, this);
				btnUnblock.set(630, 90);
				panel.addChild(btnUnblock);
			} else {
				btnBlock = new BasicButton(gl, 350, 125,
						res(R.string.BlockUser), 45, this);
				btnBlock.set(630, 90);
				panel.addChild(btnBlock);
			}

		} else if (state == 6) {
			panel.setY((panel.getY() + 1410) * 0.5f);
			if (panel.getY() < 1412) {
				panel.setY(1410);
				state = 7;
				settime = System.currentTimeMillis();
			}
		} else {
			// States 2 and 7 end up here and hide the panel after 6 seconds.
			if (settime + 6000 < System.currentTimeMillis()) {
				state = 3;
			}
		}

		return false;
	}

	@Override
	public void OnClick(int code) {
		if (btnOk != null && code == btnOk.getHash()) {
			CommonManager.acceptFriend(currentId);
		}
		if (btnAdd != null && code == btnAdd.getHash()) {
			CommonManager.requestNewFriend(currentId);
		}

		if (btnRemove != null && code == btnRemove.getHash()) {
			CommonManager.removeFriend(currentId);
		}

		if (btnBlock != null && code == btnBlock.getHash()) {
			CommonManager.blockUser(currentId);
		}

		if (btnUnblock != null && code == btnUnblock.getHash()) {
			CommonManager.unblockUser(currentId);
		}

		// Any click, on any button, closes the panel.
		state = 3;
	}

	/**
	 * While a panel is active, this starts hiding it and returns false. It returns true only when
	 * idle.
	 */
	public static boolean backButton() {
		if (state != 0) {
			state = 3;
			return false;
		}
		return true;
	}
}
