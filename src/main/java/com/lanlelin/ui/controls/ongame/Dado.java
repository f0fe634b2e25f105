/*
 * Draws a die as six textured quads forming a cube and animates it turning to a chosen value.
 * setVal sets the target rotation and a tilted, pushed-back start pose; normal turns elapsed time
 * into the blend factor n; Draw moves the pose toward the target by n and draws each face. Face
 * textures are static and shared by all dice, and are reloaded whenever the renderer's context id
 * changes.
 */
package com.lanlelin.ui.controls.ongame;

import com.lanlelin.main.R;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.TextureManager;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class Dado extends VubephDrawable2D {

	private static int[] texture;
	
	private static int scontextId=-1;

	/**
	 * Rotation in degrees about x, y and z that the die settles on for each value, indexed by
	 * value minus one.
	 */
	private static float[][] diceset={
			{ 0,  0, 0},
			{ 0,-90, 0},
			{-90, 0, 0},
			{ 90, 0, 0},
			{ 0, 90, 0},
			{180, 0, 0}
			};
	
	private class transform{
		float x=0;
		float y=0;
		float z=0;
		float rotx=0;
		float roty=0;
		float rot=0;
		float scale=1f;
		public void apply( GL10 gl ){
			gl.glTranslatef(x, y, z);
			gl.glRotatef(rotx, 1, 0, 0);
			gl.glRotatef(roty, 0, 1, 0);
			gl.glRotatef(rot, 0, 0, 1);
			gl.glScalef(scale,scale,scale);
		}
	}
	
	private int val;
	
	public long setValTime=0;
	public float n=0;
	
	private transform absolute=new transform(); 
	
	private transform self=new transform();
	private transform target=new transform();

	private Mesh2D[] mesh;
	private transform[] faceT;
	
	/**
	 * Shared textures are reloaded once per new renderer context before this instance re-points
	 * its meshes at them, since the mesh step reads texture[].
	 */
	private void checkInitTextures(GL10 gl){
		if(scontextId!=VubephRenderer.contextId){
			scontextId=VubephRenderer.contextId;
			if(null==texture) 
				texture=new int[6];
			texture[0]=TextureManager.Create(gl,R.drawable.dados1);
			texture[1]=TextureManager.Create(gl,R.drawable.dados2);
			texture[2]=TextureManager.Create(gl,R.drawable.dados3);
			texture[3]=TextureManager.Create(gl,R.drawable.dados4);
			texture[4]=TextureManager.Create(gl,R.drawable.dados5);
			texture[5]=TextureManager.Create(gl,R.drawable.dados6);
		}
		if(contextId!=VubephRenderer.contextId){		
			contextId=VubephRenderer.contextId;
			float textcoords[] = new float[]{
					0,0,
					1,0,
					1,1,
					0,1
				};
			mesh[0].cloneTex(textcoords,texture[0]);
			mesh[1].cloneTex(textcoords,texture[1]);
			mesh[2].cloneTex(textcoords,texture[2]);
			mesh[3].cloneTex(textcoords,texture[3]);
			mesh[4].cloneTex(textcoords,texture[4]);
			mesh[5].cloneTex(textcoords,texture[5]);
		}
	}
	
	public Dado( GL10 gl , float w, float h) {
		super("Dado");
		

		mesh=new Mesh2D[6];
		faceT=new transform[6];
		for (int i=0;i<6;i++) {
			mesh[i]=new Mesh2D();	
			faceT[i]=new transform();
		}
		
		// Offsets of -0.5 or 0.5 place the six unit quads on the sides of a cube centred on the
		// origin.
		faceT[0].z=-0.5f;faceT[0].x=-0.5f;faceT[0].y=-0.5f; // 1
		faceT[5].z= 0.5f;faceT[5].x=-0.5f;faceT[5].y= 0.5f;faceT[5].rotx=180f; // 6
		faceT[1].z= 0.5f;faceT[1].x=-0.5f;faceT[1].y=-0.5f;faceT[1].roty= 90f; // 2
		faceT[4].z=-0.5f;faceT[4].x= 0.5f;faceT[4].y=-0.5f;faceT[4].roty=-90f; // 5
		faceT[2].z=-0.5f;faceT[2].x=-0.5f;faceT[2].y= 0.5f;faceT[2].rotx= 90f; // 3
		faceT[3].z= 0.5f;faceT[3].x=-0.5f;faceT[3].y=-0.5f;faceT[3].rotx=-90f; // 4

		val=1;
		width=w;
		height=h;
		sizeUpdated();
		
		float points[] = new float[]{
				0,0,0,
				1,0,0,
				1,1,0,
				0,1,0
				};		
		short[] ind = new short[] {0,1,2,3};
		
		for (int i=0;i<6;i++) mesh[i].init(points, ind,GL10.GL_TRIANGLE_FAN);
		
		checkInitTextures(gl);

		for (int i=0;i<6;i++) mesh[i].enableAlpha();
	}
	
	/**
	 * Clamps to 1..6, so 9 becomes 6 with target {180,0,0}; the start pose is offset by 260
	 * degrees per axis and pushed back by width, and the animation starts 50 ms from now.
	 */
	public void setVal( int value ){
		val=value;
		if(val>6)val=6;
		if(val<1)val=1;
		
		absolute.rotx=diceset[val-1][0]-260;
		absolute.roty=diceset[val-1][1]+260;
		absolute.rot=diceset[val-1][2]-260;

		absolute.scale=width;
		
		target.rotx=diceset[val-1][0];
		target.roty=diceset[val-1][1];
		target.rot=diceset[val-1][2];
		
		absolute.z=-width;
		setValTime=System.currentTimeMillis()+50;
		n=0;
	}
	
	public float calc( float min,float max,float alpha){
		return min+(max-min)*alpha;
	}
	
	/**
	 * Maps time onto n: 0 before setValTime, 1 after 420 ms past it, linear between, so 210 ms in
	 * gives 0.5.
	 */
	public void normal(){
		long st=setValTime;
		long end=setValTime+800-380;
		long t=System.currentTimeMillis();
		
		float dif=end-st;
		if(t>end){
			n=1;
		}else{
			if(t<st){
				n=0;
			}else{
				n=(t-st)/dif;	
			}
		}

	} 
	
	public void Draw( GL10 gl ){
		
		super.Draw(gl);

		checkInitTextures(gl);
		
		// absolute is blended in place, so each frame covers fraction n of the remaining distance
		// and lands on the target once n is 1.
		absolute.z=calc(absolute.z,-width*0.2f,n);
		absolute.rotx=calc(absolute.rotx,target.rotx,n);
		absolute.roty=calc(absolute.roty,target.roty,n);
		absolute.rot=calc(absolute.rot,target.rot,n);
		
		absolute.apply(gl);
		
		self.apply(gl);
		
		
		for (int i=0;i<6;i++){
			// Push and pop keep each face's placement from adding onto the next.
			gl.glPushMatrix();
			if(val-1==i)
				gl.glColor4f(1,1,1, 1f);
			else
				gl.glColor4f(0.82f,0.82f,0.82f, 1f);
			faceT[i].apply(gl);
			mesh[i].Draw(gl);
			gl.glPopMatrix();
		}
		
		// Resets the colour so later drawing is not left grey.
		gl.glColor4f(1,1,1, 1);
		
	}
	
	
}
