/*
 * Base class for screens: Root fills path with slide waypoints, and Update calls Place each frame
 * to copy the path position into x and y, keeping the title logo centred at 500, 75. Show applies
 * the screen's frame time, and Hide only hides the screen.
 */
package com.lanlelin.ui.screens;

import com.lanlelin.ui.controls.images.statics.ImgTitleLogo;
import com.lanlelin.ui.controls.images.statics.Path;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class Screen extends VubephDrawable2D { 
	
	public Path path = new Path();
	public static boolean GoogleMode = false;

    /**
     * Applied by Show, replacing the 32 that Root sets during a slide.
     */
    protected long frameRate = 50;
    
    private boolean isBackBtnDown = false;
	
	/**
	 * Root reads this each frame to slide its bottom bar in or out.
	 */
	protected boolean showMedallas = false;
	protected ImgTitleLogo titleLogo;
	public String display;

    public Screen(GL10 gl, String name, boolean deflogo) {
        super(name);
        titleLogo = new ImgTitleLogo(gl, 700.0f, 700.0f);
        addChild(titleLogo);
        titleLogo.visible = deflogo;
    }
	
	public void Completed (GL10 gl) {
	}

    public void Hide (GL10 gl) { 
        visible = false;
    };
    
    public void Show (GL10 gl) {
        VubephRenderer.frameTime = frameRate;
    }
    public boolean Update (GL10 gl) {


        Place();        

        if (titleLogo != null) {
            titleLogo.centerPivot();
            titleLogo.set(500, 75);
        }

        return false;
    }

    public void Place() {
        path.place();
        x = path.x;
        y = path.y;
    }
}
