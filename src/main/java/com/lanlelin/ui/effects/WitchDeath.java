/*
 * Plays a one-shot effect at a piece's board position and then removes itself. A skull and three
 * smoke puffs drift, fade in and fade out, while four spell rings shrink and fade. The constructor
 * adds the effect to the board. The first Update, which needs GL, creates the images, and every
 * Update after that derives two clamped phases from elapsed time to drive positions, alpha and
 * scale.
 */
package com.lanlelin.ui.effects;

import com.lanlelin.main.R;
import com.lanlelin.ui.controls.images.Image;
import com.lanlelin.ui.controls.ongame.Ficha;
import com.lanlelin.ui.screens.online.Game;
import com.lanlelin.ui.vubeph.SoundManager;
import com.lanlelin.ui.vubeph.TextureManager;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class WitchDeath extends VubephDrawable2D{
	Image skull;
	long death_time = System.currentTimeMillis();
	boolean finished = false;
	
	private static int texSkull = -1;
	private static int texSmoke = -1;
	private static int texSpell = -1;
	
	Image[] smoke;
	Image[] spell;
	
	
	/**
	 * Maps t onto the range 0 to 1 between t0 and t1, clamped at both ends; for a 0–2500 ms
	 * window, 1250 ms gives 0.5.
	 */
	private float normalize(long t, long t0, long t1){
		return t<=t0?0:(t>=t1?1:(t-t0)/(float)(t1-t0));
	}

	/**
	 * Linear interpolation that holds v0 or v1 when n falls outside the range 0 to 1.
	 */
	private float interpolate(float n, float v0, float v1){
		return n<=0?v0:(n>=1?v1:v0+(v1-v0)*n);
	}
	
	public WitchDeath(int item){
		super("Witch Death");
		Game.getSingleton().board.addChild(this);
		Ficha.item[item].path.set(death_time+3000, 500);
		set(Ficha.item[item].getX(), Ficha.item[item].getY());
	}

	boolean init = true;
	@Override
	public boolean Update(GL10 gl) {
		super.Update(gl);
		// The effect is a child of the board, and this cancels the board's rotation.
		rotation = -Game.getSingleton().board.rotation;
		
		if(init){
			init = false;
			
			// All instances share these textures, which are created only once; only texSkull is
			// checked.
			if(texSkull == -1){
				texSkull = TextureManager.Create(gl, R.drawable.witch_skull);
				texSmoke = TextureManager.Create(gl, R.drawable.witch_smoke);
				texSpell = TextureManager.Create(gl, R.drawable.witch_spell);
			}
			
			skull =  new Image();
			skull.initClone(gl, 60, 60, texSkull);
			skull.centerPivot();
			skull.setX(0);
			addChild(skull);
			
			smoke = new Image[3];
			
			for(int i = 0; i<3; i++){
				smoke[i] = new Image();
				smoke[i].initClone(gl, 60, 60, texSmoke);
				smoke[i].centerPivot();
				smoke[i].set(0, 0);
				addChild(smoke[i]);
			}
			
			spell = new Image[4];
			
			for(int i = 0; i<4; i++){
				// The rings get sizes 256, 512, 1024 and 2048.
				float radio = (float)Math.pow(2, i+8);
				spell[i] = new Image();
				spell[i].initClone(gl, radio, radio, texSpell);
				spell[i].centerPivot();
				spell[i].set(0, 0);
				addChild(spell[i]);
			}
			
			SoundManager.playSound(SoundManager.HALLOWEEN_WITCH_DEATH);
						
		}


		// a: 0-2500
		long n = System.currentTimeMillis();
		float a = normalize(n, death_time, death_time+2500);
		// b: 750-3500
		float b = normalize(n, death_time+750, death_time+3500);

		// Alpha is 0 at 750 ms, peaks at 1 at 2125 ms and returns to 0 at 3500 ms.
		float alpha = (float) Math.sin(b*Math.PI);		
		

		float f[] = {1, 1, 1, alpha,
				1, 1, 1, alpha,
				1, 1, 1, alpha,
				1, 1, 1, alpha};
		
		skull.setY(interpolate(b, 0, -80));
		skull.mesh.setColors(f);
		
		skull.rotation = -15 * b;
		
		for(int i = 0; i<3; i++)
			smoke[i].mesh.setColors(f);
		
		smoke[0].setX(interpolate(b, 0, -20));
		smoke[1].setY(interpolate(b, 0, -40));
		smoke[2].setX(interpolate(b, 0, 40));
		
		
		for(int i = 0; i<4; i++){
			float radio = 1 -a;
			// Each ring's alpha is divided by i+1, so larger rings are fainter, and a scale of 1-a
			// shrinks every ring to nothing at 2500 ms.
			float alpha_s = (float) Math.sin(a*Math.PI) / (i+1);	

			float fs[] = {1, 1, 1, alpha_s,
					1, 1, 1, alpha_s,
					1, 1, 1, alpha_s,
					1, 1, 1, alpha_s};
			spell[i].mesh.setColors(fs);
			
			spell[i].scale_x = radio;
			spell[i].scale_y = radio;
		}
		
		
		// b reaches 1 later than a, at 3500 ms, and that ends the effect.
		finished = b>=1;
		
		if(finished) parent.removeChild(this);
		
		return false;
	}
	
}
