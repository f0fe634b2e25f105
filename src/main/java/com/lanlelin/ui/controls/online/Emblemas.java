/*
 * Shows a horizontally draggable strip of emblem cards, one per entry in the unlock table, with a
 * lock image over every card past the highest unlocked index, and under it a panel describing what
 * the next emblem needs. The static setters store the chosen emblem and the unlock progress, and
 * setDelock raises a flag. On the next Update the panel is rebuilt from the table entry after the
 * unlocked one, with a medal-priced buy button and a request button. Touch handlers scroll the
 * strip, tell a tap from a drag, and map a tap's x to a card index.
 */
package com.lanlelin.ui.controls.online;

import com.lanlelin.main.R;
import com.lanlelin.net.CommonManager;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.SlideForMore;
import com.lanlelin.ui.controls.images.statics.ImgFromResources;
import com.lanlelin.ui.controls.ongame.Emblema;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.online.Opciones;
import com.lanlelin.ui.screens.online.PublishEntry;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.SoundManager;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import java.security.SecureRandom;

import javax.microedition.khronos.opengles.GL10;

public class Emblemas extends VubephDrawable2D implements ClickListener

{
	/**
	 * Cards sit 350 apart and the frame starts 20 left of its card, so emblem 2 puts the frame at
	 * x 680. The index is stored even before the frame exists, and the constructor reapplies it.
	 */
	public static void setEmblema(int emblema)
	{
		if(selectedBox != null)selectedBox.setX(emblema * 350 - 20);
		selectedEmblem = emblema;
	}

	/**
	 * One unlock row: the display name, the item name used in text, the image base name used when
	 * publishing, the item drawable, how many items are required (objects) and the medal price
	 * (value).
	 */
	private static class delock
	{
		public delock(String name,String resName,String resUrl,int resId, int obj, int medals)
		{
			this.name = name;
			this.resName = resName;
			this.resUrl = resUrl;
			this.resourceItem = resId;
			this.objects = obj;
			this.value = medals;
		}
		public String name;
		public String resName;
		public String resUrl;
		public int resourceItem;
		public int objects;
		public int value;
	}
	
	/**
	 * Entry 0 is an empty placeholder so table indices match emblem indices. The panel always
	 * reads entry selectedEmblemDelock+1, so entry 0 is never shown as a target.
	 */
	public static delock[] delocks = new delock[]
			{ new delock("", "", "",0, 0, 0),

			new delock(res(R.string.EmblemName1), res(R.string.RewardName12),"crystalbasic",R.drawable.crystalbasic, 1, 25), 
			new delock(res(R.string.EmblemName2), res(R.string.RewardName12),"crystalbasic",R.drawable.crystalbasic, 2, 25), 
			new delock(res(R.string.EmblemName3), res(R.string.RewardName12),"crystalbasic",R.drawable.crystalbasic, 3, 25), 
			new delock(res(R.string.EmblemName4), res(R.string.RewardName13),"crystalstar",R.drawable.crystalstar, 1, 100), 
			new delock(res(R.string.EmblemName5), res(R.string.RewardName13),"crystalstar",R.drawable.crystalstar, 2, 100), 
			new delock(res(R.string.EmblemName6), res(R.string.RewardName13),"crystalstar",R.drawable.crystalstar, 3, 100), 
			new delock(res(R.string.EmblemName7), res(R.string.RewardName13),"crystalstar",R.drawable.crystalstar, 5, 100), 
			new delock(res(R.string.EmblemName8), res(R.string.RewardName14),"crystaldark",R.drawable.crystaldark, 3, 150), 
			new delock(res(R.string.EmblemName9), res(R.string.RewardName14),"crystaldark",R.drawable.crystaldark, 3, 150), 
			new delock(res(R.string.EmblemName10), res(R.string.RewardName14),"crystaldark",R.drawable.crystaldark, 4, 150), 
			new delock(res(R.string.EmblemName11), res(R.string.RewardName14),"crystaldark",R.drawable.crystaldark, 5, 150), 
			new delock(res(R.string.EmblemName12), res(R.string.RewardName15),"crystalgolden",R.drawable.crystalgolden, 3, 375), 
			new delock(res(R.string.EmblemName13), res(R.string.RewardName15),"crystalgolden",R.drawable.crystalgolden, 4, 375), 
			new delock(res(R.string.EmblemName14), res(R.string.RewardName15),"crystalgolden",R.drawable.crystalgolden, 5, 375), 
			new delock(res(R.string.EmblemName15), res(R.string.RewardName15),"crystalgolden",R.drawable.crystalgolden, 6, 375) 
			
		};

	/**
	 * Expects blockedImg to have been filled by the constructor. Cards above the selected index
	 * stay locked, so selected 3 unlocks cards 0 through 3. The panel rebuild waits for Update,
	 * which has the GL context.
	 */
	public static void setDelock(int selected, int items)
	{
		selectedEmblemDelock = selected;
		currentItems = items;
		for(int i = 0;i < blockedImg.length;i++)
		{
			blockedImg[i].visible = (i > selectedEmblemDelock);
		}
		setDelockFlag = true;
	}

	/**
	 * Raised by setDelock. While it is set, Update rebuilds the unlock panel.
	 */
	private static boolean setDelockFlag = false;

	private static final SecureRandom tokenRandom = new SecureRandom();

	/**
	 * Items of the next emblem the player already holds; item slots at this index or above get a
	 * lock overlay.
	 */
	public static int currentItems = 0;
	public static int selectedEmblem = 0;
	/**
	 * Highest unlocked emblem index.
	 */
	public static int selectedEmblemDelock = 0;

	
	/**
	 * Static so the lock images outlive an instance; the constructor only creates the missing ones
	 * and setDelock toggles their visibility.
	 */
	private static ImgFromResources[] blockedImg;
	/**
	 * Static so the static setEmblema can move it.
	 */
	private static RectBox selectedBox;
	
	/**
	 * True from touch down until the pointer moves more than 4 units; raiseUp only selects a card
	 * while it is still true.
	 */
	private boolean click;
	
	private BasicButton btnBuy;
	private BasicButton btnPedir;
	
	/**
	 * Built in Update for the next emblem and handed to the publish screen when flagPedir fires.
	 */
	private String giftToken,publishImg,publishCaption,publishText,publishLink;
	
	/**
	 * Last pointer x seen during a drag, used to compute each move's delta.
	 */
	private float sx;
	
	private boolean drag = false,flagPedir = false;
	/**
	 * scroll holds the selection frame and the cards; unlocker holds the panel that Update
	 * rebuilds.
	 */
	private VubephDrawable2D scroll = new VubephDrawable2D("scroll"),unlocker;
	private SlideForMore slideLeft,slideRight;

	
	
	
	public Emblemas(GL10 gl) 
	{
		super("Emblemas");
		
		addChild(scroll);
		scroll.set(50, 25);

		// A 320 black box inset 10 inside a 340 white box leaves a 10-unit white border. At 340
		// wide, the frame reaches 20 past each side of a 300 card.
		selectedBox = new RectBox(340f, 340f, 0xFFFFFF);
		selectedBox.setY(-20);
		
		RectBox innerSelBox = new RectBox(320, 320, 0);
		innerSelBox.set(10, 10);
		selectedBox.addChild(innerSelBox);
		scroll.addChild(selectedBox);
		
		if(blockedImg == null)blockedImg = new ImgFromResources[delocks.length];
		for(int i = 0;i < delocks.length;i++)
		{
			RectBox box = new RectBox(300,300,0xAAAAAA);
			Emblema img = new Emblema(gl,i,290f,290f); 
			img.set(5, 5);
			if(blockedImg[i] == null)blockedImg[i] = new ImgFromResources(gl,R.drawable.locked,290f,290f);
			img.addChild(blockedImg[i]);
			box.addChild(img);
			// Card i sits at x i*350 inside the strip, and the strip itself starts at x 50.
			box.set(i*350, 0);
			scroll.addChild(box);
		}
		
		slideLeft = new SlideForMore(100,350, 3);
		slideRight = new SlideForMore(100,350, 4);
		slideRight.setX(850f);
		// The strip starts at its left bound of 50, so there is nothing to reveal on the left yet.
		slideLeft.visible = false;
		addChild(slideLeft);
		addChild(slideRight);
		setEmblema(selectedEmblem);
		
		unlocker = new VubephDrawable2D("unlocker");
		addChild(unlocker);
		
	}

	@Override
	public boolean Update(GL10 gl) 
	{
		// The strip shows only while the options screen is current and Root.last is null.
		scroll.visible = Root.current == Opciones.getSingleton() && Root.last == null;
        
		if(scroll.visible)
		{
			// Hides each strip child whose screen x (its own x plus the strip's x) lies outside
			// the range from minus its width to VWidth-50.
			for(int i = 0;i < scroll.numChildren;i++)
			{
				VubephDrawable2D child = (VubephDrawable2D) scroll.children[i];
				float pos = child.getX() + scroll.getX();		
				child.visible = (pos > -child.width && pos <= VubephRenderer.VWidth - 50f);
			}
		}
        
		if(setDelockFlag)
		{
			// dl is the first emblem that is still locked.
			int dl = selectedEmblemDelock+1;
			unlocker.removeCascade(gl);
			
			// Everything is unlocked. For example, selectedEmblemDelock 15 gives dl 16, which
			// equals the table length.
			if(dl >= delocks.length)
			{
				TextField text = new TextField();
				text.init(gl,res(R.string.EmblemUnblockComplete),Color.White(),50f);
				text.setX(480-text.width*0.5f);
				unlocker.addChild(text);
				unlocker.set(25,420);
				return true;
			}
			
			TextField text = new TextField();
			text.init(gl,res(R.string.EmblemUnblockText2) + " " + delocks[dl].objects + " " + delocks[dl].resName + ".",Color.White(),48f);
			
			TextField text2 = new TextField();
			String dname = delocks[dl].name;
			// A name longer than 20 characters starts on its own line under the title.
			if(dname.length() > 20) dname = "\n" + dname;
			text2.init(gl,res(R.string.ThemeUnblockText1) + " " + dname,Color.White(),65f);
			text.setY((text2.height) + 20);
			
			text.setX(475-text.width*0.5f);
			text2.setX(480-text2.width*0.5f);
			
			
			unlocker.addChild(text);
			unlocker.addChild(text2);
			unlocker.set(25,400);
			setDelockFlag = false;
			// Item slots are 150 apart and centred near x 450. With 3 objects, x0 is 300 and the
			// frame is 460 wide at x 220, so the icons land at 240, 390 and 540.
			float x0 = 450-(delocks[dl].objects-1)*75,x;
			RectBox bframe = new RectBox(160 + (delocks[dl].objects-1)*150,140f,0xBBBBBB);
			bframe.set(x0-80,270);
			unlocker.addChild(bframe);
			
			for(int i = 0;i < delocks[dl].objects;i++)
			{
				x = (150 * i) + x0 - 60;
				VubephDrawable2D b = new VubephDrawable2D("");
				b.set(x,bframe.getY()+10);
				unlocker.addChild(b);
				ImgFromResources img = new ImgFromResources(gl,delocks[dl].resourceItem,120,120);
				b.addChild(img);
				// With currentItems 1 of 3 required, the second and third icons get a lock.
				if(i >= currentItems) {
					ImgFromResources lkd = new ImgFromResources(gl,R.drawable.locked,120,120);
					b.addChild(lkd);
				}
			}
			
			btnBuy = new BasicButton(gl,   650, 140, R.drawable.medalla,75,75,  20f,delocks[dl].value + " " + res(R.string.ThemeUnblockMedals),60,this);
			btnPedir = new BasicButton(gl, 800, 140, R.drawable.icon_fb,70,70,  20f,res(R.string.ThemeUnblockFB),60,this);
			btnBuy.set(125,445);
			btnPedir.set(50,620);
			unlocker.addChild(btnBuy);
			unlocker.addChild(btnPedir);
			
			publishImg = delocks[dl].resUrl;
			
			publishCaption = ServerLink.username + " " + res(R.string.ThemesEmblemNeedsTitle) + "\n" + delocks[dl].resName;
			
			publishText = res(R.string.ThemesEmblemNeedsBody);
			// Fills the placeholders _0, _1 and _2 with the username, the item name and the emblem
			// name.
			if(publishText.contains("_0"))
				publishText = publishText.replace("_0", ServerLink.username);
			if(publishText.contains("_1"))
				publishText = publishText.replace("_1", delocks[dl].resName);
			if(publishText.contains("_2"))
				publishText = publishText.replace("_2", delocks[dl].name);
			
			// The token starts with "E", then a letter for dl (dl 1 gives 'A'), then 10 random
			// letters from A to Q, because nextInt(17) returns 0 through 16.
			giftToken = "E";
			giftToken += Character.toString((char)(dl + 65 - 1));
			
			for(int i = 0;i < 10;i++)
				giftToken += Character.toString((char)(65 + tokenRandom.nextInt(17)));
			
			publishLink = "https://apps.facebook.com/example-app/index.php?lxpgift=" + ServerLink.id + "_" + giftToken;
			return true;
		}
		else
		{
			// Re-evaluated every frame, so the buy button is enabled only while the medal balance
			// covers the price.
			if(btnBuy != null)
			{
				int dl = selectedEmblemDelock + 1;
				btnBuy.enabled = (delocks[dl].value <= Root.saldo);
			}
			if(btnPedir != null)
			{
				btnPedir.enabled = ServerLink.allowGift;
			}
			// OnClick only raises the flag; the publish screen is opened here because its
			// constructor needs gl.
			if(flagPedir)
			{
				flagPedir = false;
				PublishEntry pe = new PublishEntry(gl, "rewards/" + publishImg + ".png", publishCaption, publishText, Opciones.getSingleton());
				pe.link = publishLink;
				pe.giftToken = giftToken;
				Root.setScreen(pe, true);
			}

		}

		return false;

	}

	@Override
	public boolean raiseClick(float cx, float cy) 
	{
		// A touch at y 450 or lower on the screen is not consumed, so the panel buttons below the
		// strip receive it.
		if(cy < 450)
		{
			drag = true;
			sx = cx;
			click = true;
		}
		else return false;
		return true;
	}

	@Override
	public boolean raiseMove(float cx, float cy) 
	{
		if(drag)
		{
			if(Math.abs(sx - cx) > 4)click = false;
			
			// Shifts the strip by the pointer delta and clamps it between 50 and
			// -(length*350)+950; with 16 entries that lower bound is -4650. Each arrow hides when
			// the strip reaches its bound.
			float new_x = scroll.getX() - (sx - cx);
			if(new_x >= 50)
			{
				new_x = 50;
				slideLeft.visible = false;
			}
			else
			{
				slideLeft.visible = true;
			}
			if(new_x <= -(delocks.length * 350)+950)
			{
				new_x = -(delocks.length * 350)+950;
				slideRight.visible = false;
			}
			else
			{
				slideRight.visible = true;
			}
			sx = cx;
			scroll.setX(new_x);
		}
		else return false;
		return true;
	}

	@Override
	public boolean raiseUp(float cx, float cy) 
	{
		drag = false;
		if(click)
		{
			click = false;
			// Maps the tap to a card index. With the strip at 50, a tap at cx 600 gives
			// round(430/350), which is 1.
			int val = Math.round((cx - scroll.getX() - 120) / 350);
			if(val < blockedImg.length)
			{
				if(blockedImg[val] != null)
				{
					// Only an unlocked card, whose lock image is hidden, can be selected; the
					// choice is also sent through CommonManager.
					if(!blockedImg[val].visible)
					{
						setEmblema(val);
						CommonManager.setEmblema(val);
						SoundManager.playSound(SoundManager.CLICK2);
					}
				}
			}
		}
		return false;
	}

	@Override
	public void OnClick(int code) 
	{
		if(btnBuy != null)
		{
			if(code == btnBuy.getHash())
			{
				// Disabled at once. The next Update re-enables it only if the lowered balance
				// still covers the price.
				btnBuy.enabled = false;
				int dl = selectedEmblemDelock + 1;
				// The balance is lowered locally before CommonManager.buyEmblemaItem is called.
				Root.setMedallas(Root.saldo - delocks[dl].value);
				CommonManager.buyEmblemaItem();
				SoundManager.playSound(SoundManager.COIN_REMOVE);
			}
		}
		if(btnPedir != null)
		{
			if(code == btnPedir.getHash())flagPedir = true;
		}
	}
}
