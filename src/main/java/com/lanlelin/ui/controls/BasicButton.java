package com.lanlelin.ui.controls;

import com.lanlelin.ui.controls.images.ImageLoader;
import com.lanlelin.ui.controls.images.statics.ImgFromResources;
import com.lanlelin.ui.controls.primitives.Box;
import com.lanlelin.ui.controls.primitives.DropShadow;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.SoundManager;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * Pressable button of a fixed size. Boxa is the normal face and boxb the pressed face mixed
 * halfway toward white. The content (text, icon or a caller's drawable) sits in innerContainer,
 * which lies at 0,0 over the whole button, so its children are placed in button coordinates.
 */
public class BasicButton extends VubephDrawable2D implements ClickTarget {

	private static int lastHash = 0x10000;
	private static final int defaultColor = 0xcccccc;

	public Box boxa;
	private Box boxb;
	private RectBox disabledBox;
	private RectBox flash;

	public VubephDrawable2D innerContainer;
	public TextField text;
	private VubephDrawable2D icon;

	public boolean enabled;
	// Press time while the pressed face is shown, then 0.
	public long release;
	// Time the listener was called, while further presses are locked out, then 0.
	public long timeout;

	private ClickListener listener;
	private int hash;

	private float fixedWidth;
	private float fixedHeight;

	private String newText;
	private boolean textFlag = false;
	private ImageLoader newIcon;
	private int flashColor;
	private boolean flashOn = false;
	private boolean flashFlag = false;

	public BasicButton(float width, float height, ClickListener _listener) {
		super("BasicButton");
		init(width, height, defaultColor, _listener);
	}

	public BasicButton(GL10 gl, float width, float height, String _text, ClickListener _listener) {
		super("BasicButton");
		init(width, height, defaultColor, _listener);
		initText(gl, _text, 60);
		text.set((width-text.getW())*0.5f, (height-text.getH())*0.5f);
	}

	public BasicButton(GL10 gl, float width, float height, String _text, int tsize, ClickListener _listener) {
		super("BasicButton");
		init(width, height, defaultColor, _listener);
		initText(gl, _text, tsize);
		text.set((width-text.getW())*0.5f, (height-text.getH())*0.5f);
	}

	public BasicButton(GL10 gl, float width, float height, int drawable, float imgw, float imgh, ClickListener _listener) {
		super("BasicButton");
		init(width, height, defaultColor, _listener);
		initIcon(gl, drawable, imgw, imgh);
		icon.set((width-imgw)*0.5f, (height-imgh)*0.5f);
	}

	public BasicButton(GL10 gl, float width, float height, int drawable, float imgw, float imgh, ClickListener _listener, int _color) {
		super("BasicButton");
		init(width, height, _color, _listener);
		initIcon(gl, drawable, imgw, imgh);
		icon.set((width-imgw)*0.5f, (height-imgh)*0.5f);
	}

	/**
	 * Icon, margin and label side by side, centred together as one row.
	 */
	public BasicButton(GL10 gl, float width, float height, int drawable, float imgw, float imgh, float margin, String _text, int tsize, ClickListener _listener) {
		super("BasicButton");
		init(width, height, defaultColor, _listener);
		initIcon(gl, drawable, imgw, imgh);
		initText(gl, _text, tsize);
		float left = (width-(imgw+margin+text.getW()))*0.5f;
		icon.set(left, (height-imgh)*0.5f);
		text.set(left+imgw+margin, (height-text.getH())*0.5f);
	}

	public BasicButton(GL10 gl, float width, float height, VubephDrawable2D inner, ClickListener _listener) {
		super("BasicButton");
		init(width, height, defaultColor, _listener);
		innerContainer.addChild(inner);
		inner.set((width-inner.getW())*0.5f+inner.getPX(), (height-inner.getH())*0.5f+inner.getPY());
	}

	private void init(float w, float h, int color, ClickListener _listener) {
		// Set before any child is added, because sizeUpdated restores them.
		fixedWidth = w;
		fixedHeight = h;
		width = w;
		height = h;
		listener = _listener;
		enabled = true;
		release = 0;
		timeout = 0;
		// Unique per button, and far from small codes such as the joiner indexes 0..3 that share
		// a listener with buttons.
		hash = ++lastHash;

		DropShadow shadow = new DropShadow(w, h, 3);
		addChild(shadow);

		boxa = new Box(w, h, color, 1, 0.85f);
		addChild(boxa);

		boxb = new Box(w, h, Color.Mix(color, 0xffffff, 0.5f).toInt());
		addChild(boxb);
		boxb.visible = false;

		innerContainer = new VubephDrawable2D("innerContainer");
		addChild(innerContainer);

		// Not a child: Completed draws it over everything while disabled.
		disabledBox = new RectBox(w, h, 0, 0.5f, 1);
	}

	private void initText(GL10 gl, String _text, int tsize) {
		text = new TextField();
		text.setBorder(Color.Black());
		text.init(gl, _text, Color.White(), tsize);
		innerContainer.addChild(text);
	}

	private void initIcon(GL10 gl, int drawable, float imgw, float imgh) {
		icon = new ImgFromResources(gl, drawable, imgw, imgh);
		innerContainer.addChild(icon);
	}

	/**
	 * Children growing the button (a long text, the pressed offset, a caller's extra child) would
	 * change getW and getH, so the size is put back before passing the change up.
	 */
	@Override
	protected void sizeUpdated() {
		width = fixedWidth;
		height = fixedHeight;
		super.sizeUpdated();
	}

	@Override
	public int getHash() {
		return hash;
	}

	public void setHash(int _hash) {
		hash = _hash;
	}

	/**
	 * The setters below only record the change: Update applies it, because they are also called
	 * from the network thread and the scene tree is only changed from the GL thread.
	 */
	public void setText(String _text) {
		newText = _text;
		textFlag = true;
	}

	/**
	 * The new icon is placed by the caller, in button coordinates.
	 */
	public void ReplaceIcon(ImageLoader _icon) {
		newIcon = _icon;
	}

	/**
	 * Blinks an inner box of the given colour, 35% mixed toward white, over the normal face. A new
	 * call replaces the colour.
	 */
	public void showFlash(int color) {
		flashColor = color;
		flashOn = true;
		flashFlag = true;
	}

	public void hideFlash() {
		flashOn = false;
		flashFlag = true;
	}

	@Override
	public boolean Update(GL10 gl) {
		boolean ret = false;

		if (textFlag) {
			textFlag = false;
			text.setText(gl, newText);
			text.set((width-text.getW())*0.5f, (height-text.getH())*0.5f);
		}

		if (newIcon != null) {
			if (icon != null) innerContainer.removeChild(icon);
			icon = newIcon;
			newIcon = null;
			innerContainer.addChild(icon);
		}

		// The flash hangs on boxa, so it is hidden with the normal face while pressed.
		if (flashFlag) {
			flashFlag = false;
			if (flash != null) {
				boxa.removeChild(flash);
				flash = null;
			}
			if (flashOn) {
				flash = new RectBox(width-14, height-14, Color.Mix(Color.White(), Color.FromInt(flashColor), 0.35f).toInt());
				flash.set(6, 6);
				boxa.addChild(flash);
			}
		}

		if (flash != null)
			flash.visible = (System.currentTimeMillis()%800<400);

		long now = System.currentTimeMillis();
		// A non-zero release marks a pending press from raiseClick.
		if (release != 0) {
			// Fire the click once the pressed state has been shown briefly
			if (now-release>120) {
				boxa.visible = true;
				boxb.visible = false;
				// Undoes the +4,+4 offset applied to the content when the press began.
				innerContainer.setRelative(-4, -4);
				release = 0;
				timeout = now;

				// The hash is read now, so a setHash after the press is what the listener gets.
				// A button disabled during the press does not call its listener.
				if (enabled) listener.OnClick(getHash());
			}
			ret = true;
		}
		// After the click, presses stay locked out as long as the press was shown.
		else if (timeout != 0) {
			if (now-timeout>120) timeout = 0;
			ret = true;
		}

		return ret;
	}

	/**
	 * An enabled button that is neither pressed nor locked shows the pressed face and defers the
	 * listener call to Update. A hit is always consumed, even by a disabled button.
	 */
	@Override
	public boolean raiseClick(float cx, float cy) {
		if (enabled && release == 0 && timeout == 0) {
			SoundManager.playSound(SoundManager.CLICK);
			boxa.visible = false;
			boxb.visible = true;
			innerContainer.setRelative(4, 4);
			release = System.currentTimeMillis();
		}
		return true;
	}

	@Override
	public void Completed(GL10 gl) {
		super.Completed(gl);
		if (!enabled) {
			gl.glPushMatrix();
			disabledBox.Draw(gl);
			gl.glPopMatrix();
		}
	}
}
