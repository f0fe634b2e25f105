/*
 * Holds one 2D mesh as direct native-order buffers of xyz vertices, short indices, optional RGBA
 * colors and optional texture coordinates, and draws it with OpenGL ES 1.0 client arrays. init
 * must run before setColors and Draw, because it sets the vertex count both use, and Draw does
 * nothing until then. Textures are referred to by TextureManager slot numbers, which are turned
 * into GL names at draw time. Static flags shared by every mesh record which GL states are
 * currently enabled, so consecutive draws skip redundant enable and disable calls.
 */
package com.lanlelin.ui.vubeph;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Mesh2D {

	private FloatBuffer _vertexBuffer;
	private ShortBuffer _indexBuffer;
	private FloatBuffer _colorBuffer;
	private FloatBuffer _textureBuffer;
	
	private int _numVertex;
	private short[] _indexArray;
	private int _mode;
	
	private boolean _init = false;
	private boolean _colorOn = false;
	private boolean _texOn  = false;
	private boolean _alphaOn = false;
	
	private static boolean isTexOn = false;
	private static boolean isColorOn = false;
	private static boolean isAlphaOn = false;
	
	/**
	 * Drops all buffers and resets the flags, so Draw does nothing until init runs again. Pass
	 * preserveTexture true when another mesh still uses the same slot, as after cloneTex, or that
	 * shared texture is deleted too.
	 */
	public void release(GL10 gl, boolean preserveTexture)
	{
		_indexBuffer = null;
		_vertexBuffer = null;
		_colorBuffer = null;
		_textureBuffer = null;
		
		_indexArray = null;
		
		if (_texOn)
		    if (!preserveTexture) TextureManager.releaseTexture(gl, texture);
		_init = false;
		_colorOn = false;
		_texOn = false;
		_alphaOn = false;
	}
	
	public void release(GL10 gl)
	{
		release(gl, false);
	}
	
	public void setColors(float[] colors)
	{
		_colorOn = true;
		
		// Each vertex takes four floats (RGBA) of four bytes, so four vertices need 64 bytes.
		// colors must fit in that space, and init must already have set _numVertex.
		ByteBuffer cbb = ByteBuffer.allocateDirect(_numVertex*4*4);
		cbb.order(ByteOrder.nativeOrder());
		_colorBuffer = cbb.asFloatBuffer();
		_colorBuffer.put(colors);

		((Buffer) _colorBuffer).position(0);
	}
	
	private int texture;
	
	public void setTexFromBitmap(GL10 gl, float[] textureCoordinates, Bitmap bmp)
	{
		_texOn = true;
		
		texture = TextureManager.CreateFromBitmap(gl, bmp);
			
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		_textureBuffer = byteBuf.asFloatBuffer();
		_textureBuffer.put(textureCoordinates);
	
		((Buffer) _textureBuffer).position(0);


	}
	
	public void setTex(GL10 gl, float[] textureCoordinates, int resource)
	{
		_texOn = true;
		
		texture = TextureManager.Create(gl, resource);
			
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		_textureBuffer = byteBuf.asFloatBuffer();
		_textureBuffer.put(textureCoordinates);
	
		((Buffer) _textureBuffer).position(0);


	}
	
	/**
	 * Points this mesh at an existing slot without creating a texture, so it shares the same GL
	 * texture.
	 */
	public void cloneTex(float[] textureCoordinates, int index)
	{
		_texOn = true;
		
		texture = index;
			
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		_textureBuffer = byteBuf.asFloatBuffer();
		_textureBuffer.put(textureCoordinates);
	
		((Buffer) _textureBuffer).position(0);
	}
	
	public int getTextureIndex()
	{
		return texture;
	}
	
	public void enableAlpha()
	{
		_alphaOn = true;
	}
	
	public void init(float[] coords, short[] indexArray, int mode)
	{
		_init = true;
		
		// Each vertex has three floats, so 12 coords give 4 vertices and a 48-byte vertex buffer.
		_numVertex = coords.length / 3;
		_indexArray = indexArray;
		_mode = mode;
		
		
		ByteBuffer vbb = ByteBuffer.allocateDirect(_numVertex*3*4);
		vbb.order(ByteOrder.nativeOrder());
		_vertexBuffer = vbb.asFloatBuffer();

		// This holds exactly _numVertex shorts, and Draw reads that many indices, so indexArray
		// must have no more entries than there are vertices.
		ByteBuffer ibb = ByteBuffer.allocateDirect(_numVertex*2);
		ibb.order(ByteOrder.nativeOrder());
		_indexBuffer = ibb.asShortBuffer();

		_vertexBuffer.put(coords);
		_indexBuffer.put(_indexArray);

		((Buffer) _vertexBuffer).position(0);
		((Buffer) _indexBuffer).position(0);
	}
	
	/**
	 * Also sets the shared isTexOn flag, which keeps Draw's state cache in step with GL.
	 */
	public static void bindTexture(GL10 gl, int txture)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);isTexOn = true;
    	int txt = TextureManager.getTextureIndex(txture);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, txt);
	}
	
	public void setTexture(int txt)
	{
		texture = txt;
	}

	public void Draw(GL10 gl) {
		if (_init)
		{
    		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertexBuffer);

    		if (_colorOn)
    		{
    			if (!isColorOn) {gl.glEnableClientState(GL10.GL_COLOR_ARRAY);isColorOn = true;}
    			gl.glColorPointer(4, GL10.GL_FLOAT, 0, _colorBuffer);
    		} else if (isColorOn) {gl.glDisableClientState(GL10.GL_COLOR_ARRAY);isColorOn = false;}
    		
    		if (_texOn)
    		{
    			if (!isTexOn)  {gl.glEnable(GL10.GL_TEXTURE_2D);isTexOn = true;}
    			
    			if (_alphaOn){if (!isAlphaOn) {gl.glEnable(GL10.GL_ALPHA_BITS);isAlphaOn=true;}}
    			else{if (isAlphaOn) {gl.glDisable(GL10.GL_ALPHA_BITS);isAlphaOn = false;}}
    			
    	    	int txt = TextureManager.getTextureIndex(texture);
    			gl.glBindTexture(GL10.GL_TEXTURE_2D, txt);
    			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _textureBuffer);
    		} else if (isTexOn) {gl.glDisable(GL10.GL_TEXTURE_2D);isTexOn = false;}

    		gl.glDrawElements(_mode, _numVertex, GL10.GL_UNSIGNED_SHORT, _indexBuffer);

    		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		}
	}
}
