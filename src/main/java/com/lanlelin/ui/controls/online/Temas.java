/*
 * Draws a horizontally scrolling strip of twelve selectable color schemes and, below it, a panel
 * for unlocking the next locked one. setTema recolors the board and swaps the root background.
 * setDelock records unlock progress and raises a static flag, and Update rebuilds the panel on the
 * next frame. Touch handlers drag the strip and turn a short tap into a selection of an unlocked
 * entry. Button clicks either spend medals or ask Update to open a publish screen, which it builds
 * with the GL context that OnClick lacks.
 */
package com.lanlelin.ui.controls.online;

import com.lanlelin.main.R;
import com.lanlelin.net.CommonManager;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.SlideForMore;
import com.lanlelin.ui.controls.images.ImageLoader;
import com.lanlelin.ui.controls.images.statics.ImgFromResources;
import com.lanlelin.ui.controls.ongame.Ficha;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.online.Game;
import com.lanlelin.ui.screens.online.Opciones;
import com.lanlelin.ui.screens.online.PublishEntry;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.SoundManager;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import java.security.SecureRandom;

import javax.microedition.khronos.opengles.GL10;

public class Temas extends VubephDrawable2D implements ClickListener{

	/**
	 * Four board colors per entry, passed in this order to changeColors; the constructor also
	 * tints each thumbnail's four sample pieces from the row with the same index.
	 */
	public static int[][] colors={
			{0xE04040,0x50C040,0xE0E040, 0x30B0F0},
			{0xE04040,0x50C040,0xE0E040, 0x30B0F0},
			{0xE04040,0x50C040,0xE0E040, 0x30B0F0},
			{0xC52126,0x60B664,0xCCCC00, 0x405DC9},
			{0xEF8585,0x8FD285,0xE4E474, 0x7CC8EF},
			{0xD29CFE,0xFF66AA,0xAA44FF, 0xFFCCEE},
			{0xE90000,0x00C108,0xDAE800, 0x0070FF},
			{0xEC6040,0x49BC63,0xE3E353, 0x2370D4},
			{0x5B7481,0x9F9FDD,0xC8E1EE, 0x444481},
			{0xE12E3F,0x3AE030,0xE6ED3A, 0x2A429B},
			{0xEA8665,0xB2899D,0x953110, 0x5D3448},
			{0xD95C2B,0x81DD02,0xE9E056, 0x0070FF}
	};
	
	/**
	 * Background image per entry, parallel to colors; a null entry makes setTema fall back to
	 * Root.rootImg. Its length sets the thumbnail count and the scroll limits.
	 */
	public static String[] url={null,"https://assets.example/temas/texCasino.jpg","https://assets.example/temas/texSnowcrystals.jpg","https://assets.example/temas/texRetro.jpg","https://assets.example/temas/texILU.jpg","https://assets.example/temas/texILU.jpg","https://assets.example/temas/texSunnyday.jpg","https://assets.example/temas/texEstrellas.jpg","https://assets.example/temas/texEstrellas.jpg","https://assets.example/temas/tex4Colores.jpg","https://assets.example/temas/texAnotherWorld.jpg","https://assets.example/temas/texSummer.jpg"};
	
	private static class delock{
		public String name;
		public int resource;
		/**
		 * Reward name shown in the unlock text and the publish caption.
		 */
		public String resName;
		/**
		 * Base name of the reward image, published as rewards/<resUrl>.png.
		 */
		public String resUrl;
		public int resourceItem;
		/**
		 * How many reward items the unlock panel asks for and draws.
		 */
		public int objects;
		/**
		 * Medal price, compared with Root.saldo and deducted on purchase.
		 */
		public int value;
		
		public delock(String nam, int res, String resnam, String resurl, int resItem, int objs, int val) {
			name=nam;
			resource=res;
			resName=resnam;
			resUrl=resurl;
			resourceItem=resItem;
			objects=objs;
			value=val;
		}
	}
	
	/**
	 * Entry 0 is the default with empty text; entry n describes what unlocks thumbnail n and is
	 * read at selectedThemeDelock+1.
	 */
	public static delock[] delocks={
			new delock("",R.drawable.theme0,"","",0,0,0),
			new delock(res(R.string.ThemeName1),R.drawable.theme1,res(R.string.RewardName1),"dadonegro",R.drawable.dadonegro,3,75),
			new delock(res(R.string.ThemeName2),R.drawable.theme2,res(R.string.RewardName2),"coponieve",R.drawable.coponieve,3,100),
			new delock(res(R.string.ThemeName3),R.drawable.theme3,res(R.string.RewardName3),"invader",R.drawable.invader,3,175),
			new delock(res(R.string.ThemeName4),R.drawable.theme4y5,res(R.string.RewardName4),"heart",R.drawable.heart,4,150),
			new delock(res(R.string.ThemeName5),R.drawable.theme4y5,res(R.string.RewardName5),"ficharosa",R.drawable.ficharosa,4,200),
			new delock(res(R.string.ThemeName6),R.drawable.theme6,res(R.string.RewardName6),"sun",R.drawable.sun,3,300),
			new delock(res(R.string.ThemeName7),R.drawable.theme7y8,res(R.string.RewardName7),"moon",R.drawable.moon,4,300),
			new delock(res(R.string.ThemeName8),R.drawable.theme7y8,res(R.string.RewardName8),"fichaazul",R.drawable.fichaazul,5,250),
			new delock(res(R.string.ThemeName9),R.drawable.theme9,res(R.string.RewardName9),"dado4colores",R.drawable.dado4colores,5,300),
			new delock(res(R.string.ThemeName10),R.drawable.theme10,res(R.string.RewardName10),"meteorito",R.drawable.meteorito,5,400),
			new delock(res(R.string.ThemeName11),R.drawable.theme11,res(R.string.RewardName11),"dadoblanco",R.drawable.dadoblanco,5,500)
	};
	
	/**
	 * One lock overlay per thumbnail, kept static so setDelock can toggle them and later
	 * constructions reuse them.
	 */
	private static ImgFromResources[] blockedImg;
	public static int selectedTheme=0;
	/**
	 * Highest unlocked entry; every entry above it shows a lock.
	 */
	public static int selectedThemeDelock=0;
	/**
	 * Reward items already collected toward the next unlock.
	 */
	public static int currentItems=0;
	
	private VubephDrawable2D scroll;
	private VubephDrawable2D unlocker;
	private boolean drag=false;
	private boolean click;
	private float sx;
	// Where the touch went down; a drag is measured from here, however slow.
	private float startx;
	/**
	 * Static so the static setTema can move it.
	 */
	private static RectBox selectedBox;
	private SlideForMore slideLeft;
	private SlideForMore slideRight;

	/**
	 * Moves the highlight frame behind thumbnail i: i=2 puts it at x=680, 20 left of that box at
	 * 700, and its 340 width overhangs the 300 box by 20 each side. Board and background change
	 * only when i differs from the current choice, and i wraps by colors.length, so 13 applies
	 * entry 1.
	 */
	public static void setTema(int i){
		if (selectedBox!=null)
			selectedBox.setX(i*350-20);
		if (selectedTheme!=i){
			int colorIndex=i%colors.length;
			Game.getSingleton().board.changeColors(colors[colorIndex][0],colors[colorIndex][1],colors[colorIndex][2],colors[colorIndex][3]);
			if (url[colorIndex]!=null) {
				ImageLoader img=new ImageLoader(url[colorIndex],1700,1850);
				Root.Background(img);
			} else
				Root.Background(Root.rootImg);
			selectedTheme=colorIndex;
		}
	}
	
	/**
	 * Set by setDelock and consumed by Update, which rebuilds the unlock panel on its next call.
	 */
	private static boolean setDelockFlag=false;
	
	/**
	 * Needs blockedImg, created by the constructor. With themeDelock 3, overlays 4 to 11 stay
	 * visible and 0 to 3 are hidden.
	 */
	public static void setDelock(int themeDelock,int items){
		selectedThemeDelock=themeDelock;
		currentItems=items;
		for (int i=0; i<blockedImg.length; i++)
			blockedImg[i].visible=(i>selectedThemeDelock);
		setDelockFlag=true;
	}

	public Temas(GL10 gl){
		super("Temas");
		scroll=new VubephDrawable2D("scroll");
		addChild(scroll);
		scroll.set(50,25);
		selectedBox=new RectBox(340,340,0xFFFFFF);
		selectedBox.setY(-20);
		RectBox innerSelBox=new RectBox(320,320,0);
		innerSelBox.set(10,10);
		selectedBox.addChild(innerSelBox);
		scroll.addChild(selectedBox);
		if (blockedImg==null) blockedImg=new ImgFromResources[url.length];
		for (int i=0; i<url.length; i++){
			RectBox box=new RectBox(300,300,0xAAAAAA);
			ImgFromResources img=new ImgFromResources(gl,delocks[i%delocks.length].resource,290,290);
			img.set(5,5);
			for (int j=0; j<4; j++){
				Ficha ficha=new Ficha(gl,Color.FromInt(colors[i][j]));
				ficha.set(j*50+70,230);
				ficha.scale=1.1f;
				ficha.fixed=true;
				img.addChild(ficha);
			}
			// Created only when missing, so a second construction attaches the same overlay and
			// keeps its visibility.
			if (blockedImg[i]==null) blockedImg[i]=new ImgFromResources(gl,R.drawable.locked,290,290);
			img.addChild(blockedImg[i]);
			box.addChild(img);
			box.set(i*350,0);
			scroll.addChild(box);
		}
		// The left arrow starts hidden because the strip starts at its leftmost position.
		slideLeft=new SlideForMore(100,350,3);
		slideRight=new SlideForMore(100,350,4);
		slideRight.setX(850);
		slideLeft.visible=false;
		addChild(slideLeft);
		addChild(slideRight);
		// Called with the current choice, so it only positions the highlight and leaves board and
		// background as they are.
		setTema(selectedTheme);
		
		unlocker=new VubephDrawable2D("unlocker");
		addChild(unlocker);
	}
	
	private BasicButton btnBuy;
	private BasicButton btnPedir;

	private String publishLink;
	private String publishImg;
	private String publishCaption;
	private String publishText;
	private String giftToken;
	private boolean flagPedir=false;
	private static final SecureRandom tokenRandom=new SecureRandom();
	
	@Override
	public boolean Update(GL10 gl){
		// The strip is shown only while Opciones is the current screen and Root.last is null.
		scroll.visible=(Root.current==Opciones.getSingleton() && Root.last==null);
		if (scroll.visible) {
			// only show the thumbnails that are inside the visible area
			for (int i=0; i<scroll.numChildren; i++){
				VubephDrawable2D child=(VubephDrawable2D)scroll.children[i];
				float pos=child.getX()+scroll.getX();
				child.visible=(pos>-child.width && pos<=VubephRenderer.VWidth-50);
			}
		}
		if (setDelockFlag){
			// dl is the first locked entry; at or past the end of delocks everything is unlocked
			// and only a completion message is built.
			int dl=selectedThemeDelock+1;
			// Drops the previous panel so the rebuild does not stack on it.
			unlocker.removeCascade(gl);
			if (dl>=delocks.length){
				TextField text=new TextField();
				text.init(gl,res(R.string.ThemeUnblockComplete),Color.White(),50);
				text.setX(480-text.width*0.5f);
				unlocker.addChild(text);
				unlocker.set(25,420);
			} else {
				TextField text=new TextField();
				text.init(gl,res(R.string.ThemeUnblockText2)+" "+delocks[dl].objects+" "+delocks[dl].resName+".",Color.White(),50);
				TextField text2=new TextField();
				String dname=delocks[dl].name;
				// A name over 20 characters starts on its own line.
				if (dname.length()>20)
					dname="\n"+dname;
				text2.init(gl,res(R.string.ThemeUnblockText1)+" "+dname,Color.White(),65);
				text.setY(20+text2.height);
				text.setX(475-text.width*0.5f);
				text2.setX(480-text2.width*0.5f);
				unlocker.addChild(text);
				unlocker.addChild(text2);
				unlocker.set(25,400);
				setDelockFlag=false;
				// Centers the item row: with 3 objects x0 is 300, the frame is 460 wide from
				// x=220, and items sit at 240, 390 and 540.
				float x0=450-(delocks[dl].objects-1)*75;
				RectBox bframe=new RectBox((delocks[dl].objects-1)*150+160,140,0xBBBBBB);
				bframe.set(x0-80,270);
				unlocker.addChild(bframe);
				for (int i=0; i<delocks[dl].objects; i++){
					VubephDrawable2D item=new VubephDrawable2D("");
					item.set(i*150+x0-60,bframe.getY()+10);
					unlocker.addChild(item);
					ImgFromResources img=new ImgFromResources(gl,delocks[dl].resourceItem,120,120);
					item.addChild(img);
					// Items beyond the collected count get a lock overlay; with currentItems 1
					// only the first is shown open.
					if (i>=currentItems){
						ImgFromResources lkd=new ImgFromResources(gl,R.drawable.locked,120,120);
						item.addChild(lkd);
					}
				}
				btnBuy=new BasicButton(gl,650,140,R.drawable.medalla,75,75,20,delocks[dl].value+" "+res(R.string.ThemeUnblockMedals),60,this);
				btnPedir=new BasicButton(gl,800,140,R.drawable.icon_fb,70,70,20,res(R.string.ThemeUnblockFB),60,this);
				btnBuy.set(125,445);
				btnPedir.set(50,620);
				unlocker.addChild(btnBuy);
				unlocker.addChild(btnPedir);		
				
				// Prepares the publish entry now, so a later Pedir click only has to open it.
				publishImg=delocks[dl].resUrl;
				publishCaption=ServerLink.username+" "+res(R.string.ThemesEmblemNeedsTitle)+" "+delocks[dl].resName;
				publishText=res(R.string.ThemesEmblemNeedsBody);
				// Placeholders _0, _1 and _2 become the username, reward name and entry name.
				if (publishText.contains("_0"))
					publishText=publishText.replace("_0", ServerLink.username);
				if (publishText.contains("_1"))
					publishText=publishText.replace("_1", delocks[dl].resName);
				if (publishText.contains("_2"))
					publishText=publishText.replace("_2", delocks[dl].name);				
				// "T", then one letter for the entry (dl=1 gives A, dl=3 gives C), then ten random
				// letters from A to Q.
				giftToken="T";
				giftToken+=Character.toString((char)(dl+'A'-1));
				for (int j=0; j<10; j++)
					giftToken+=Character.toString((char)(tokenRandom.nextInt(17)+'A'));
				// The link carries the user id and the token, joined by an underscore.
				publishLink="https://apps.example/boardgame/index.php?lxpgift="+ServerLink.id+"_"+giftToken; 
			}
			// Returns true only on the frame that rebuilt the panel.
			return true;
		} else {
			if (btnBuy!=null){
				int dl=selectedThemeDelock+1;
				// Re-evaluated every frame, so the buy button follows the medal balance.
				btnBuy.enabled=delocks[dl].value<=Root.saldo;
			}
			if (btnPedir!=null){
				btnPedir.enabled=ServerLink.allowGift;
			}
			// Consumes the request from OnClick once, opening the publish screen with Opciones as
			// the screen to return to.
			if (flagPedir){
				flagPedir=false;
				PublishEntry pe=new PublishEntry(gl,"rewards/"+publishImg+".png",publishCaption,publishText,Opciones.getSingleton());
				pe.link=publishLink;
				pe.giftToken=giftToken;
				Root.setScreen(pe,true);
			}
			return false;
		}
	}
	
	@Override
	public boolean raiseClick(float cx, float cy){
		// Only touches above y=450 start a drag; lower touches return false and are not consumed.
		if (cy<450){
			drag=true;
			sx=cx;
			startx=cx;
			click=true;
		} else return false;
		return true;
	}
	
	@Override
	public boolean raiseMove(float cx, float cy){
		if (drag){
			// Moving more than 4 units from the touch turns the tap into a drag, so raiseUp will
			// not pick a theme.
			if (Math.abs(startx-cx)>4)
				click=false;
			// Shifts the strip by the finger's movement since the last event, since sx is updated
			// after each move.
			float new_x=scroll.getX()-(sx-cx);
			if (new_x>=50){
				new_x=50;
				slideLeft.visible=false;
			} else
				slideLeft.visible=true;
			// With 12 entries the strip stops at -3250 on the right and 50 on the left, hiding the
			// matching arrow at each end.
			if (new_x<=-url.length*350+950){
				new_x=-url.length*350+950;
				slideRight.visible=false;
			} else
				slideRight.visible=true;
			sx=cx;
			scroll.setX(new_x);
		} else return false;		
		return true;
	}

	@Override
	public boolean raiseUp(float cx, float cy){
		drag=false;
		if (click){
			click=false;
			// Maps the tap to a thumbnail: with the strip at 50, a tap at x=600 gives
			// round(430/350)=1.
			int val=Math.round((cx-scroll.getX()-120)/350);
			// Thumbnails whose lock overlay is visible are ignored.
			if (val<blockedImg.length && blockedImg[val]!=null && !blockedImg[val].visible){
				setTema(val);
				//Hemos cambiao de tema...
				CommonManager.setTema(val);
				SoundManager.playSound(SoundManager.CLICK2);
			}
		}
		return false;
	}

	@Override
	public void OnClick(int code) {
		// Disabled at once so a second click cannot repeat the purchase; Update re-checks the
		// balance on later frames.
		if (btnBuy!=null && code==btnBuy.getHash()){
			btnBuy.enabled=false;
			int dl=selectedThemeDelock+1;
			Root.setMedallas(Root.saldo-delocks[dl].value);
			CommonManager.buyTemaItem();
			SoundManager.playSound(SoundManager.COIN_REMOVE);
		}
		if (btnPedir!=null && code==btnPedir.getHash()){
			// Only flags the request, because building the publish screen needs the GL context
			// that Update receives.
			flagPedir=true;
		}
	}
}
