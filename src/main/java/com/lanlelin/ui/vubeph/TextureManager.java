/*
 * Allocates OpenGL texture names in a fixed table of 2048 slots, uploads bitmaps or drawable
 * resources into them, and hands callers the slot number rather than the GL name. Slots come first
 * from a queue of released slots and otherwise from an ever-increasing cursor, and getTextureIndex
 * maps a slot back to its GL name at bind time. The tables are created lazily on the first create
 * call, which also derives a capped maxTextureSize from the device limit and the screen width.
 */
package com.lanlelin.ui.vubeph;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class TextureManager {
	private static int[] textures;
	private static int[] resources;
	private static int cursor;
	private static boolean initialized = false;
	private static Queue<Integer> released;
	
	public static boolean mipmapActivated = true;
	
	private static void init()
	{
		initialized = true;
		
		textures = new int[2048];
		resources = new int[2048];
		cursor = 0;
		
		released = new LinkedList<Integer>();
	}
	
	public static int[] maxTextureSize;
	
	private static void checkIfInit(GL10 gl)
	{
		if (!initialized) 
		{
			init();
			maxTextureSize = new int[1];
			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
			Log.i("Textures", "Max texture size = " + maxTextureSize[0]);
			// Halves the device limit until it is at most four screen widths, then caps it at
			// 1024. For example, a 4096 limit on a 720-wide screen halves once to 2048, which is
			// below 2880, and is then capped to 1024.
			int sw = VubephRenderer.Width * 4;
			while (maxTextureSize[0] > sw)
				maxTextureSize[0] /= 2;
			if (maxTextureSize[0] > 1024) maxTextureSize[0] = 1024;
			Log.i("Textures", "Max texture size fit = " + maxTextureSize[0]);
		}
	}
	
	public static int CreateFromBitmap(GL10 gl, Bitmap bmp)
	{
		checkIfInit(gl); 
		
		int lcursor = 0;
		// Reuses a released slot when one exists so the table does not grow; otherwise takes the
		// next new slot.
		if (released.size() == 0)
		{
			lcursor = cursor;
			cursor++;
		}
		else
			lcursor = released.remove();
		Log.d("TextureManager", "LCURSOR = " + lcursor);
		gl.glGenTextures(1, textures, lcursor);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[lcursor]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// NEAREST minification is the default, and the mipmap path below replaces it.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		if (!mipmapActivated)
		{
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		}
		else
		{
			if (gl instanceof GL11)
			{
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
				// Automatic mipmap generation must be turned on before the upload so the levels
				// are built from this image. Only GL11 exposes it, so other contexts keep NEAREST.
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			} else
			{
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		}
		}
        
		// The bitmap is recycled here, so the caller must not use it afterwards. The -1 marks a
		// slot filled from a bitmap rather than from a resource.
		bmp.recycle();
		resources[lcursor] = -1;
		
		return lcursor;
	}
	
	public static int Create(GL10 gl, int resource)
	{
		return Create(gl, resource, false);
	}
	
	public static int Create(GL10 gl, int resource, boolean scaled)
	{
		
		checkIfInit(gl); 
		
		int lcursor = 0;
		if (released.size() == 0)
		{
			lcursor = cursor;
			cursor++;
		}
		else
			lcursor = released.remove();
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = scaled;
		Bitmap bmp = BitmapFactory.decodeResource(VubephRenderer.context.getResources(), resource, opt);
	
		gl.glGenTextures(1, textures, lcursor);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[lcursor]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		if (!mipmapActivated)
		{
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		}
		else
		{
			if (gl instanceof GL11)
			{
				
	        	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
	        	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
	        	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			} else
			{
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
				
			}
		}
		
		
		resources[lcursor] = resource;
		
		bmp.recycle();
		
		return lcursor;
	}
	
	public static int getTextureIndex(int index)
	{
		// A negative slot falls back to slot 0's name.
		return (index < 0)?textures[0]:textures[index];
	}
	
	public static void releaseTexture(GL10 gl, int index)
	{
		// Deletes the GL name and queues the slot so a later create call reuses it.
		gl.glDeleteTextures(1, textures, index);
		 
		released.offer(index);
		resources[index] = -1;
	}
}
