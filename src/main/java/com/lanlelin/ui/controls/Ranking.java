/*
 * Keeps a sorted list of users and shows it as a vertically scrolling leaderboard, one 150-unit
 * row per user with its position, user info and, when inviter is set, an invite button. List edits
 * appear only when the row container is rebuilt, which Update does whenever the container is null,
 * as after resetInvites or invite. Touch input is split by timing: a press records the start
 * point, a drag sets a clamped target offset, and a quick release is passed on as a tap. Each
 * frame eases the container toward the target and shows only the rows in view.
 */
package com.lanlelin.ui.controls;

import com.lanlelin.net.OnWaitingManager;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.ongame.UserData;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

public class Ranking extends VubephDrawable2D {

	private VubephDrawable2D container;
	private VubephDrawable2D container_old;
	private UserInfo[] infos;
	public ClickListener inviter;
	public int index = 0;
	private float y0 = 0;
	private float limit_y = 0;
	private float new_y = 0;
	private float cy0 = 0;
	private float ratio = 1;
	public ArrayList<UserData> list;
	private SlideForMore slideUp;
	private SlideForMore slideDown;
	private long downTime;

	public Ranking(float _ratio, float width) {
		super("Ranking");
		ratio = _ratio;
		list=new ArrayList<UserData>();
		slideUp = new SlideForMore(width, 84, SlideForMore.UP);
		slideDown = new SlideForMore(width, 84, SlideForMore.DOWN);
		slideUp.setY(0);
		slideDown.setY(542);
	}
	
	/**
	 * Moving the container into container_old makes the next Update rebuild the rows, and the old
	 * rows are removed only after the new ones exist.
	 */
	public void resetInvites() {
		for (UserData i : list) {
			i.invitado = false;
		}
		if (container!=null) {
			container_old = container;
			container = null;
		}
	}
	
	/**
	 * An existing entry keeps its invited flag and takes the new points, karma and state, while a
	 * new entry starts uninvited; the list is then re-sorted by UserData's own ordering.
	 */
	public void UpdateUser(UserData ud) {
		UserData select = null;
		for (UserData i : list) {
			if (ud.id.equals(i.id)) {
				select = i;
				break;
			}
		}
		if (select!=null) {
			select.puntos = ud.puntos;
			select.karma = ud.karma;
			select.estado = ud.estado;
		} else {
			ud.invitado = false;
			list.add(ud);
		}
		Collections.sort(list);
	}
	
	public void RemoveUser(UserData ud) {
		for (UserData i : list) {
			if (ud.id.equals(i.id)) {
				// Breaking right after the removal ends the for-each before its iterator can
				// notice that the list changed.
				list.remove(i);
				break;
			}
		}
	}

	public boolean Contains(String uid) {
		for (UserData i : list) {
			if (uid.equals(i.id)) {
				return true;
			}
		}
		return false;
	}
	
	public void init(GL10 gl) {
		
		downTime = 0;
		
		release(gl);
		container = new VubephDrawable2D("RankingContainer");
		addChild(container);
		float y=25;
		infos = new UserInfo[list.size()];
		int pos=0;
		for (UserData ud : list) {
			RectBox rtbox = new RectBox(70, 130, 0,1,0.8f);
			rtbox.set(4,y);
			TextField mnum = new TextField();
			mnum.init(gl, (pos + 1)+"", Color.White(), 45);
			mnum.setBorder(Color.Black());
			mnum.centerPivot();
			mnum.set(32,65);
			UserInfo info = new UserInfo(gl);
			int color = 0xcccccc;
			if (ud.id.equals(ServerLink.id)) {
				color = 0xffee99;
			}
			info.init(gl, ud.id, ud.nombre, ud.puntos, ud.karma, color, color, false, ratio);
			info.clickable=false;
			info.set(66,y);
			info.scale = 0.867f;
			if (inviter!=null) {
				SelectableButton invBtn = new SelectableButton(gl, 200, 150, "Invitar",50, inviter);
				invBtn.setHash(ud.id.hashCode());
				invBtn.scale_x = invBtn.scale_y = info.scale;
				invBtn.ctrl_name = "invBtn@" + ud.nombre;
				invBtn.set(465, y);
				if (ud.invitado) {
					invBtn.selected = true;
					invBtn.enabled = false;
				}
				container.addChild(invBtn);
				if (ud.estado.equals("playing")) info.setPlaying(gl);
			}
			container.addChild(rtbox);
			rtbox.addChild(mnum);
			container.addChild(info);
			infos[pos]=info;
			pos++;
			y+=150;
		}
		// Four rows fit in view, so 6 users give -300; with four or fewer users the clamps below
		// set new_y to 0.
		limit_y=-(infos.length-4)*150;
		container.setY(new_y);
		if (new_y < limit_y) new_y = limit_y;
		if (new_y > 0) {
			new_y = 0;
		}
	}
	
	@Override
	public boolean propagateClick(float cx, float cy) {
		if (hitTest(cx, cy)) {
			float nx = cx - x;
			float ny = cy - y;
			if (raiseClick(nx, ny)) return true;
		}
		return false;
	}
	
	/**
	 * Trims the tail down to new_size entries, then also drops any entry with fewer than one
	 * point, so the result can be shorter than new_size.
	 */
	public void Cut(int new_size) {
		while(list.size()>new_size) list.remove(list.size() - 1);
		int i=0;
		while (i<list.size()) {
			if (list.get(i).puntos < 1) {
				list.remove(i);
			} else i++;
		}
	}
	
	public void Reset() {
		Cut(0);
	}
	
	@Override
	public boolean raiseClick(float cx, float cy) {
		if (container!=null) {
			y0 = container.getY();
			cy0 = cy;
			downTime = System.currentTimeMillis();
		}
		return false;
	}
	
	@Override
	public boolean raiseMove(float cx, float cy) {
		if (downTime!=0) {
			long now = System.currentTimeMillis();
			// Moves within 50 ms of the press are ignored; later moves set the target to the start
			// offset plus the finger's travel, clamped between limit_y and 0.
			if ((now - downTime) > 50) {
				new_y = y0 + (cy - cy0);
				if (new_y > 0) new_y = 0;
				if (new_y < limit_y) new_y = limit_y;
				if (infos.length <= 4) new_y = 0;
			}
		}
		return false;
	}
	
	@Override
	public boolean raiseUp(float cx, float cy) {
		long now = System.currentTimeMillis();
		// A release within 150 ms of the press is a tap and is offered to the children from the
		// topmost down until one accepts it; resetting downTime afterwards stops later moves from
		// scrolling.
		if ((now - downTime) < 150) {
			VubephDrawable nextItem;
			//Mandamos el evento hacia abajo. Para el que haya sido clicado reciba el evento
			int i = numChildren - 1;
			while (i >= 0) {
				nextItem = children[i];
				if (nextItem.visible) if (nextItem.propagateClick(cx, cy)) break;
				i--;
			}
		}
		downTime = 0;
		return false;
	}
	
	
	@Override
	public boolean Update(GL10 gl) {
		if (container==null) {
			init(gl);
			if (container_old!=null) {
				removeChild(container_old);
				container_old = null;
			}
		}
		// The container covers half the remaining distance each frame: heading from 0 toward -300
		// it goes to -150, then -225, then -262.5.
		container.setY((container.getY() + new_y) * 0.5f);
		
		// An offset of -150 gives round(75/150) = 1, so rows 1 to 5 are shown.
		index = Math.round((-75-container.getY()) / 150);
		
		for (int i=0;i<infos.length;i++) {
			infos[i].visible = ((i >= index) && (i <= (index + 4)));
		}
		
		return false;
	}
	
	
	@Override
	public void Completed(GL10 gl) {
		if (new_y < -10) {
			slideUp.Draw(gl);
		}
		if (new_y > (limit_y + 10)) {
			slideDown.Draw(gl);
		}
		super.Completed(gl);
	}

	/**
	 * Ids are matched through hashCode, the same value the invite buttons carry; each match is
	 * flagged, sent an invitation and forces a rebuild.
	 */
	public void invite(int hash) {
		for (UserData ud : list) {
			if (ud.id.hashCode() == hash) {
				ud.invitado = true;
				if (container!=null) {
					if (container_old!=null) removeChild(container_old);
					container_old = container;
					container = null;
				}
				OnWaitingManager.sendInvitation(ud.id);
			}
		}
	}

}
