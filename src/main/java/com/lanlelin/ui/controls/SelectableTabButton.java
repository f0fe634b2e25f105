/*
 * Wraps a label panel as a tab. A click while enabled reports a hash of the initial text to the
 * listener and plays the click sound. A selected tab has its panel box hidden on each Update.
 */
package com.lanlelin.ui.controls;

import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.SoundManager;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class SelectableTabButton extends VubephDrawable2D implements ClickTarget {

	private PanelLabel panel;
	public boolean selected;
	public boolean enabled;
	
	private ClickListener onClickListener;
	private int hash;
		
	public SelectableTabButton(GL10 gl, float width, float height, Color text_color, Color color, Color frame_color, String text, int tsize, ClickListener listener) {
		super("SelectableTabButton");
		panel = new PanelLabel(gl, width, height, text_color, color, frame_color, text, tsize);
		addChild(panel);
		selected = false;
		// The hash comes only from the constructor text, so setText does not change what the
		// listener receives.
		hash = text.hashCode();
		onClickListener = listener;
		panel.visibleshadow = false;
		enabled = true;
	}
	
	public void setText(GL10 gl,String text) {
		panel.setText(gl, text);
	}

	@Override
	public boolean Update(GL10 gl) {
		panel.visiblebox = !selected;
		return super.Update(gl);
	}

	@Override
	public boolean raiseClick(float cx, float cy) {
		if (enabled) {
			onClickListener.OnClick(hash);
			SoundManager.playSound(SoundManager.CLICK);
			return super.raiseClick(cx, cy);
		}
		return false;
	}

	@Override
	public int getHash() {
		return hash;
	}
	
}
