/*
 * Shows a horizontally scrolling shop grid of extras, two per column, lets the player equip or
 * unequip owned items and buy the others. Update builds the grid once, the first time it runs
 * after extrasLoaded is set, then refreshes button states and hides boxes that are off screen each
 * frame. raiseClick, raiseMove and raiseUp work together: a press starts a drag, a move of more
 * than 4 units turns it into a scroll, and a release without such a move becomes a tap on a grid
 * slot. Static fields hold the lock icons, both selection frames and the item count, so the static
 * select methods can move the frames from outside.
 */
package com.lanlelin.ui.controls.online;

import com.lanlelin.main.R;
import com.lanlelin.net.CommonManager;
import com.lanlelin.net.ExtraInfo;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.SlideForMore;
import com.lanlelin.ui.controls.images.ImageLoader;
import com.lanlelin.ui.controls.images.statics.ImgFromResources;
import com.lanlelin.ui.controls.ongame.Emblema;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.online.Opciones;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.SoundManager;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;
import com.lanlelin.ui.vubeph.VubephView;

import javax.microedition.khronos.opengles.GL10;

public class Tienda extends VubephDrawable2D {

	public static boolean extrasLoaded = false;
	/**
	 * Lock icon per laid-out item, indexed by grid slot. The array is sized to the whole list, so
	 * slots from visibles onward stay null. While the array is null the grid has not been built
	 * yet. A hidden lock marks an owned item.
	 */
	private static ImgFromResources[] blockedImg;
	private static RectBox selectedEmblema, selectedAdorno;
	private boolean drag = false;
	private float sx;
	/**
	 * Number of laid-out items; it sets both the grid positions and the right scroll limit.
	 */
	private static int visibles = 0;
	private VubephDrawable2D scroll = new VubephDrawable2D("scroll");
	private boolean click;
	private SlideForMore slideLeft, slideRight;

	/**
	 * Column is index / 2 and row is index % 2, offset by -20 to frame the 300x410 box. Index 3
	 * gives (330, 615). Index -1 gives (-20, -655), which is above the grid and so hides the
	 * frame.
	 */
	public static void selectEmblema(int index) {
		if (selectedEmblema != null) {
			selectedEmblema.set(index / 2 * 350 - 20, index % 2 * 635 - 20);
		}
	}

	/**
	 * Marks the item with this id as the equipped one of its kind, clears every other item of that
	 * kind, and moves that kind's frame to its slot.
	 */
	public static void set(String eid) {
		for (int i = 0; i < ExtraInfo.list.size(); i++) {
			ExtraInfo ei = ExtraInfo.list.get(i);
			if (ei.id.equals(eid)) {

				for (int j = 0; j < ExtraInfo.list.size(); j++) {
					ExtraInfo ej = ExtraInfo.list.get(j);
					if (ej.kind.equals(ei.kind)) {
						ej.set = false;
					}
				}
				ei.set = true;
				if (ei.kind.equals("E")) {
					Tienda.selectEmblema(ei.index);
				} else {
					Tienda.selectAdorno(ei.index);
				}
			}
		}

	}

	public static void selectAdorno(int index) {
		if (selectedAdorno != null) {
			selectedAdorno.set(index / 2 * 350 - 20, index % 2 * 635 - 20);
		}
	}

	public Tienda(GL10 gl) {
		super("Tienda");
		super.addChild(scroll);
		scroll.set(50, 0);

		// A white 340x450 box with a black 320x430 box inset by 10 draws a 10-unit white outline
		// around a slot.
		Tienda.selectedEmblema = new RectBox(340, 450, 0xFFFFFF);
		selectedEmblema.setY(-20);

		RectBox innerSelBox = new RectBox(320, 430, 0);
		innerSelBox.set(10, 10);
		selectedEmblema.addChild(innerSelBox);
		scroll.addChild(selectedEmblema);

		Tienda.selectedAdorno = new RectBox(340, 450, 0xFFFFFF);
		selectedAdorno.setY(-20);

		RectBox innerSelBox1 = new RectBox(320, 430, 0);
		innerSelBox1.set(10, 10);
		selectedAdorno.addChild(innerSelBox1);
		scroll.addChild(selectedAdorno);

		this.slideLeft = new SlideForMore(100, 1350, 3);

		this.slideRight = new SlideForMore(100, 1350, 4);
		slideRight.setX(850);

		slideLeft.visible = false;
		addChild(slideLeft);
		addChild(slideRight);

		// Starts both frames off the grid until layout or set picks a slot.
		selectEmblema(-1);
		selectAdorno(-1);
	}

	/**
	 * Builds one box per item that is visible or owned, placing them in slot order. An emblem
	 * shows its image. Any other kind shows the player's own picture with the item drawn over it
	 * at 2.8 scale. Unowned items get a medal button or a buy button. Equipped items get the
	 * matching frame.
	 */
	private void layout(GL10 gl) {

		Tienda.blockedImg = new ImgFromResources[ExtraInfo.list.size()];
		visibles = 0;

		for (int i = 0; i < ExtraInfo.list.size(); i++) {
			ExtraInfo ei = ExtraInfo.list.get(i);

			if (ei.visible || ei.owned) {
				RectBox box = new RectBox(300, 410, 0xAAAAAA);

				Tienda.blockedImg[visibles] = new ImgFromResources(gl,
						R.drawable.locked, 100, 100);
				ei.blocked = Tienda.blockedImg[visibles];

				if (ei.kind.equals("E")) {
					Emblema img = new Emblema(gl, ei.id, 290, 290);
					img.set(5, 5);

					box.addChild(img);

				} else {

					ImageLoader selfImg = new ImageLoader(gl, 140, 140);
					selfImg.Load(ImageLoader.getUrlById(ServerLink.id));
					selfImg.set(80, 80);

					ImageLoader adorno = new ImageLoader(gl, ei.url, 2.8f);
					adorno.setX(80 + ei.x * 2.8f);
					adorno.setY(80 + ei.y * 2.8f);

					box.addChild(selfImg);
					box.addChild(adorno);

				}

				TextField text = new TextField();
				text.init(gl, ei.nombre, Color.Black(), 33, 300);
				text.centerPivot();
				text.set(155, 332);
				box.addChild(text);

				TextField text2 = new TextField();
				text2.init(gl, ei.tipo, Color.Black(), 29, 300);
				text2.centerPivot();
				text2.set(155, 374);
				box.addChild(text2);

				if (!ei.owned) {

					if (ei.medallas > 0) {
						BasicButton btnMedallas = new BasicButton(gl, 300,
								100, R.drawable.medalla, 50, 50, 15, ei.medallas
										+ "", 45, ei);
						box.addChild(btnMedallas);
						btnMedallas.set(0, 430);
						ei.button = btnMedallas;
						// Strictly greater than the price, so a balance equal to the price leaves
						// the button disabled.
						btnMedallas.enabled = Root.saldo > ei.medallas;

						if (ei.puntos > 0) {
							TextField text3 = new TextField();
							text3.init(gl, "> " + ei.puntos + " pts.",
									Color.White(), 35, 300);
							text3.centerPivot();
							text3.set(155, 125);
							btnMedallas.addChild(text3);
						}
					} else if (ei.fbcredits > 0) {
						BasicButton btnBuy = new BasicButton(gl, 300, 100,
								res(R.string.ShopBuy), 45, ei);
						box.addChild(btnBuy);
						btnBuy.set(0, 430);
						ei.button = btnBuy;
					}
				} else {

					Tienda.blockedImg[visibles].visible = false;
				}

				Tienda.blockedImg[visibles].set(190, 190);
				box.addChild(Tienda.blockedImg[visibles]);

				box.set(visibles / 2 * 350, visibles % 2 * 635);
				scroll.addChild(box);

				// The grid slot is stored so set() can find the box later.
				ei.index = visibles;
				if (ei.set) {
					if (ei.kind.equals("E")) {
						Tienda.selectEmblema(ei.index);
					} else {
						Tienda.selectAdorno(ei.index);
					}
				}
				visibles++;
			}
		}
	}

	/**
	 * Recomputes each button every frame. Medal buttons follow the balance. Others stay disabled
	 * until Opciones.timeout passes, which buy() pushes 5 seconds ahead.
	 */
	public void UpdateButtons() {

		long now = System.currentTimeMillis();

		for (int i = 0; i < ExtraInfo.list.size(); i++) {
			ExtraInfo ei = ExtraInfo.list.get(i);

			if (ei.button != null) {

				if (ei.medallas > 0) {
					ei.button.enabled = Root.saldo > ei.medallas;
				} else {
					ei.button.enabled = Opciones.timeout < now;
				}

				if (ei.owned) {
					ei.button.visible = false;
					ei.blocked.visible = false;
				}
			}
		}
	}

	@Override
	public boolean Update(GL10 gl) {

		// Runs only once, because layout assigns blockedImg.
		if (extrasLoaded && Tienda.blockedImg == null) {
			layout(gl);
		}

		UpdateButtons();

		scroll.visible = (Root.current == Opciones.getSingleton() && Root.last == null);

		if (scroll.visible) {
			// Culling covers every scroll child, including both frames. A child is shown while its
			// screen x is in the range from -width (exclusive) to VWidth - 50.
			for (int i = 0; i < scroll.numChildren; i++) {
				VubephDrawable2D child = (VubephDrawable2D) scroll.children[i];
				float pos = child.getX() + scroll.getX();
				child.visible = (pos > -child.width && pos <= VubephRenderer.VWidth - 50);
			}
		}
		return false;
	}

	@Override
	public boolean raiseClick(float x, float y) {
		// Touches at y 1400 or below are left to other controls.
		if (y < 1400) {
			drag = true;
			sx = x;
			click = true;
			return true;
		}
		return false;
	}

	@Override
	public boolean raiseMove(float x, float y) {
		if (drag) {

			if (Math.abs(sx - x) > 4) {
				click = false;
			}

			// The scroll follows the finger, limited to 50 on the left and -visibles * 175 + 950
			// on the right. With 10 items the limit is -800. Each slide hint shows only when the
			// scroll can still move that way.
			float new_x = scroll.getX() - (sx - x);

			if (new_x >= 50) {
				new_x = 50;
				slideLeft.visible = false;
			} else {
				slideLeft.visible = true;
			}

			if (new_x <= -visibles * 175 + 950) {
				new_x = -visibles * 175 + 950;
				slideRight.visible = false;
			} else {
				slideRight.visible = true;
			}

			sx = x;
			scroll.setX(new_x);
			return true;
		}
		return false;
	}

	/**
	 * Blocks the buy buttons for 5 seconds and queues the purchase on the activity's handler
	 * instead of running it inside the touch callback.
	 */
	private void buy(final String item) {
		Opciones.timeout = System.currentTimeMillis() + 5000;
		VubephView.activity.mHandler.post(new Runnable() {
			@Override
			public void run() {
				VubephView.activity.buyItem(item);
			}
		});
	}

	@Override
	public boolean raiseUp(float x, float y) {
		drag = false;
		if (click) {
			click = false;

			// Maps the tap to a slot. With the scroll at 50, x = 520 gives round(350 / 350) =
			// column 1, which is slot 2, or slot 3 when y is 670 or more.
			int val = Math.round((x - scroll.getX() - 120) / 350);

			val *= 2;

			if (y >= 670) {
				val++;
			}

			// Items are only laid out once the extras have been loaded
			if (Tienda.blockedImg != null && val < Tienda.blockedImg.length && Tienda.blockedImg[val] != null) {

				// A hidden lock means the item is owned, so the tap toggles whether it is equipped
				// and reports the change. An id with a leading "-" reports removal.
				if (!Tienda.blockedImg[val].visible) {

					boolean emblema = true;
					for (int i = 0; i < ExtraInfo.list.size(); i++) {
						ExtraInfo ei = ExtraInfo.list.get(i);

						if (ei.blocked != Tienda.blockedImg[val]) {
							continue;
						}

						SoundManager.playSound(SoundManager.CLICK2);

						if (ei.kind.equals("E")) {

							if (ei.set) {
								Tienda.selectEmblema(-1);
								ei.set = false;
								CommonManager.setExtraItem("-" + ei.id);
							} else {
								Tienda.selectEmblema(val);
								ei.set = true;
								CommonManager.setExtraItem(ei.id);
							}

						} else {

							emblema = false;

							if (ei.set) {
								Tienda.selectAdorno(-1);
								ei.set = false;
								CommonManager.setExtraItem("-" + ei.id);
							} else {
								Tienda.selectAdorno(val);
								ei.set = true;
								CommonManager.setExtraItem(ei.id);
							}
						}
						break;
					}

					// Keeps at most one item of the tapped kind equipped.
					for (int i = 0; i < ExtraInfo.list.size(); i++) {
						ExtraInfo ei = ExtraInfo.list.get(i);

						if (ei.blocked != Tienda.blockedImg[val]) {

							if (ei.kind.equals("E") ? emblema : !emblema) {
								ei.set = false;
							}
						}
					}

				} else {

					// A visible lock means the item is not owned, so the tap tries to buy it.
					for (int i = 0; i < ExtraInfo.list.size(); i++) {
						ExtraInfo ei = ExtraInfo.list.get(i);

						if (ei.blocked == Tienda.blockedImg[val]) {

							// Medal items need the balance to cover the price and more points than
							// the item asks. The balance is reduced locally right before the
							// request. Unaffordable medal items reach the else branch and do
							// nothing there.
							if (ei.medallas > 0 && ei.medallas <= Root.saldo) {
								if (ei.puntos < ServerLink.puntos) {
									// Charged before the request, as in Temas, so the server's
									// new balance is not charged again if it comes back first.
									Root.setMedallas(Root.saldo - ei.medallas);
									CommonManager.buyAdorno(ei.id);
									SoundManager.playSound(SoundManager.CLICK2);
									SoundManager.playSound(SoundManager.COIN_REMOVE);

									UpdateButtons();
									return false;
								}
							} else {
								if (ei.medallas <= 0) {
									// Items without a medal price go through the paid purchase
									// flow.
									buy(ei.id);
								}
							}
						}
					}
				}
				return false;
			}
		}
		return false;
	}

}
