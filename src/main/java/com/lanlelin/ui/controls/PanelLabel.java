/*
 * Panel with a horizontally centred TextField label whose vertical place comes from Align: Center
 * puts it in the middle, Top at y 50 and None at text_y.
 */
package com.lanlelin.ui.controls;

import com.lanlelin.ui.controls.primitives.TextField;
import com.lanlelin.ui.vubeph.Color;

import javax.microedition.khronos.opengles.GL10;

public class PanelLabel extends Panel {

	public enum Align{
		Top,Center,
		None};

	private TextField lbl;
	public String text;
	private float text_y;
	
	public PanelLabel(GL10 gl, float w, float h, Color text_color,Color color, Color frame_color, String texto, int tsize) {		
		super(w, h, color, frame_color);
		init(gl, w, h, text_color, color, frame_color, texto, tsize,Align.Center);		
	}
	public PanelLabel(GL10 gl, float w, float h, Color text_color,Color color, Color frame_color, String texto, int tsize,Align align) {		
		super(w, h, color, frame_color);
		init(gl, w, h, text_color, color, frame_color, texto, tsize,align);		
	}
	public PanelLabel(GL10 gl, float w, float h, Color text_color,Color color, Color frame_color, String texto, int tsize,float txt_y) {		
		super(w, h, color, frame_color);
		// text_y must be stored before init runs, because init reads it for Align.None.
		text_y=txt_y;
		init(gl, w, h, text_color, color, frame_color, texto, tsize,Align.None);		
	}
	private void init(GL10 gl,float w,float h,Color text_color,Color color,Color frame_color,String texto,int tsize,Align align){		
		text=texto;
		lbl=new TextField();
		lbl.init(gl,text,text_color,tsize);
		
		float y_coord=0;
		if (align==Align.Center) 
			y_coord=height*.5f-lbl.getH()*0.5f;
		else if (align==Align.Top)
			y_coord=50;
		else y_coord=text_y;
			
		lbl.set(width*.5f-lbl.getW()*0.5f, y_coord);
		addChild(lbl);
	}
	
	public void setText(GL10 gl,String new_text){
		setText(gl,new_text,Align.Center);
	}
	
	public void setTextBorder(Color c){
		lbl.setBorder(c);
	}
	
	/**
	 * Passes width minus 10 to the TextField with the new text. For Center, the label's pivot is
	 * centred and then placed at the panel's centre, whereas init offsets the top-left corner by
	 * half the label's size.
	 */
	public void setText(GL10 gl,String new_text,Align align){
		text=new_text;
		lbl.setText(gl,new_text,width-10);
		if (align==Align.Center){
			lbl.centerPivot();
			lbl.set(width*.5f, height*.5f);		
		}
		else if (align==Align.Top){
			lbl.set(width*.5f-lbl.getW()*0.5f, 50);				
		}
		else {
			lbl.set(width*.5f-lbl.getW()*0.5f, text_y);				
		}
	}

}
