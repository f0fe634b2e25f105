/*
 * Draws a textured rectangle: a w-by-h quad drawn as a triangle fan with full 0..1 UVs, textured
 * from an app resource, a Bitmap or an existing texture index. Images loaded from a resource
 * remember its id and size, and Draw decodes the resource again when the renderer's contextId
 * changes, because GL textures do not survive a new context. Clones share another image's texture
 * and set conservative, which is passed to mesh.release.
 */
package com.lanlelin.ui.controls.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class Image extends VubephDrawable2D{
	public Mesh2D mesh;
    public boolean conservative;
	private int initFrom; // 0: not initalized ; 1: decode resource ; 2: from bitmap ; 3: cloned texture
	private float _w, _h;
    /**
     * -1 marks an image not built from a resource, which Draw never reloads.
     */
    private int _id;
	
	public Image(){
		super("Image");
		mesh = new Mesh2D();
        conservative = false;
        _id = -1;
        initFrom = 0;
	}
	
	public int initFromResources(GL10 gl, float w, float h, int id) {
        _w = w;
        _h = h;
        _id = id;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Decodes at the bitmap's own pixel size, without density scaling.
        opt.inScaled = false;

        if(VubephRenderer.littleScreen)
            ;

		Bitmap bmp = BitmapFactory.decodeResource(VubephRenderer.context.getResources(), id, opt);

        initFrom = 1;
		return initFromBitmap(gl, w, h, bmp, true);
	}
	
	public int initFromBitmap(GL10 gl, float w, float h, Bitmap bmp, boolean alphaenabled){
        width = w;
        height = h;
        sizeUpdated();
		float[] coords = {
				0,		0,		0,
				width,	0,		0,
				width,	height,	0,
				0,		height,	0 
		};
		// The corners run 0,0, w,0, w,h, 0,h, so as a fan they form two triangles covering the
		// quad.
		short[] indices={0,1,2,3};
		mesh.init(coords, indices, GL10.GL_TRIANGLE_FAN);
		float[] uvs = {
				0, 0,
				1, 0,
				1, 1,
				0, 1
		};
		mesh.setTexFromBitmap(gl, uvs, bmp);

        if(alphaenabled)
            mesh.enableAlpha();

        initFrom = 2;
        // The returned texture index is what initClone expects, so other images can share this
        // texture.
        return mesh.getTextureIndex();
	}

    public void initClone(GL10 gl, float w, float h, int texture){
        width = w;
        height = h;
        sizeUpdated();

        float[] coords = {
                0,		0,		0,
                width,	0,		0,
                width,	height,	0,
                0,		height,	0
        };
        short[] indices={0,1,2,3};
        mesh.init( coords, indices, GL10.GL_TRIANGLE_FAN );

        float[] uvs = {
                0, 0,
                1, 0,
                1, 1,
                0, 1
        };
        mesh.cloneTex( uvs, texture );
        mesh.enableAlpha();

        initFrom = 3;
        conservative = true;
    }

	@Override
	public void Draw(GL10 gl){
		super.Draw(gl);

        // Reload the texture from resources when the GL context has changed
        if(_id!=-1){
            if(contextId != VubephRenderer.contextId){

                // contextId is updated before reloading, so the reload runs once per new context.
                contextId = VubephRenderer.contextId;
                if(_id!=-1)
                    initFromResources(gl, _w, _h, _id);
            }
        }

		mesh.Draw(gl);
	}

    @Override
    public void release(GL10 gl) {
        mesh.release(gl, conservative);
    }

}
