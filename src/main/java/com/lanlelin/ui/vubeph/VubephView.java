/*
 * Hosts the shared renderer and turns touch and back-button input into calls on it. The calls are
 * queued to the GL thread with queueEvent, so tree changes happen on the thread that draws. The
 * renderer and the sounds are created once and reused by any later view.
 */
package com.lanlelin.ui.vubeph;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.lanlelin.main.lanlelin;

public class VubephView extends GLSurfaceView {

	/**
	 * Static, so a recreated view keeps the same renderer and its state.
	 */
	private static VubephRenderer renderer = null;
	public static lanlelin activity;

	public static GLSurfaceView view;
	
	public VubephView(Context context) {
		super(context);
		VubephView.view = this;
		if (renderer == null) {
			SoundManager.initSounds(context);
			VubephView.renderer = new VubephRenderer(context);
		}
		this.setKeepScreenOn(true);
		this.setRenderer(VubephView.renderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down, up and move use the first pointer's position; a second finger going down also
		// counts as a touch, and pointer-up is ignored.
		int action = (event.getAction() & MotionEvent.ACTION_MASK);
		
		if (action == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			this.propagateTouch(x,y);
		}
		else if (action == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			this.propagateUp(x,y);
		}
		else if (action == MotionEvent.ACTION_POINTER_DOWN) {
		    // Pulls the pointer index out of the action bits.
		    final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		    float x = event.getX(pointerIndex); float y = event.getY(pointerIndex);
			this.propagateTouch(x,y);
		}
		else if (action == MotionEvent.ACTION_POINTER_UP) {
		}
		else if (action == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();
			this.propagateMove(x,y);
		}
		// Returning true keeps the rest of each gesture coming to this view.
		return true;
	}

    private void propagateTouch(float x, float y) {
    	final float internalX = x;
    	final float internalY = y;
		this.queueEvent(new Runnable() {
            public void run() {
               	VubephView.renderer.onTouchEvent(internalX,internalY);
            }}
        );
		// The UI thread then sleeps 20 ms before returning from the event.
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

    private void propagateMove(float x, float y) {
    	final float internalX = x;
    	final float internalY = y;
		this.queueEvent(new Runnable() {
            public void run() {
               	VubephView.renderer.onMoveEvent(internalX,internalY);
            }}
        );
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

    private void propagateUp(float x, float y) {
    	final float internalX = x;
    	final float internalY = y;
		this.queueEvent(new Runnable() {
            public void run() {
               	VubephView.renderer.onUpEvent(internalX,internalY);
            }}
        );
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    public void propagateBackButton() {
    	// No delay here, unlike the touch paths.
    	this.queueEvent(new Runnable() {
					public void run() {
						VubephView.renderer.onBackButtonEvent();
					}
				}
        );
    }
    
}
