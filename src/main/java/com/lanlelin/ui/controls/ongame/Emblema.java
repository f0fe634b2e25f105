/*
 * Builds an emblem quad from either a downloaded image, found by id in ExtraInfo.list, or a
 * built-in drawable chosen by number, tinted with a player slot colour. Built-in images get their
 * mesh at construction; downloads go through a child ImageLoader that Update polls, building the
 * mesh once the bitmap arrives. Until then mesh stays null, which Draw and release check for.
 */
package com.lanlelin.ui.controls.ongame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanlelin.main.R;
import com.lanlelin.net.ExtraInfo;
import com.lanlelin.ui.controls.images.ImageLoader;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.TextureManager;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

public class Emblema extends VubephDrawable2D {
	
	private Mesh2D mesh;
	
	private ImageLoader img;
	private int sel_slot;	
	private int urlhash=0;
	
	/**
	 * Static store of downloaded bitmaps keyed by the hash of their URL, filled by Update.
	 */
	private static Hashtable<Integer,Bitmap> cache = new Hashtable<Integer,Bitmap>();

	public Emblema(GL10 gl,int slot, String id,int id_int) {
		super("EmblemaBasico");
		width=350;
		height=350;
		centerPivot();
		selectBitmap(gl, slot, id, id_int);
	}

	/**
	 * Uses slot -1, so the built-in image gets the grey tint.
	 */
	public Emblema(GL10 gl,int id_int, float w, float h) {
		super("EmblemaBasico");
		width=w;
		height=h;
		selectBitmap(gl, -1, "--", id_int);
	}
	
	/**
	 * With id_int -1 no built-in image is used; if id_str is "--" or not found in ExtraInfo.list,
	 * no mesh is created.
	 */
	public Emblema(GL10 gl,String id_str, float w, float h) {
		super("EmblemaBasico");
		width=w;
		height=h;
		selectBitmap(gl, -1, id_str, -1);
	}

	private void selectBitmap( GL10 gl, int slot, String id, int id_int ){
		sel_slot=slot;
		BitmapFactory.Options opt;
		opt = new BitmapFactory.Options();
		opt.inScaled = false;
		
		// The id "--" selects a built-in drawable by id_int instead of a download.
		if( !id.equals("--") ){

			for(ExtraInfo info : ExtraInfo.list){
				if ( info.id.equals(id) ){
					urlhash=info.url.hashCode();
					
					if(cache.containsKey(urlhash)){
						
					}
					// Added as a child; Update polls its bmp field for the finished image.
					img=new ImageLoader(gl, info.url, 0,0, true);
					addChild(img);
					break;					
				}
			}

		}else{
			int res=-1;
			Bitmap bmp=null;
			
			switch ( id_int ) {
		                 case 1:
		                	 res=R.drawable.basic1;	                	              	 
		                     break;
		                 case 2:
		                	 res=R.drawable.basic2;	                	              	 
		                     break;
		                 case 3:
		                	 res=R.drawable.basic3;	                      	 
		                     break;
		                 case 4:
		                	 res=R.drawable.basic4;	                      	 
		                     break;
		                 case 5:
		                	 res=R.drawable.basic5;	                      	 
		                     break;
		                 case 6:
		                	 res=R.drawable.basic6;	                      	 
		                     break;
		                 case 7:
		                	 res=R.drawable.basic7;	                      	 
		                     break;
		                 case 8:
		                	 res=R.drawable.basic8;	                      	 
		                     break;
		                 case 9:
		                	 res=R.drawable.basic9;	                      	 
		                     break;
		                 case 10:
		                	 res=R.drawable.basic10;	                      	 
		                     break;		                     
		                 case 11:
		                	 res=R.drawable.basic11;	                      	 
		                     break;
		                 case 12:
		                	 res=R.drawable.basic12;	                      	 
		                     break;
		                 case 13:
		                	 res=R.drawable.basic13;	                      	 
		                     break;                 		                                     
		                 case 14:
		                	 res=R.drawable.basic14;	                      	 
		                     break;		                     
		                 case 15:
		                	 res=R.drawable.basic15;	                      	 
		                     break;		                     
		           }
			
			// Values of id_int outside 1..15 leave res at -1 and no mesh. decodeResource gives an
			// immutable bitmap, so a mutable copy is passed because setBmp writes pixels back into
			// it.
			if(res!=-1){
				bmp = BitmapFactory.decodeResource(VubephRenderer.context.getResources(), res,opt);
				setBmp(gl,bmp.copy(bmp.getConfig(), true),slot);
			}
			
		}
		
	}
	
	/**
	 * Replaces the mesh with a width by height quad textured from new_bmp after tinting its pixels
	 * in place.
	 */
	private void setBmp( GL10 gl, Bitmap new_bmp, int slot){
		mesh=new Mesh2D();
		sizeUpdated();
		
		
		float points[] = new float[]{
				0,0,0,
				width,0,0,
				width,height,0,
				0,height,0
				};		
		short[] ind = new short[] {0,1,2,3};
		mesh.init(points, ind,GL10.GL_TRIANGLE_FAN);

		float[] textcoords = new float[]{
				0,0,
				1,0,
				1,1,
				0,1
			};
		
		{
			// These shadow the drawable's width and height with the bitmap's pixel size.
			int width = new_bmp.getWidth();
			int height=new_bmp.getHeight();
			int[] pixels = new int[width*height];
			new_bmp.getPixels(pixels, 0, width, 0, 0, width, height);
			// Tint the grayscale image with the slot colour
			long main_color=0xFF888888;
			if(slot>=0)
				main_color=Board.colors[slot];
			
			long cred= (0x00FF0000L&main_color)>>16;
			long cgreen=(0x0000FF00L&main_color)>>8;
			long cblue=(0x000000FFL&main_color);
			
			for(int i=0;i<pixels.length;i++){
				long pixel=pixels[i];
				// pixel is sign-extended into a long, so masking off the low 24 bits keeps alpha
				// in bits 24 to 31, and the cast back to int keeps exactly those; only the low
				// byte is read as the grey level.
				long alpha=pixel&~0xFFFFFFL;
				long comp=pixel&0xFFL;
				long colred;
				long colgreen;
				long colblue;
				// Grey below 0x80 scales the tint toward black; from 0x80 up it adds up to 0x80
				// per channel toward white, clamped at 0xff. With tint 0x888888, grey 0x40 gives
				// 0x44 and grey 0xC0 gives 0xC8.
				if(comp<0x80){
					float base=comp/128f;
					colred= (long)(cred*base);
					colgreen=(long)(cgreen*base);
					colblue=(long)(cblue*base);
				}else{
					float base=(comp-0x80)/128f;
					colred= (long)(cred+0x80*base);
					colgreen=(long)(cgreen+0x80*base);
					colblue=(long)(cblue+0x80*base);
					if(colred>0xff) colred=0xff;
					if(colgreen>0xff) colgreen=0xff;
					if(colblue>0xff) colblue=0xff;
				}
				
				pixels[i]=(int)((colred<<16)|alpha|(colgreen<<8)|colblue);	
			}
			new_bmp.setPixels(pixels, 0, width, 0, 0, width, height);
		}			
			
		// Mipmaps are off only for this upload, then the shared flag is set back to true.
		TextureManager.mipmapActivated=false;
		mesh.setTexFromBitmap(gl, textcoords, new_bmp);	
		TextureManager.mipmapActivated=true;
		mesh.enableAlpha();
	}
	
	public boolean Update( GL10 gl ){
		if ( img!=null ){
			if ( null!=img.bmp ){
				// Copies before caching and again for setBmp, so the cached bitmap is not the one
				// whose pixels get tinted.
				Bitmap bmp = img.bmp.copy(img.bmp.getConfig(), true);
				cache.put(urlhash, bmp);
				setBmp(gl,bmp.copy(bmp.getConfig(), true),sel_slot);
				removeChild(img);
				// Clearing img makes this conversion run once.
				img=null;
			}
		}
		return super.Update(gl);
	}
	
	public void Draw( GL10 gl ){
		super.Draw(gl);
		if( null != mesh )
			mesh.Draw(gl);
	}
	
	public void release( GL10 gl ) {
		super.release(gl);
		if( null != mesh )
			mesh.release(gl);
	}


}
