/*
 * Draws a 240 by 60 game-mode badge with OpenGL ES: a background strip chosen by mode from a
 * shared texture, one indicator per seat and four coloured tokens. The constructor builds every
 * quad once through setMesh, choosing the texture rows and seat positions for each Mode, and Draw
 * replays them each frame. The texture ids are static and shared by all instances.
 * checkInitTextures recreates them whenever the renderer's context id changes, and it runs both in
 * the constructor and on every Draw.
 */
package com.lanlelin.ui.controls;

import com.lanlelin.main.R;
import com.lanlelin.ui.controls.ongame.Board;
import com.lanlelin.ui.controls.ongame.Ficha;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.Mesh2D;
import com.lanlelin.ui.vubeph.TextureManager;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import javax.microedition.khronos.opengles.GL10;

public class GameMode extends VubephDrawable2D {

	public enum Mode{P2,P4Singles,P4Teams};


	/**
	 * These handles are -1 until the first checkInitTextures call; scontextId records which GL
	 * context they were created in.
	 */
	public static int texture=-1;
	public static int textureS=-1;
	public static int textureSCPU=-1;
	private static int scontextId=-1;

	private void checkInitTextures(GL10 gl) {
		if (scontextId!=VubephRenderer.contextId){
			scontextId=VubephRenderer.contextId;
			texture=TextureManager.Create(gl,R.drawable.game_modes);
			textureS=TextureManager.Create(gl,R.drawable.selectedplayer);
			textureSCPU=TextureManager.Create(gl,R.drawable.cpu);			
		}		
	}

	private int meshCount;
	private Mesh2D[] mesh;
	private Ficha[] f;
	private float[] offset;
	private boolean[] visible;
	public GameMode.Mode mode;

	/**
	 * A player value above 0 makes that seat's indicator visible and enlarges its token from 0.6
	 * to 0.9. A value of exactly 1 selects textureS, and any other value selects textureSCPU. In
	 * P4Teams, seats 0 and 2 sit on the left and seats 1 and 3 on the right, so the x positions
	 * and offsets do not rise with the seat number.
	 */
	public GameMode(GL10 gl,GameMode.Mode _mode,int player0, int player1, int player2, int player3,boolean transparentbg) {
		super("GameMode");
		mode=_mode;
		meshCount=0;
		width=240;
		height=60;
		checkInitTextures(gl);
		f=new Ficha[4];
		offset=new float[4];
		visible=new boolean[4];
		for (int i=0;i<4;i++){
			f[i]=new Ficha(gl,Color.FromInt(Board.colors[i]));
			f[i].scale=0.6f;
			visible[i]=false;
		}

		if (player0>0) {f[0].scale=.9f;visible[0]=true;}
		if (player1>0) {f[1].scale=.9f;visible[1]=true;}
		if (player2>0) {f[2].scale=.9f;visible[2]=true;}
		if (player3>0) {f[3].scale=.9f;visible[3]=true;}

		switch(mode){
		case P2:
			meshCount=3;
			mesh=new Mesh2D[meshCount];
			// Each background row of the game_modes texture is 0.25 high. transparentbg selects
			// the row at 0.5 instead of 0 here and in P4Teams, and the row at 0.75 instead of 0.25
			// in P4Singles.
			if (transparentbg)
				mesh[0]=setMesh(28,  0,		72, 32,		0.22f, 0.5f , 0.56f, 0.25f ,texture);
			else
				mesh[0]=setMesh(28,  0,		72, 32,		0.22f, 0.0f , 0.56f, 0.25f ,texture);

			mesh[1]=setMesh(26,  0,		32, 32,		0, 0.0f , 1.0f, 1.0f ,(player0==1)?textureS:textureSCPU);
			mesh[2]=setMesh(70,  0,		32, 32,		0, 0.0f , 1.0f, 1.0f ,(player1==1)?textureS:textureSCPU);

			offset[0]=68;
			offset[2]=85;

			offset[1]=155;
			offset[3]=172;
			break;

		case P4Teams:
			meshCount=5;
			mesh=new Mesh2D[meshCount];
			if (transparentbg)
				mesh[0]=setMesh(0,  0,		128, 32,		0, 0.5f , 1, 0.25f ,texture);
			else
				mesh[0]=setMesh(0,  0,		128, 32,		0, 0.0f , 1, 0.25f ,texture);
			
			mesh[1]=setMesh(-1,  0,		32, 32,		0, 0.0f , 1.0f, 1.0f ,(player0==1)?textureS:textureSCPU);
			mesh[3]=setMesh(26,  0,		32, 32,		0, 0.0f , 1.0f, 1.0f ,(player2==1)?textureS:textureSCPU);

			mesh[2]=setMesh(70,  0,		32, 32,		0, 0.0f , 1.0f, 1.0f ,(player1==1)?textureS:textureSCPU);
			mesh[4]=setMesh(97,  0,		32, 32,		0, 0.0f , 1.0f, 1.0f ,(player3==1)?textureS:textureSCPU);

			offset[0]=28;
			offset[2]=78;

			offset[1]=162;
			offset[3]=212;			
			break;

		case P4Singles:
			meshCount=5;
			mesh=new Mesh2D[meshCount];
			if (transparentbg)
				mesh[0]=setMesh(0,  0,		128, 32,		0, 0.75f , 1, 0.25f ,texture);
			else
				mesh[0]=setMesh(0,  0,		128, 32,		0, 0.25f , 1, 0.25f ,texture);
			
			mesh[1]=setMesh(-2,  0,		32, 32,		0, 0.0f , 1.0f, 1.0f ,(player0==1)?textureS:textureSCPU);
			mesh[2]=setMesh(32,  0,		32, 32,		0, 0.0f , 1.0f, 1.0f ,(player1==1)?textureS:textureSCPU);
			mesh[3]=setMesh(66,  0,		32, 32,		0, 0.0f , 1.0f, 1.0f ,(player2==1)?textureS:textureSCPU);
			mesh[4]=setMesh(99,  0,		32, 32,		0, 0.0f , 1.0f, 1.0f ,(player3==1)?textureS:textureSCPU);
			offset[0]=24;
			offset[1]=90;
			offset[2]=150;
			offset[3]=216;			
			break;
		}

	}


	/**
	 * Builds a quad from coordinates on a 128 by 32 design grid, scaled to the current width and
	 * height. For example, _x 28 and _w 72 at width 240 give x 52.5 and a width of 135, and _h 32
	 * at height 60 fills all 60. The four vertices, drawn as a triangle fan, form two triangles.
	 */
	private Mesh2D setMesh(float _x, float _y, float _w, float _h, float _tx, float _ty, float _tw, float _th, int texture_index){

		Mesh2D m= new Mesh2D();
		
		float scale_w=width*_w/128.0f;
		float scale_h=height*_h/32.0f;

		float x= width*_x/128.0f;
		float y= height*_y/32.0f;
		
		float[] coords= new float[] { 
				x 			,y 			, 0.0f,
				x+scale_w 	,y 			, 0.0f,
				x+scale_w 	,y+scale_h 	, 0.0f,
				x 			,y+scale_h 	, 0.0f
		};

		float[] textureCoordinates = new float[] { 
				_tx 		,_ty, 
				_tx+_tw 	,_ty, 
				_tx+_tw 	,_ty + _th, 
				_tx 		,_ty + _th}; 

		short[] indexArray = new short[] { 
				0,  1,  2,   3};

		m.init(coords, indexArray, GL10.GL_TRIANGLE_FAN);
		m.cloneTex(textureCoordinates, texture_index);		
		m.enableAlpha();
		return m;
	}
	// Called for frame render
	@Override
	public void Draw(GL10 gl) {
		super.Draw(gl);
		checkInitTextures(gl);

		mesh[0].Draw(gl);

		// mesh[i] depends on visible[i-1] because mesh[0] is the background. In P2 only seats 0
		// and 1 have an indicator.
		for (int i=1;i<meshCount;i++){
			if (visible[i-1]) mesh[i].Draw(gl);
		}

		for (int i=0;i<4;i++){
			gl.glPushMatrix();
			// All four tokens are drawn whatever visible says; an empty seat's token simply stays
			// at scale 0.6. The push/pop pair keeps each token's translation from adding to the
			// next one.
			gl.glTranslatef(offset[i], 86, 0);
			f[i].Draw(gl);
			gl.glPopMatrix();
		}
	}

}
