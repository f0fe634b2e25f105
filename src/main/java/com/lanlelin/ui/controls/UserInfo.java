/*
 * Draws one player's card for the online screens. Until one of the two init methods runs, it shows
 * a dimmed box with a spinner; initAsJoiner then turns it into a large labelled button, and init
 * turns it into a profile with avatar, name, rank and karma badge. The public setters only store
 * values and raise flags, and Update consumes each flag once with the GL context to build or show
 * the matching overlay. A click in button mode shows a pressed look and starts a timer that Update
 * turns into a listener call; a click in profile mode opens user management for clickable players.
 */
package com.lanlelin.ui.controls;

import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.images.ImageLoader;
import com.lanlelin.ui.controls.images.statics.ImgLaureles;
import com.lanlelin.ui.controls.images.statics.ImgLoading;
import com.lanlelin.ui.controls.images.statics.ImgPenalizado;
import com.lanlelin.ui.controls.images.statics.ImgPlaying;
import com.lanlelin.ui.controls.images.statics.ImgReady;
import com.lanlelin.ui.controls.images.statics.ImgRedCard;
import com.lanlelin.ui.controls.images.statics.ImgRendido;
import com.lanlelin.ui.controls.online.GameInfo;
import com.lanlelin.ui.controls.online.UserManagement;
import com.lanlelin.ui.controls.primitives.Box;
import com.lanlelin.ui.controls.primitives.Box2Color;
import com.lanlelin.ui.controls.primitives.DropShadow;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.controls.primitives.RectBoxFrame;
import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.screens.online.OnlineDashboard;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.SoundManager;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class UserInfo extends VubephDrawable2D {
    private RectBox bg;

    private ImageLoader img;
    // TextFields
    private TextField txtName;

    private boolean rendidoFlag = false;
    private boolean laurelesFlag = false;
    private boolean penalizadoFlag = false;
    private boolean laureles;
    public ImgReady ready;
    private RankDisplay rankDisplay;
    private TextField txtKarma;
    private ImgRedCard redCardImg;
    private TextField redCardTxt;
    private DropShadow shadow;
    private Box2Color boxa;
    private Box boxb;
    /**
     * A profile is clickable only if the first character of its id appears in this string and the
     * id is not the local player's own.
     */
    private static String validinit = "0123456789XYB";
    private String name;
    private String id;
    private int points;
    private ImgLaureles imgLaureles;

    public boolean clickable;
    private RectBox disconnected;

    public boolean initialized;
    private ImgLoading loading;
    private RectBox karmaBox;
    private int karma;
    private RectBoxFrame karmaBoxFrame;

    private ClickListener clickListener;
    private int clickIndex;
    /**
     * Time in ms when the button-mode press started, with 0 meaning no press is pending; while it
     * is non-zero, new presses are ignored and Update returns true.
     */
    private long release;

    public float scale;
    private int redCards = 0;
    private boolean redCardFlag = false;

	public UserInfo(GL10 gl) {
		super("UserInfo");

		// The placeholder is the same size as the card, with the spinner centred at 225,75; both
		// are dropped once either init method runs.
		bg = new RectBox(450, 150, 0, 0.33f, 0.99f);
		this.addChild(bg);

        initialized = false;
        loading = new ImgLoading(gl, 100, 100);
        loading.set(225, 75);
        this.addChild(loading);

        release = 0;
        scale = 1;
    }
	public void initAsJoiner(GL10 gl, int colorA, int colorB, ClickListener listener, int index, String txt){
        clickable = false;
        clickListener = listener;
        clickIndex = index;
        initialized = true;
        this.clearChildren();
        loading = null;

        if(bg!=null){
            this.removeChild(bg);
            bg = null;
        }

        shadow = new DropShadow(445, 150, 3);
        this.addChild(shadow);

        boxa = new Box2Color(445, 150, colorA, colorB, 1, 0.85f);
        this.addChild(boxa);

        // Pressed look: colorA blended halfway toward white, kept hidden until raiseClick swaps it
        // in for boxa.
        boxb = new Box( 445, 150, Color.Mix(colorA, 0xffffff, 0.5f).toInt() );
        this.addChild(boxb);
        boxb.visible = false;

        txtName = new TextField();
        txtName.setBorder(Color.Black());
        txtName.init(gl, txt, Color.White(), 80);
        txtName.centerPivot();
        txtName.set( 233f+5, 70f+5 );
        this.addChild(txtName);
	}
	public void init(GL10 gl, String _id, String _name, int _points,
                     int _karma, int colorA, int colorB, boolean remark, float ratio) {

        initialized = true;
        this.removeCascade(gl);
        loading = null;
        ctrl_name = "UserInfo@"+_name;

        id = _id;
        name = _name;
        points = _points;
        karma = _karma;
        // The id needs at least one character or substring throws; for example "7abc" belonging to
        // another player gives true, and the local player's own id gives false.
        clickable = validinit.indexOf( id.substring(0,1) )>=0 && !ServerLink.id.equals( id );

        if(bg!=null){
            this.removeChild(bg);
            bg = null;
        }

        // Highlighted cards get a solid 450x154 box, slightly larger than the 445x150 card; other
        // cards get a drop shadow and a two-colour box instead.
        if( remark ){
            bg = new RectBox(450,154, colorA);
            this.addChild(bg);
        }else{
            shadow = new DropShadow(445, 150, 3);
            this.addChild(shadow);

            bg = new RectBox(50, 50, colorA);
            this.addChild(bg);
            Box2Color bgbox = new Box2Color(445, 150, colorA, colorB);
            this.addChild(bgbox);
        }

        img = new ImageLoader(gl, 150, 150);
        img.set(0, 0);
        this.addChild(img);

        ready = new ImgReady(gl, 100, 100);
        ready.centerPivot();
        // With a centred pivot, x -25 makes the ready mark overhang the card's left edge; it stays
        // hidden until a caller sets it visible.
        ready.set(-25,75);
        this.addChild(ready);
        ready.visible = false;

        /* Nombre */
        txtName = new TextField();
        txtName.setBorder(Color.Black());
        txtName.init(gl, name, Color.White(), 45, 320-30);
        txtName.centerPivot();
        txtName.set( 296f, 36f );
        this.addChild(txtName);

        // Points
        rankDisplay = new RankDisplay(gl, id, points, ServerLink.id.equals(id), ratio );
        rankDisplay.set(300,112);
        this.addChild(rankDisplay);

        // Karma
        karmaBoxFrame = new RectBoxFrame(90,38,0x111111);

        // The sign and colour follow karma: 0 is grey with no sign, a positive value is green with
        // "+", and a negative value is red and takes its minus from the number, so 5 shows "+5"
        // and -3 shows "-3".
        String spref = "";
        if(karma==0)
            karmaBox = new RectBox(90,38,0x444444, 1,1);
        else if(karma>0){
            spref = "+";
            karmaBox = new RectBox(90,38,0x229922, 1,1);
        }
        else
            karmaBox = new RectBox(90,38,0x992222, 1,1);

        karmaBox.set(30,125);
        this.addChild(karmaBox);
        txtKarma = new TextField();
        txtKarma.setBorder(Color.Black());
        txtKarma.init(gl, spref+karma, Color.White(), 32, 90);
        txtKarma.centerPivot();
        // The text is a child of karmaBox, so 45,19 is the centre of the 90x38 badge.
        txtKarma.set(45, 19);
        karmaBox.addChild(txtKarma);

        img.Load( ImageLoader.getUrlById(id) );

        // Hidden until setConectado(false) makes it visible.
        disconnected = new RectBox(445,150+8, 0, 0.5f, 1);
        disconnected.visible = false;
        this.addChild(disconnected);
    }

    /**
     * Only stores the count; the badge is built or refreshed on the next Update, which has the GL
     * context.
     */
    public void setRedCard(int cards_) {
        redCards = cards_;
        redCardFlag = true;
    }

    public void setRendido(){
        rendidoFlag = true;
    }
    /**
     * Works only after init, the one place where disconnected is created.
     */
    public void setConectado(boolean value){
        disconnected.visible = !value;
    }
    public void setLaureles(boolean val){
        laureles = val;
        laurelesFlag = true;
    }
    
    public void setPenalizado(){
        penalizadoFlag = true;
    }
	@Override
	public boolean propagateClick(float x_, float y_) {
		// Converts to card-local coordinates before calling raiseClick; a click outside the hit
		// area returns false so other controls can take it.
		if(hitTest(x_,y_)){
			x_ -= x;
			y_ -= y;
			
			if(raiseClick(x_,y_))
				return true;
		}
		return false;
	}
	@Override
	public boolean Update(GL10 gl) {

        boolean ret = false;
        if(release!=0){
            // Fire the click once the pressed state has been shown briefly
            if( System.currentTimeMillis()-release>120 ){

                // Restores the normal look and undoes the 4 px name offset from raiseClick before
                // notifying the listener; for example, a press at t fires on the first Update
                // after t+120 ms.
                boxa.visible = true;
                boxb.visible = false;
                txtName.setRelative(-4,-4);

                clickListener.OnClick(clickIndex);
                release = 0;

                // Clears selection only in gameList entry 1 and in every invitation entry, after
                // the listener has run.
                for(int i=1; i<2; i++){
                    GameInfo gi = OnlineDashboard.getSingleton().gameList[i];
                    gi.selected = false;
                    gi.Empty();
                }

                for( GameInfo gi : OnlineDashboard.getSingleton().invList ){
                    gi.selected = false;
                    gi.Empty();
                }

            }
            // Stays true for every frame while a press is pending, including the frame in which it
            // fires.
            ret = true;
        }

        // RedCards
        if(redCardFlag){
            redCardFlag = false;
            // The badge is built once and reused; later calls only update its text and visibility,
            // so a count of 0 hides it.
            if(redCardImg==null){
                redCardImg = new ImgRedCard(gl, 100,100);
                redCardTxt = new TextField();
                redCardTxt.setBorder(Color.Black());
                redCardTxt.init(gl, "0", Color.White(), 50);
                redCardTxt.centerPivot();
                redCardTxt.set(45,40);
                redCardImg.addChild(redCardTxt);
                redCardImg.set(382,50);
                this.addChild(redCardImg);
            }
            redCardImg.visible = redCards>0;
            redCardTxt.setText(gl, ""+redCards);
            redCardTxt.centerPivot();
        }

        // Laureles
        if(laurelesFlag){
            laurelesFlag = false;
            if(imgLaureles==null){
                imgLaureles = new ImgLaureles(gl, 260,260);
                imgLaureles.centerPivot();
                imgLaureles.set(77,77);
                this.addChild(imgLaureles);
            }
            imgLaureles.visible = laureles;
        }

        // Rendido
        if(rendidoFlag){
            rendidoFlag = false;
            // Each setRendido call adds another image at the same spot, and it hides any red-card
            // badge.
            ImgRendido img = new ImgRendido(gl, 200, 150);
            img.set(123+135, 20);
            this.addChild(img);
            if(redCardImg!=null)
                redCardImg.visible = false;

        }

        // Penalizado
        if(penalizadoFlag){
            penalizadoFlag = false;
            // Like the surrender mark, a new image is added on each setPenalizado call and the
            // red-card badge is hidden.
            ImgPenalizado img = new ImgPenalizado(gl, 200, 150);
            img.set(123+135, 20);
            this.addChild(img);
            if(redCardImg!=null)
                redCardImg.visible = false;
        }

        return ret;
    }
    public void setPlaying(GL10 gl){
        // Adds a new image to the left of the card on each call.
        ImgPlaying pyng = new ImgPlaying(gl, 80, 80);
        pyng.set(-78,35);
        this.addChild(pyng);
    }

    @Override
    public boolean raiseClick(float localx, float localy) {

        // boxb exists only in button mode, so this chooses between the delayed button click and
        // opening the profile.
        if(boxb!=null){
            if(release==0) {
                SoundManager.playSound( SoundManager.CLICK );
                // The name shifts 4 px only when the card changes from its normal look, so a
                // repeated press cannot shift it twice; Update shifts it back by -4.
                if( boxa.visible )
                    txtName.setRelative(4,4);

                boxa.visible = false;
                boxb.visible = true;
                release = System.currentTimeMillis();
            }
        }else{
            if(clickable)
                UserManagement.display(name, id);
        }
        // Always returns true, so any click on the card is consumed even when nothing happens.
        return true;
    }
	@Override
	public void Draw(GL10 gl) {
		super.Draw(gl);

        gl.glScalef(scale,scale,1);
	}

}
